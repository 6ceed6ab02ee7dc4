/*
 * Shows the member-grade screen: it highlights which of three tiers the current role is in, shows
 * how much experience the next tier still needs, and offers paid upgrades. onCreate starts two
 * independent requests, one for the grade thresholds (loadData, which then calls setInfo) and one
 * for the upgrade fees (loadFeeData). An upgrade button stores the upgrade kind in the shared
 * field type and opens a confirm dialog with the fee. Confirming fetches an Alipay order string
 * (loadPayOrder), pays on a worker thread and reports back through MyHandle. A "9000" status
 * triggers UpdateMember, then GetRoleRemark, which rewrites User.roleCode and reloads both
 * thresholds and fees so the screen matches the new role.
 */
package com.dorratec.unicorn.activity.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.dialog.MemberUpgradeDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.pay.alipay.PayResult;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会员等级
 */
public class MemberRankActivity extends BaseActivity {
    /**
     * Set to this activity in initial(); LoadingDialog.show and the refresh broadcast take it, so
     * it must be set before the first request.
     */
    private Context mContext;
    /**
     * Message.what tag that MyHandle checks to recognise a payment result posted by the worker
     * thread in openAliPay.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final String TAG = "MemberRankActivity";

    private ImageView ivFirst, ivSecond, ivThird;
    private TextView tvFirst, tvSecond, tvThird, tvExs, tvDesc;
    /**
     * btnUpgrade1 always means "next tier up" for the current role; btnUpgrade2 is the direct
     * member-to-partner jump and is visible only for User_Common.
     */
    private Button btnUpgrade1, btnUpgrade2;

    /**
     * Experience thresholds parsed from gradeList in loadData; they stay 0 until that request
     * succeeds, and setInfo subtracts User.experience from secondExs or thirdExs.
     */
    private double firstExs, secondExs, thirdExs;
    //会员升合伙人手续费
    private double memberToPartner;
    //会员升代理商手续费
    private double memberToProxy;
    //代理商升合伙人手续费
    private double proxyToPartner;
    //升级类型
    private String type;
    //费率是否尚未加载成功
    private boolean isLoadFee = true;

