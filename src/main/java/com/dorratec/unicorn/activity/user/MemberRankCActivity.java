/*
 * Lets the user pick a membership grade, see its fee and pay for it through Alipay, then refreshes
 * their session. On creation it fetches a grade description and a fee list; the fee list fills
 * both the RecyclerView and the list the spinner indexes into. Choosing a grade enables the
 * upgrade button unless that rank is already paid. The button opens a confirm dialog that requests
 * an order string, runs the Alipay SDK on a worker thread and hands the result back through
 * MyHandle. A successful payment triggers UpdateMember, then GetRoleRemark, which stores the new
 * role code and reloads both the description and the fee list.
 */
package com.dorratec.unicorn.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dorratec.unicorn.adapter.MemberRankAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.dialog.MemberUpgradeDialog;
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

/**
 * 会员等级
 */
public class MemberRankCActivity extends BaseActivity {
    private static final String TAG = "MemberRankActivity";
    /**
     * The what code tagging the Alipay result message; MyHandle ignores messages carrying any
     * other code.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Context mContext;
    /**
     * True until a fee list request succeeds. While it is true, the upgrade button re-requests the
     * fee list instead of opening the payment dialog.
     */
    private boolean isLoadFee = true;
    private Spinner spinner;
    private ImageView ivFirst, ivSecond, ivThird;
    private TextView tvFirst, tvSecond, tvThird, tvExs, tvDesc;
    private Button btnUpgrade;
    private RecyclerView recyclerView;
    /**
     * mList is the one backing list shared by the adapter, the spinner listener and the upgrade
     * button. It is refilled in place, so the adapter keeps seeing the same object.
     */
    MemberRankAdapter adapter;
    List<MemberRank> mList;
    /**
     * Created while the activity is constructed on the main thread, so this Handler delivers
     * payment results on the main thread, where the toasts and the follow-up requests run.
     */
    private MyHandle myHandle = new MyHandle();
    /**
     * Name of the rank being bought. It is captured on button click and sent as the type parameter
     * of the order request.
     */
    private String type;
    /**
     * Index into mList of the grade chosen in the spinner, one less than the spinner position. It
     * stays 0 until a valid grade is chosen.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rank_c);
        // Must run after setContentView, because it looks up the toolbar in the inflated layout.
        initial();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        spinner = (Spinner) findViewById(R.id.spinner);
        ivFirst = (ImageView) findViewById(R.id.iv_first);
        ivSecond = (ImageView) findViewById(R.id.iv_second);
        ivThird = (ImageView) findViewById(R.id.iv_third);
        tvFirst = (TextView) findViewById(R.id.tv_first);
        tvSecond = (TextView) findViewById(R.id.tv_second);
        tvThird = (TextView) findViewById(R.id.tv_third);
        tvExs = (TextView) findViewById(R.id.tv_exs);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        btnUpgrade = (Button) findViewById(R.id.btn_upgrade);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the rank picked in the spinner. The spinner disables this button for the
                // placeholder, for grades beyond the loaded list and for already paid ranks.
                MemberRank memberRank = mList.get(currentPosition);
                type = memberRank.getName();
                showUpgradeDialog(memberRank.getRemark(), memberRank.getValue());
            }
        });
        // Order matters: initRecyclerView creates mList and adapter, which both the spinner
        // listener and the fee callback use, so it must run before initSpinner and loadFeeData.
        initRecyclerView();
        initSpinner();
        // Both requests run concurrently, so the description and the fee list may arrive in either
        // order.
        loadData();
        loadFeeData();
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("会员等级");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        mList = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, 0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds a reference to mList, so later clear, addAll and notifyDataSetChanged
        // calls are enough to refresh the rows.
        adapter = new MemberRankAdapter(mList);
        recyclerView.setAdapter(adapter);
    }

    private void initSpinner() {
        List<String> gradeList = new ArrayList<>();
        gradeList.add("选择等级");
        // A missing extra gives 0, which leaves only the placeholder entry. For example, maxGrade
        // 3 yields the placeholder at position 0 plus three grade labels at positions 1 to 3.
        int maxGrade = getIntent().getIntExtra("maxGrade", 0);
        for (int i = 1; i <= maxGrade; i++) {
            gradeList.add(i + "级");
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, gradeList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A grade without a loaded fee entry has no rank to buy yet.
                if (position != 0 && position <= mList.size()) {
                    // Spinner position 2 maps to mList index 1, so the nth grade label is paired
                    // with the nth fee entry in the order the server returned them.
                    MemberRank memberRank = mList.get(position - 1);
                    currentPosition = position - 1;
                    // A rank that is already paid shows a toast and disables the button. Clickable
                    // and focusable are always changed together.
                    if (memberRank.isIspaid()) {
                        ToastUtils.showCenter("已加盟过该等级");
                        btnUpgrade.setClickable(false);
                        btnUpgrade.setFocusable(false);
                    } else {
                        btnUpgrade.setClickable(true);
                        btnUpgrade.setFocusable(true);
                    }
                } else {
                    // Reached for the placeholder, or for a grade with no fee entry in mList yet.
                    btnUpgrade.setClickable(false);
                    btnUpgrade.setFocusable(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showUpgradeDialog(String remark, double value) {
        // If the fee list never loaded, the click only retries that load, and the user must tap
        // again once it arrives.
        if (isLoadFee) {
            loadFeeData();
            return;
        }
        // Formatting a double with %s uses its default text, so a value of 99.0 is shown as ￥99.0.
        MemberUpgradeDialog dialog = MemberUpgradeDialog.newInstance(remark, String.format("￥%s", value));
        dialog.show(getFragmentManager(), "MemberUpgradeDialog");
        // Confirming in the dialog is what starts the order request; dismissing it does nothing
        // further.
        dialog.setOnClickListener(new MemberUpgradeDialog.OnConfirmListener() {
            @Override
            public void OnConfirmClick(View view) {
                loadPayOrder();
            }
        });
    }

    private void openAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 waits for the Alipay flow to finish, which is why it runs on this worker
                // thread rather than the main thread.
                PayTask alipay = new PayTask(MemberRankCActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The result map travels back to the main thread in msg.obj, tagged with
                // SDK_PAY_FLAG so the handler recognises it.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                myHandle.sendMessage(msg);
            }
        };
        // 启动支付宝
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // Only status 9000 is treated as success and starts the session refresh. Every
                // other status just shows the failure toast.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showCenter("支付成功");
                    updateSession();
                } else {
                    ToastUtils.showCenter("支付失败");
                }
            }
        }
    }

    private void updateSession() {
        // This is the first server step after a successful payment. It sends UpdateMember with the
        // current session, and on success the app is told to refresh user data and the role is
        // read again.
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

    private void loadRoleInfo() {
        // The GetRoleRemark data is a JSON array. Only the role field of its first element is
        // used, and it defaults to an empty string when absent.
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
                        JSONArray resultArray = new JSONArray(resultJson.getDataJson());
                        // An empty array leaves User.roleCode unchanged and skips the reload.
                        if (resultArray.length() > 0) {
                            JSONObject jsonObject = resultArray.getJSONObject(0);
                            User.roleCode = jsonObject.optString("role", "");
                            // This refetches the description and the fee list, so the paid flags
                            // shown to the user come from the server again after the upgrade.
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

    private void loadData() {
        // This shows the shared loading dialog. The callback dismisses it at the top of onResponse
        // or in onFailure, so it closes on every outcome.
        LoadingDialog.show(mContext);
        // Unlike the other requests in this class, this one sends no session.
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
                        // The data is a JSON object whose gradeDescript field fills tvDesc; a
                        // missing key sets the text to empty.
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        tvDesc.setText(jsonObject.optString("gradeDescript", ""));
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

    private void loadFeeData() {
        // This runs without the loading dialog. On success it replaces the contents of mList
        // instead of appending, so reloading after a payment does not duplicate rows.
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
                        // This is set before parsing, so if parsing fails below, isLoadFee is
                        // still false and mList is already cleared.
                        isLoadFee = false;
                        mList.clear();
                        List<MemberRank> list = MemberRank.arrayFromData(resultJson.getDataJson());
                        mList.addAll(list);
                        // The button state set by the spinner is not recomputed here; it keeps
                        // whatever the last selection decided.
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
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    private void loadPayOrder() {
        LoadingDialog.show(mContext);
        // type is the rank name captured on button click, and clientType is sent as 0.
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
                        // getData carries the order string, which is passed unchanged to the
                        // Alipay SDK.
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
        // The up arrow enabled in initial closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
