/*
 * Second registration step: takes the SMS code for the number passed in the "account" extra and
 * posts RegisterSMSComplete, finishing the screen on success. A resend link posts
 * RegisterSMSRepeat and is locked by MyCountDownTimer, whose constructor disables the link and
 * whose onFinish re-enables it. The countdown starts once in onCreate without sending anything.
 * Each press of the link starts a longer countdown, since its length is sendCount times 60
 * seconds. downTimer always holds the latest timer so onDestroy can cancel it.
 */
package com.dorratec.unicorn.activity.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*短信验证页面*/
public class RegisterTwoActivity extends BaseActivity {

    public static final String PARAM_ACCOUNT = "account";

    private Context mContext;
    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private Button btnConfirm;

    /**
     * Replaced on each resend; the previous timer has already finished by then, because the link
     * stays disabled while one runs.
     */
    private MyCountDownTimer downTimer;
    /**
     * Counts countdowns started, including the first in onCreate, and sets each countdown's
     * length.
     */
    private int sendCount = 0;
    private String mobileNo;
    private String verifyCode;

    /**
     * Seconds left, as text, rewritten on every tick.
     */
    private String second = "0";

    private static final String TAG = "RegisterTwoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);

        initial();

        etVerifyCode = findViewById(R.id.et_verifyCode);
        sendVerifyCode = findViewById(R.id.action_send_verify_code);
        btnConfirm = findViewById(R.id.btn_confirm);


        this.sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Incremented before the timer is built, so the first press after onCreate makes a
                // 120000 ms countdown and the next a 180000 ms one.
                sendCount++;
                downTimer = new MyCountDownTimer(sendCount * 60000, 1000);
                downTimer.start();

                // The timer starts before the request, so the link stays locked while the request
                // is in flight and even if it fails.
                sendSMS();
            }
        });


        this.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verifyParams()) {
                    postParams();
                }
            }
        });


        // 第一次发送
        sendCount++;
        // onCreate does not call sendSMS; it only locks the resend link for 60 seconds (sendCount
        // 1 times 60000 ms).
        downTimer = new MyCountDownTimer(sendCount * 60000, 1000);
        downTimer.start();

        // Both sendSMS and postParams send mobileNo, which is null if the extra is absent.
        mobileNo = getIntent().getStringExtra(PARAM_ACCOUNT);

    }


    private void initial() {
        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("短信验证");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    private boolean verifyParams() {

        verifyCode = etVerifyCode.getText().toString().trim();
        // The rule lives in StringUtils.isVerifyCodeValid; on failure a toast is shown and nothing
        // is sent.
        if (!StringUtils.isVerifyCodeValid(verifyCode)) {
            ToastUtils.showCenter("请输入4~6位长度的验证码！");
            return false;
        }

        return true;
    }


    private void postParams() {

        final ParameterFactory parameterFactory = new ParameterFactory
                ("RegisterSMSComplete");

        parameterFactory.putParam(PARAM_ACCOUNT, this.mobileNo);
        parameterFactory.putParam("code", this.verifyCode);
        // The type 0 matches the value RegisterActivity sends with RegisterSMSSend and sendSMS
        // sends with RegisterSMSRepeat.
        parameterFactory.putParam("type", 0);

        LoadingDialog.show(mContext);

        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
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
                        // Success only closes this screen; no result is handed back to the caller.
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
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    private void sendSMS() {
        final ParameterFactory parameterFactory = new ParameterFactory
                ("RegisterSMSRepeat");

        parameterFactory.putParam(PARAM_ACCOUNT, this.mobileNo);
        parameterFactory.putParam("type", 0);

        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }

                    ResultJson resultJson = response.body();

                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                    // Only failures are reported; a successful resend shows nothing, and the
                    // running countdown is the only feedback.
                    if (!resultJson.isSuccess()) {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }

                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                ToastUtils.showCenter("网络异常");
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 返回按钮
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    class MyCountDownTimer extends CountDownTimer {

        /**
         * Disables and greys the link as soon as the timer is created, before start is called, so
         * a second press cannot slip in.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 显示不可用
            sendVerifyCode.setFocusable(false);
            sendVerifyCode.setEnabled(false);
            sendVerifyCode.setClickable(false);
            sendVerifyCode.setTextColor(Color.GRAY);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left gives "59".
            second = String.valueOf(millisUntilFinished / 1000);
            sendVerifyCode.setText(second + "秒后可重新发送");

            SpannableString spannableString = new SpannableString(sendVerifyCode.getText());

            // Colors only the first second.length() characters red, which are the digits: for "59"
            // the span covers 0 to 2.
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, second.length(), Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);
            sendVerifyCode.setText(spannableString);
        }

        @Override
        public void onFinish() {
            sendVerifyCode.setText("重新发送");
            // Restores the pink accent and re-enables focus, clicks and the enabled state, undoing
            // the constructor.
            sendVerifyCode.setTextColor(Color.parseColor("#FF4081"));
            sendVerifyCode.setFocusable(true);
            sendVerifyCode.setEnabled(true);
            sendVerifyCode.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops ticks and onFinish from touching the views after the activity is gone.
        if (downTimer != null) {
            this.downTimer.cancel();
        }
    }
}
