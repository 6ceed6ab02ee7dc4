/*
 * Shows the rules for applying to a higher member tier, chosen by an integer type passed in the
 * launching Intent, and lets the user apply once they tick the agreement checkbox. onCreate builds
 * the views and shows a loading dialog, and onResume then calls loadData. loadData fetches the
 * rule text, headcount, hint and deposit from the "AgentUpgradeRole" call, stores them and
 * dismisses the dialog. The apply button checks User.phone: without one the user is sent to bind a
 * phone, otherwise a confirm dialog posts "AddApply" and closes the screen on success. A payment
 * path requests an Alipay order string, runs PayTask on a worker thread and posts the result map
 * to MyHandle, which finishes the activity when payment succeeds.
 */
package com.dorratec.unicorn.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.activity.user.BindPhoneActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.ConfirmDialog;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.dialog.MemberUpgradeDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.pay.alipay.PayResult;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 成员变更规则
 */
public class UpgradeRuleActivity extends BaseActivity {
    /**
     * Intent extra key read in initial(); callers put the tier code under it, and onCreate labels
     * the button for codes 21 to 26.
     */
    public static final String PARAM_TYPE = "type";
    private static final String TAG = "UpgradeRuleActivity";
    private TextView tvRule;
    private Button btnApply;
    private TextView tvHint;
    private CheckBox mCheckbox;
    /**
     * Tier code from the Intent; it is sent as "type" to both the rule query and the application,
     * and it picks the button label.
     */
    private int type;
    /**
     * Overwritten by refresh() with the server's "deposit" value; showUpgradeDialog formats it as
     * the amount to pay.
     */
    private double deposit = 0;// 保证金
    /**
     * Replaced by refresh() with the server's "developCount", which falls back to 0 there when the
     * key is absent.
     */
    private int developCount = 100;// 人数要求

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_rule);

        // Must run before the switch below because it sets type; it also sets mContext, which
        // LoadingDialog.show at the end of onCreate needs.
        initial();
        tvRule = findViewById(R.id.tv_rule);
        btnApply = findViewById(R.id.btn_apply);
        tvHint = findViewById(R.id.tv_hint);
        mCheckbox = findViewById(R.id.checkbox);

        // The button starts greyed and unclickable, so doApply cannot run until the checkbox is
        // ticked.
        btnApply.setBackground(getResources().getDrawable(R.drawable.btn_selector_7));
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doApply();
            }
        });
        btnApply.setClickable(false);

        mCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click re-reads the checked state and switches drawable and clickability
                // together, so the button's look always matches whether it responds.
                if (mCheckbox.isChecked()) {
                    btnApply.setBackground(getResources().getDrawable(R.drawable.btn_selector));
                    btnApply.setClickable(true);
                } else {
                    btnApply.setBackground(getResources().getDrawable(R.drawable.btn_selector_7));
                    btnApply.setClickable(false);
                }
            }
        });


        // Only codes 21 to 26 relabel the button; any other value, including the default 1 from
        // initial() when the extra is missing, keeps the layout's text.
        switch (type) {
            case 21:
                btnApply.setText("立即申请成为见习主任");
                break;
            case 22:
                btnApply.setText("立即申请成为主任");
                break;
            case 23:
                btnApply.setText("立即申请成为经理");
                break;
            case 24:
                btnApply.setText("立即申请成为董事");
                break;
            case 25:
                btnApply.setText("立即申请成为总裁");
                break;
            case 26:
                btnApply.setText("立即申请成为政策委");
                break;
        }


        // The dialog opened here is dismissed by loadData's callback, which runs after onResume
        // follows onCreate.
        LoadingDialog.show(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so rules are fetched again after returning from BindPhoneActivity
        // or any other screen.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections are consumed here, not only the home
        // button.
        return true;
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Falls back to 1 when the caller sent no type.
        this.type = getIntent().getIntExtra(PARAM_TYPE, 1);
        toolbar.setTitle("购买权重");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * The rule string is treated as HTML and rendered with its markup, while the hint is shown as
     * plain text.
     */
    private void refresh(String rule, int developCount, String hint, double deposit) {
        tvRule.setText(Html.fromHtml(rule));
        this.developCount = developCount;
        this.deposit = deposit;
        tvHint.setText(hint);
    }

    private void doApply() {
        // A phone counts as bound only if it is non-null and non-empty; it is read at click time,
        // so binding a phone and coming back takes effect at once.
        if (User.phone != null && !"".equals(User.phone)) {
            showConfirmDialog();
        } else {
            showBindPhoneDialog();
        }
    }

    private void showBindPhoneDialog() {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance("", "请先绑定手机号码", "绑定");
        confirmDialog.show(getFragmentManager(), "ConfirmDialog");
        confirmDialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                startActivity(new Intent(getBaseContext(), BindPhoneActivity.class));
            }
        });

    }

    private void showConfirmDialog() {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance("提示", "您确认要申请吗？", "确认");
        confirmDialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                postApply();
            }
        });
        confirmDialog.show(getFragmentManager(), "ConfirmDialog");
    }

    private void showUpgradeDialog() {
        // Example: a deposit of 500 becomes "￥500.00"; the width 2 is only a minimum, so larger
        // amounts are not cut.
        MemberUpgradeDialog confirmDialog = MemberUpgradeDialog.newInstance("合伙人", String.format(Locale.SIMPLIFIED_CHINESE, "￥%2.2f", deposit));
        confirmDialog.show(getFragmentManager(), "MemberUpgradeDialog");
        confirmDialog.setOnClickListener(new MemberUpgradeDialog.OnConfirmListener() {
            @Override
            public void OnConfirmClick(View view) {
                loadPayOrder();
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; myHandle was created
     * with the activity on the main thread, so its handleMessage can show toasts and call finish.
     */
    private void openAliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(UpgradeRuleActivity.this);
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

    private void loadData() {
        // The session and the method name together form the request; the tier code is added as
        // "type".
        ParameterFactory factory = new ParameterFactory(User.session, "AgentUpgradeRole");
        factory.putParam("type", type);
        Log.d(TAG, "loadData: " + factory.getParamMap());
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson result = response.body();
                    Log.d(TAG, "规则: " + result.toJsonString(result));
                    // Rules are applied only when the HTTP call, isSuccess and isH all succeed;
                    // otherwise the server's message is shown, or a generic text when the body is
                    // null.
                    if (result == null || !result.isSuccess() || !result.isH()) {
                        ToastUtils.showCenter(result == null ? "网络异常" : result.getMsg());
                        return;
                    }
                    JSONObject obj = new JSONObject(result.getDataJson());
                    // Missing keys fall back to "暂无" for the rule, 0 for the headcount, an empty
                    // hint and a deposit of 0.
                    refresh(obj.optString("rule", "暂无"), obj.optInt("developCount", 0), obj.optString("developrole", ""), obj.optDouble("deposit", 0d));
                } catch (Exception e) {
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

    private void postApply() {
        // The dialog blocks the screen until the callback below dismisses it on success, server
        // error or network failure.
        LoadingDialog.show(mContext);
        ParameterFactory factory = new ParameterFactory(User.session, "AddApply");
        factory.putParam("type", type);
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson result = response.body();
                    if (result == null || !result.isSuccess() || !result.isH()) {
                        ToastUtils.showCenter(result == null ? "系统异常" : result.getMsg());
                    } else {
                        // An empty success message is replaced by a default text; either way the
                        // activity closes afterwards.
                        if (TextUtils.isEmpty(result.getMsg())) {
                            ToastUtils.showCenter("已提交申请");
                        } else {
                            ToastUtils.showCenter(result.getMsg());
                        }
                        finish();
                    }
                } catch (Exception e) {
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

    private void loadPayOrder() {
        LoadingDialog.show(mContext);
        // Asks the server for an Alipay order string, with clientType 0; the response data is
        // passed unchanged to openAliPay.
        ParameterFactory factory = new ParameterFactory(User.session, "AlipayAgencyFeeG");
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
                    ResultJson result = response.body();
                    // Unlike the other calls, only isSuccess is checked here, not isH.
                    if (result.isSuccess()) {
                        openAliPay(result.getData());
                    } else {
                        ToastUtils.showCenter(result.getMsg());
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
     * Marks messages sent by openAliPay's worker thread; handleMessage ignores every other what
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private MyHandle myHandle = new MyHandle();

    @SuppressLint("HandlerLeak")
    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultInfo, "9000")) {
                    ToastUtils.showLong("支付成功，请耐心等待升级结果");
                    finish();
                } else {
                    // Any status other than 9000 gets this toast and leaves the screen open, so
                    // the user can try again.
                    ToastUtils.showCenter("支付失败");
                }
            }
        }
    }

    /**
     * Set to this activity in initial(); LoadingDialog.show receives it in onCreate and before
     * each request.
     */
    private Context mContext;
}
