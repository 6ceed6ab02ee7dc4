/*
 * Lets the signed-in user pick a higher membership rank and pay for it through Alipay. Rank labels
 * for the spinner come from one request (loadData) and the fee entries behind them come from
 * another (loadFeeData), so spinner position p maps to fee entry mList[p-1]. Payment runs as a
 * chain: the upgrade button opens a confirm dialog, then loadPayOrder, then openAliPay on a worker
 * thread, then MyHandle on the main thread. When the payment reports success, updateSession and
 * then loadRoleInfo run, and loadRoleInfo reloads both lists so the new rank shows. The fields
 * mList, currentPosition, type and isLoadFee are shared between these steps.
 */
package com.dorratec.unicorn.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.dialog.MemberUpgradeDialog;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.MemberRank;
import com.dorratec.unicorn.pay.alipay.PayResult;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberRankDActivity extends BaseActivity {
    private static final String TAG = "MemberRankDActivity";

    /**
     * Value of Message.what that marks the result posted from the payment thread to MyHandle.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Context mContext;
    private Spinner spinner;
    private TextView tvDesc;
    private Button btnUpgrade;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> spData;
    /**
     * Index into mList for the chosen rank, equal to spinner position minus one; it is updated
     * only when the selected position has a matching fee entry.
     */
    private int currentPosition;

    /**
     * Stays true until loadFeeData first succeeds; while true, showUpgradeDialog only fires
     * another fee request instead of opening the dialog.
     */
    private boolean isLoadFee = true;
    /**
     * Name of the rank being bought, captured on the button click and sent as the "type" parameter
     * by loadPayOrder.
     */
    private String type;
    /**
     * Fee entries for each rank, replaced as a whole on every successful loadFeeData; the spinner
     * listener and the button click read it by index.
     */
    List<MemberRank> mList;
    private ImageView userIcon;
    private TextView userLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rank_d);
        initial();
        userIcon = findViewById(R.id.user_icon);
        userLevel = findViewById(R.id.user_level);
        spinner = findViewById(R.id.spinner);
        tvDesc = findViewById(R.id.tv_desc);
        btnUpgrade = findViewById(R.id.btn_upgrade);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the rank last stored by the spinner listener; the dialog shows its remark
                // as the title and its value as the price.
                MemberRank rank=mList.get(currentPosition);
                type=rank.getName();
                showUpgradeDialog(rank.getRemark(), rank.getValue());
            }
        });
        userLevel.setText(User.level);
        // Load user icon
        GlideApp.with(mContext).load(User.userIcon).error(R.mipmap.ic_user_default).into(userIcon);
        // Created before initSpinner and the loads so that the spinner listener's size check and
        // the fee callback's addAll have a list to work on.
        mList = new ArrayList<>();
        initSpinner();
        // Both requests go out at once and can finish in either order; the spinner can show labels
        // before mList holds the matching fee entries.
        loadData();
        loadFeeData();
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("会员等级");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initSpinner() {
        spData = new ArrayList<>();
        // Placeholder at position 0; loadData keeps it and appends rank labels after it, which is
        // why positions are shifted by one against mList.
        spData.add("选择等级");
        // Initialize the adapter
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, spData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the "选择等级" hint and has no rank, so upgrading stays disabled for
                // it, as for a rank whose fee entry has not loaded.
                if(pos!=0 && pos<=mList.size()){
                    MemberRank rank=mList.get(pos-1);
                    currentPosition = pos-1;
                    // A rank the user already holds is announced and leaves the button disabled,
                    // so a second payment for it cannot start from here.
                    if(rank.isIspaid()) {
                        ToastUtils.showCenter("已加盟过该等级");
                        btnUpgrade.setClickable(false);
                        btnUpgrade.setFocusable(false);
                    }else {
                        btnUpgrade.setClickable(true);
                        btnUpgrade.setFocusable(true);
                    }
                }else {
                    btnUpgrade.setClickable(false);
                    btnUpgrade.setFocusable(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showUpgradeDialog(String title, double value) {
        // Fee data is not ready yet, so it is requested again and this tap does nothing more; the
        // user must tap again once it has loaded.
        if (isLoadFee) {
            loadFeeData();
            return;
        }
        MemberUpgradeDialog upgradeDialog = MemberUpgradeDialog.newInstance(title,
                String.format("￥%s", value));
        upgradeDialog.show(getFragmentManager(), "MemberUpgradeDialog");
        upgradeDialog.setOnClickListener(new MemberUpgradeDialog.OnConfirmListener() {
            @Override
            public void OnConfirmClick(View view) {

                // Confirming fetches a signed order for the rank stored in type, then hands that
                // order to Alipay.
                loadPayOrder();
            }
        });
    }

    private void openAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow returns, which is why it runs on its own
                // thread rather than the UI thread.
                PayTask alipay = new PayTask(MemberRankDActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map is sent through the handler so the toast and the follow-up
                // requests run on the main thread.
                myHandle.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    class MyHandle extends Handler {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showCenter("支付成功");
                        // On success the server is asked to apply the upgrade; on any other status
                        // only a failure toast is shown.
                        updateSession();
                    } else {
                        ToastUtils.showCenter("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Built by a field initializer, which runs while the activity is constructed on the main
     * thread, so the no-argument Handler uses the main looper.
     */
    private MyHandle myHandle = new MyHandle();

    // 更新Session（自动升级）
    private void updateSession() {
        // Uses the session so the server updates this user's membership; on success, cached user
        // data is refreshed and the role is re-read.
        ParameterFactory factory = new ParameterFactory(User.session, "UpdateMember");

        Api.getApiService().doPost(factory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                    if (resultJson.isSuccess()) {
                        // Other screens are told to refresh user data, then loadRoleInfo updates
                        // the level shown here.
                        User.sendRefreshUserBroadcast(mContext);
                        loadRoleInfo();
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }


            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    // 获取用户信息
    private void loadRoleInfo() {
        ParameterFactory factory = new ParameterFactory(User.session, "GetRoleRemark");

        Api.getApiService().doPost(factory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));


                    if (resultJson.isSuccess()) {
                        // Only the first element of the returned array is used; an empty array
                        // leaves User and the screen unchanged. Missing keys fall back to role "0"
                        // and level "新用户".
                        JSONArray jsonArray = new JSONArray(resultJson.getDataJson());
                        if (jsonArray.length() > 0) {
                            JSONObject itemJson = jsonArray.getJSONObject(0);
                            User.roleCode = itemJson.optString("role", "0");

                            User.level = itemJson.optString("remark", "新用户");
                            userLevel.setText(User.level);
                            // 更新数据
                            loadData();
                            loadFeeData();
                        }
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }


            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    // 会员等级列表，用于填充等级选择Spinner
    private void loadData() {
        // Shows the shared loading dialog, which the response and failure paths both dismiss.
        LoadingDialog.show(mContext);
        ParameterFactory factory = new ParameterFactory("GetGradeCode");

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                    if (resultJson.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        String des = jsonObject.optString("gradeDescript", "");
                        tvDesc.setText(des);
                        // A missing gradeList key throws here and ends in the generic error toast,
                        // with the old spinner entries left as they were.
                        JSONArray jsonArray = jsonObject.getJSONArray("gradeList");
                        // Keep only the hint entry before refilling
                        spData.subList(1, spData.size()).clear();
                        // Copying starts at array index 1, so gradeList entry 0 is never shown;
                        // e.g. three entries give the hint plus the remarks of entries 1 and 2.
                        for (int i = 1; i < jsonArray.length(); i++) {
                            spData.add(jsonArray.getJSONObject(i).getString("remark"));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }


            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    // 获取用户费用
    private void loadFeeData() {
        ParameterFactory factory = new ParameterFactory(User.session, "AgentFeeList");

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                    if (resultJson.isSuccess()) {
                        // isLoadFee is cleared only on a server-reported success, and the list is
                        // replaced rather than appended, so repeated loads do not duplicate ranks.
                        isLoadFee = false;
                        mList.clear();
                        mList.addAll(MemberRank.arrayFromData(resultJson.getDataJson()));
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }


            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }


    // 获取所选等级的支付订单

    private void loadPayOrder() {
        LoadingDialog.show(mContext);
        // Requests an Alipay order string for the chosen rank; clientType is sent as the number 0.
        ParameterFactory factory = new ParameterFactory(User.session, "AlipayAgencyFee");
        factory.putParam("type", type);
        factory.putParam("clientType", 0);

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();

                    if (resultJson.isSuccess()) {
                        // getData carries the order string that PayTask.payV2 expects.
                        openAliPay(resultJson.getData());
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }


            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