    /**
     * Created during field initialisation, so the no-argument Handler binds to the thread that
     * builds the activity (the main thread), and handleMessage can touch views and show toasts.
     */
    private MyHandle myHandle = new MyHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rank);
        // Must run before loadData below, because loadData passes mContext to LoadingDialog.show.
        initial();
        ivFirst = findViewById(R.id.iv_first);
        ivSecond = findViewById(R.id.iv_second);
        ivThird = findViewById(R.id.iv_third);

        tvFirst = findViewById(R.id.tv_first);
        tvSecond = findViewById(R.id.tv_second);
        tvThird = findViewById(R.id.tv_third);

        tvExs = findViewById(R.id.tv_exs);
        tvDesc = findViewById(R.id.tv_desc);

        btnUpgrade1 = findViewById(R.id.btn_upgrade_1);
        btnUpgrade2 = findViewById(R.id.btn_upgrade_2);

        // The target tier depends on the role at click time: User_Common upgrades to agent with
        // memberToProxy, and User_Agent upgrades to partner with proxyToPartner. type is set
        // before the dialog opens because loadPayOrder reads it later when the user confirms.
        btnUpgrade1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("User_Common".equals(User.roleCode)) {
                    type = "MemberToProxy";
                    showUpgradeDialog("代理商", memberToProxy);
                }

                if ("User_Agent".equals(User.roleCode)) {
                    type = "ProxyToPartner";
                    showUpgradeDialog("合伙人", proxyToPartner);
                }
            }
        });

        // Always the member-to-partner upgrade; setInfo hides this button for every role except
        // User_Common.
        btnUpgrade2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "MemberToPartner";
                showUpgradeDialog("合伙人", memberToPartner);
            }
        });

        // The two requests are not chained, so setInfo may run before or after the fees arrive.
        // showUpgradeDialog guards against clicks that come before the fees have loaded.
        loadData();
        //加载费率
        loadFeeData();
    }

    /**
     * 初始化
     */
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

    /**
     * Resets all three indicators to the unselected image and pink text, then highlights only the
     * one matching User.roleCode. For a role matching none of the three, every indicator stays
     * unselected and tvExs and the buttons keep their layout state.
     */
    private void setInfo() {
        ivFirst.setImageResource(R.drawable.circle_indicator_u);
        ivSecond.setImageResource(R.drawable.circle_indicator_u);
        ivThird.setImageResource(R.drawable.circle_indicator_u);

        tvFirst.setTextColor(Color.parseColor("#FE9CAA"));
        tvSecond.setTextColor(Color.parseColor("#FE9CAA"));
        tvThird.setTextColor(Color.parseColor("#FE9CAA"));

        if ("User_Common".equals(User.roleCode)) {
            ivFirst.setImageResource(R.drawable.circle_indicator_s);
            tvFirst.setTextColor(Color.parseColor("#FFFFFF"));
            // The difference is a double, so it prints with a decimal: secondExs 1000 and
            // experience 300 give "700.0". It can go negative if experience already exceeds the
            // threshold.
            tvExs.setText("升级为代理商还需经验：" + (secondExs - User.experience));
            btnUpgrade1.setVisibility(View.VISIBLE);
            btnUpgrade2.setVisibility(View.VISIBLE);
        }

        if ("User_Agent".equals(User.roleCode)) {
            ivSecond.setImageResource(R.drawable.circle_indicator_s);
            tvSecond.setTextColor(Color.parseColor("#FFFFFF"));
            tvExs.setText("升级为合伙人还需经验：" + (thirdExs - User.experience));
            btnUpgrade1.setVisibility(View.VISIBLE);
            // Relabels the shared button for agents; User_Common keeps the layout's label, so the
            // labels depend on this running after every role change.
            btnUpgrade1.setText("立即升合伙人");
            btnUpgrade2.setVisibility(View.GONE);
        }

        if ("User_Partner".equals(User.roleCode)) {
            ivThird.setImageResource(R.drawable.circle_indicator_s);
            tvThird.setTextColor(Color.parseColor("#FFFFFF"));
            tvExs.setText("您当前级别已是最高级别");
            btnUpgrade1.setVisibility(View.GONE);
            btnUpgrade2.setVisibility(View.GONE);
        }
    }

    /**
     * While isLoadFee is still true, the click only starts another fee request and returns without
     * a dialog, so the user has to tap again once the fees arrive.
     */
    private void showUpgradeDialog(String title, double value) {
        if (isLoadFee) {
            loadFeeData();
            return;
        }

        // The fee prints through the double's default string form, so a fee of 99 shows as
        // "￥99.0".
        final MemberUpgradeDialog dialog = MemberUpgradeDialog.newInstance(title, String.format("￥%s", value));
        dialog.show(getFragmentManager(), "MemberUpgradeDialog");
        dialog.setOnClickListener(new MemberUpgradeDialog.OnConfirmListener() {
            @Override
            public void OnConfirmClick(View view) {
                // Confirming only starts the order request; the type chosen by the button click
                // decides which order the server builds.
                loadPayOrder();
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void openAliPay(final String orderInfo) {
        // payV2 blocks until the payment UI finishes, so it runs on a new thread, and the result
        // map is handed back to the main thread through myHandle.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberRankActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                myHandle.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Non-static inner handler: it calls the activity's updateSession directly once a payment
     * result arrives.
     */
    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked") PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Only status "9000" counts as paid; any other status, including a missing one,
                // shows the failure toast and leaves the role unchanged.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showCenter("支付成功");
                    updateSession();
                } else {
                    ToastUtils.showCenter("支付失败");
                }
            }
        }
    }

    /**
     * 升级会员相关业务
     */
    private void updateSession() {
        // The second step after a successful payment asks the server to apply the upgrade. On
        // success it broadcasts a user refresh and then rereads the role, because the local
        // User.roleCode is not changed here.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "UpdateMember");
        Call<ResultJson> call = Api.getApiService().doPost(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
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

    /**
     * Rereads the role and redraws the screen. Only the first array element's "role" is used; an
     * empty array leaves User.roleCode as it was and reloads nothing. A missing role becomes "",
     * so setInfo highlights no tier.
     */
    private void loadRoleInfo() {
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "GetRoleRemark");
        Call<ResultJson> call = Api.getApiService().doPost(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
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
                        JSONArray jsonArray = new JSONArray(resultJson.getDataJson());
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            //用户角色
                            User.roleCode = jsonObject.optString("role", "");
                            // Reloads thresholds (which redraws through setInfo) and fees, so the
                            // buttons and fee amounts match the new role.
                            loadData();
                            //加载费率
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

    /**
     * Fetches grade thresholds and the description and then calls setInfo; this is the only path
     * that redraws the tier display.
     */
    private void loadData() {
        LoadingDialog.show(mContext);
        ParameterFactory parameterFactory = new ParameterFactory("GetGradeCode");
        Call<ResultJson> call = Api.getApiService().doPostApp(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // The loading dialog is dismissed before any parsing, so every later branch,
                // including exceptions, leaves it closed.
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

                        // getJSONArray throws when gradeList is absent, which lands in the catch
                        // and shows the error toast without calling setInfo. Entries with unknown
                        // names are ignored, and for a duplicated name the last value wins.
                        JSONArray jsonArray = jsonObject.getJSONArray("gradeList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            if ("User_Common".equals(obj.getString("name"))) {
                                firstExs = obj.getDouble("value");
                            }

                            if ("User_Agent".equals(obj.getString("name"))) {
                                secondExs = obj.getDouble("value");
                            }

                            if ("User_Partner".equals(obj.getString("name"))) {
                                thirdExs = obj.getDouble("value");
                            }
                        }

                        tvDesc.setText(jsonObject.optString("gradeDescript", ""));

                        setInfo();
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

    /**
     * 加载费率信息
     */
    private void loadFeeData() {
        // Runs without a loading dialog and fills the three fee fields by name. It is called from
        // onCreate, from loadRoleInfo and from showUpgradeDialog while fees are still missing.
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "AgentFeeList");
        Call<ResultJson> call = Api.getApiService().doPostApp(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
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
                        // Cleared as soon as the server reports success, before parsing. A fee
                        // absent from the list then keeps its earlier value (0 at first), and the
                        // dialog will show that value.
                        isLoadFee = false;

                        JSONArray jsonArray = new JSONArray(resultJson.getDataJson());
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                //会员升合伙人手续费
                                if ("MemberToPartner".equals(jsonObject.optString("name"))) {
                                    memberToPartner = jsonObject.getDouble("value");
                                }
                                //会员升代理商手续费
                                if ("MemberToProxy".equals(jsonObject.optString("name"))) {
                                    memberToProxy = jsonObject.getDouble("value");
                                }
                                //代理商升合伙人手续费
                                if ("ProxyToPartner".equals(jsonObject.optString("name"))) {
                                    proxyToPartner = jsonObject.getDouble("value");
                                }
                            }
                        }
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

    /**
     * 加载支付订单
     */
    private void loadPayOrder() {
        // Sends the type set by the last button click, with clientType 0. The response's data
        // string goes unchanged to openAliPay as the order info.
        LoadingDialog.show(mContext);
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "AlipayAgencyFee");
        parameterFactory.putParam("type", type);
        parameterFactory.putParam("clientType", 0);
        Call<ResultJson> call = Api.getApiService().doPostApp(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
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
        // The toolbar's up arrow, enabled in initial(), closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
