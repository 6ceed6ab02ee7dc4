/*
 * Runs the screen that sets or resets the withdrawal password using an SMS verification code.
 * Tapping the send-code view starts a countdown that locks the view, and also posts the SMS
 * request. Tapping confirm validates the inputs, then posts the completion request; on success it
 * marks User.isSetPayPwd and closes the screen. The countdown writes its remaining seconds into
 * the shared `second` field. onDestroy saves that value with a timestamp in ACache, and onCreate
 * reads both back to resume the countdown on the next visit.
 */
package com.dorratec.unicorn.activity.wallet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayPasswordActivity extends BaseActivity {

    public static final String ACTION_RESET_PWD = "resetPwd";
    public static final String ACTION_FIND_PWD = "findPwd";
    private static final String TAG = "PayPasswordActivity";

    private EditText etUserName;
    private EditText etPayPwd, etConfirmPwd;
    private Button btnConfirm;
    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private Context mContext;
    private MyCountDownTimer downTimer;
    /**
     * 发送验证码的次数
     */
    private int sendCount = 0;
    /**
     * Holds the "second" and "secondStop" entries that carry an unfinished countdown from one
     * visit to the next.
     */
    private ACache mCache;
    /**
     * Remaining countdown seconds as text, written by each onTick and read in onDestroy. It starts
     * at "0" so Integer.parseInt succeeds even if no tick has happened yet.
     */
    private String second = "0";
    private String userName, payPwd, confirmPwd, verifyCode;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        mContext = this;
        mCache = ACache.get(mContext);
        Toolbar toolbar = findViewById(R.id.toolbar);
        etUserName = findViewById(R.id.et_userName);
        etPayPwd = findViewById(R.id.et_payPassword);
        etConfirmPwd = findViewById(R.id.et_confirmPassword);
        etVerifyCode = findViewById(R.id.et_verifyCode);
        sendVerifyCode = findViewById(R.id.action_send_verify_code);
        btnConfirm = findViewById(R.id.btn_confirm);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        action = getIntent().getStringExtra("action");
        if (actionBar != null) {
            // The title depends only on the global flag, which doResetPwd sets after a successful
            // request.
            if (User.isSetPayPwd) {  //已经设置过提现密码，现在只能重置
                actionBar.setTitle("重置提现密码");
            } else {
                actionBar.setTitle(getString(R.string.activity_title_pay_pwd));
            }
        }
        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap lengthens the lockout: the first tap gives 60000 ms, the second 120000
                // ms, the third 180000 ms. The timer constructor disables the view, so it cannot
                // be tapped again until onFinish.
                sendCount++;
                downTimer = new MyCountDownTimer(sendCount * 60 * 1000, 1000);
                downTimer.start();
                // The SMS request is sent regardless of the timer, and the countdown keeps running
                // even if the request fails.
                sendSMS();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyParams()) {
                    doResetPwd();
                }
            }
        });

        // 恢复上次离开页面时未走完的倒计时
        String savedSecond = mCache.getAsString("second");
        if (savedSecond != null) {
            // Resumes from the saved seconds minus the time spent away. For example, with "45"
            // saved and the screen left 10 s ago, leaveSecond is 10 and the timer restarts with
            // 35000 ms.
            String secondStop = mCache.getAsString("secondStop");
            long leaveTime = Long.parseLong(secondStop);
            // Integer division drops partial seconds, so 10900 ms away counts as 10 seconds.
            int leaveSecond = Integer.parseInt(String.valueOf((System.currentTimeMillis() - leaveTime) / 1000));
            int millisLeft = (Integer.parseInt(savedSecond) - leaveSecond) * 1000;
            downTimer = new MyCountDownTimer(millisLeft, 1000);
            downTimer.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null) {
            downTimer.cancel();
            // The countdown is stored only when at least 20 seconds remain; shorter ones are
            // dropped and the view starts enabled next time. If the timer already finished,
            // `second` holds the last tick's value, which is below 20, so nothing is saved. The
            // remaining seconds are also passed as the third argument of each put.
            if (Integer.parseInt(second) >= 20) {
                mCache.put("second", second, Integer.parseInt(second));
                mCache.put("secondStop",
                        String.valueOf(System.currentTimeMillis()), Integer.parseInt(second));
            }
        }
    }


    /**
     * 验证输入的密码
     */
    private boolean verifyParams() {
        // Checks run in order: code, then password, then confirmation. The first failure shows a
        // toast and returns false. The trimmed values stay in fields for doResetPwd to send.
        verifyCode = etVerifyCode.getText().toString().trim();
        if (!StringUtils.isVerifyCodeValid(verifyCode)) {
            ToastUtils.showCenter("请输入4~6位长度的验证码");
            return false;
        }

        payPwd = etPayPwd.getText().toString().trim();
        if (!StringUtils.isPayPwdValid(payPwd)) {
            ToastUtils.showCenter("请输入6位长度的密码");
            return false;
        }
        confirmPwd = etConfirmPwd.getText().toString().trim();
        // confirmPwd comes from toString, so it is never null and equals() is safe to call on it.
        if (!confirmPwd.equals(payPwd)) {
            ToastUtils.showCenter("两次输入的密码不一样");
            return false;
        }
        return true;
    }

    /**
     * 发送验证码
     */
    private void sendSMS() {
        ParameterFactory factory = new ParameterFactory(User.session, "SetPayPasswordSMSSend");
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
                    // On success, an empty server message is replaced by a default toast;
                    // otherwise the server's text is shown as-is.
                    if (resultJson != null && resultJson.isSuccess()) {
                        if (TextUtils.isEmpty(resultJson.getMsg())) {
                            ToastUtils.showCenter("短信已发送成功");

                        } else {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable throwable) {
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * 重置/设置提现密码
     */
    private void doResetPwd() {
        // The same request both sets and resets the password. It carries type 0, the code and the
        // new password taken from verifyParams.
        ParameterFactory factory = new ParameterFactory(User.session, "SetPayPasswordSMSComplete");
        factory.putParam("type", 0);
        factory.putParam("code", verifyCode);
        factory.putParam("newpas", payPwd);
        // The loading dialog is shown before the call is queued and dismissed first thing in both
        // callbacks, so it closes whether the call succeeds or fails.
        LoadingDialog.show(mContext);
        Api.getApiService().doPost(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson != null && resultJson.isSuccess()) {
                        if (TextUtils.isEmpty(resultJson.getMsg())) {
                            ToastUtils.showCenter("提现密码设置成功");
                        } else {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                        // Setting the flag makes later openings of this screen show the reset
                        // title.
                        User.isSetPayPwd = true;
                        finish();
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }

                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable throwable) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * An inner (non-static) class, so it can reach sendVerifyCode and write the activity's
     * `second` field.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The view is locked as soon as the timer is built, even before start() is called;
            // onFinish is the only place that unlocks it.
            sendVerifyCode.setFocusable(false);
            sendVerifyCode.setEnabled(false);
            sendVerifyCode.setClickable(false);
            sendVerifyCode.setTextColor(Color.GRAY);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59999 ms shows as "59". Only the leading digits are
            // coloured red: second.length() characters, e.g. 2 for "59".
            second = String.valueOf(millisUntilFinished / 1000);
            sendVerifyCode.setText(second + "秒后可重新发送");
            SpannableString ss = new SpannableString(sendVerifyCode.getText());
            // 剩余秒数标红
            ss.setSpan(new ForegroundColorSpan(Color.RED), 0, second.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sendVerifyCode.setText(ss);
        }

        @Override
        public void onFinish() {
            // Restores the resend label and accent color, and re-enables the view so the next tap
            // starts a longer countdown.
            sendVerifyCode.setText("重新发送");
            sendVerifyCode.setTextColor(Color.parseColor("#FF4081"));
            sendVerifyCode.setFocusable(true);
            sendVerifyCode.setEnabled(true);
            sendVerifyCode.setClickable(true);
        }
    }
}
