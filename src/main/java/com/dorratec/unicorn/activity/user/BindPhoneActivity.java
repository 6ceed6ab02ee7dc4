/*
 * Lets the signed-in user bind or change a phone number by SMS code. The send link checks the
 * number, starts a lockout countdown and posts an SMS request. The confirm button checks both
 * fields and then posts the code. Each countdown tick writes the seconds left into the shared
 * field second; onDestroy saves that value and a stop time in ACache, and onCreate reads them back
 * to resume the lockout. A successful check stores the number in User.phone and then, depending on
 * the launch extras, may open the main screen, the Alipay binding screen or both before closing.
 */
package com.dorratec.unicorn.activity.user;

import android.content.Context;
import android.content.Intent;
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
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.wallet.BindAlipayActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 绑定手机号码页面
 */
public class BindPhoneActivity extends BaseActivity {

    private static final String TAG = "BindPhoneActivity";
    /**
     * Intent extra key whose value sets the toolbar title and what happens after a successful
     * check.
     */
    public static final String ACTION_TYPE = "action_type";
    public static final String ACTION_BIND_PHONE = "action_bind_phone";
    /**
     * Login-flow mode: no title is set in initial, and on success the user data is refreshed by
     * broadcast and MainActivity is opened.
     */
    public static final String ACTION_BIND_PHONE_LOGIN = "action_bind_phone_login";
    public static final String ACTION_CHANGE_PHONE = "action_change_phone";

    private EditText etUserPhone;
    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private Button btnConfirm;
    private String userPhone;
    private String verifyCode;

    private MyCountDownTimer downTimer;    //倒计时
    /**
     * Counts sends that passed validation in this activity instance, and lengthens each lockout:
     * the first send locks for 60 s, the second for 120 s, the third for 180 s.
     */
    private int sendCount = 0;
    /**
     * Seconds left on the current countdown, as text, written by onTick; onFinish leaves it
     * unchanged.
     */
    private String second = "0";

    private Context mContext;
    private ACache mCache;

    private String mActionType;
    /**
     * Launch extra "type", default 0; the value 1 also opens Alipay binding after success.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        mContext = this;
        // Must follow setContentView because initial looks up the toolbar in the inflated layout.
        initial();

        mCache = ACache.get(mContext);

        etUserPhone = findViewById(R.id.et_userPhone);
        etVerifyCode = findViewById(R.id.et_verifyCode);
        sendVerifyCode = findViewById(R.id.action_send_verify_code);
        btnConfirm = findViewById(R.id.btn_confirm);
        type = getIntent().getIntExtra("type",0);

        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPhone = etUserPhone.getText().toString().trim();
                // Accepts only an 11-character value that StringUtils.isNumericValid reports as
                // numeric.
                if (TextUtils.isEmpty(userPhone) || !StringUtils.isNumericValid(userPhone) || userPhone.length() != 11) {
                    ToastUtils.showCenter("手机号码不正确");
                }  else if (userPhone.equals(User.phone)) {
                    ToastUtils.showCenter("新手机号码跟旧手机号码一致");
                } else {
                    sendCount ++;
                    // The timer starts before the request, so the link stays locked even if
                    // sending fails.
                    downTimer = new MyCountDownTimer(sendCount * 60 * 1000, 1000L);
                    downTimer.start();
                    sendSMS();
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyParams()) {
                    verifySMS();
                }

            }
        });

        // 恢复上次退出时未结束的倒计时
        String savedSecond = mCache.getAsString("second1");
        // "second1" exists only if an earlier onDestroy saved at least 20 s, and it expires after
        // that many seconds.
        if(savedSecond != null){
            String savedStopTime = mCache.getAsString("secondStop1");
            long stopTime = Long.parseLong(savedStopTime);
            long currentTime = System.currentTimeMillis();
            // Example: "45" was saved 30 s ago, so elapsed is 30, remain is 15 and the timer runs
            // for 15000 ms.
            int elapsedSeconds = Integer.parseInt(String.valueOf((currentTime - stopTime) / 1000L));
            int remain = Integer.parseInt(savedSecond) - elapsedSeconds;
            int remainMillis = remain * 1000;
            downTimer = new MyCountDownTimer(remainMillis, 1000L);
            downTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null){
            downTimer.cancel();
            // Countdowns under 20 s are not saved. Both entries expire after the seconds that were
            // left, so a saved lockout lasts no longer than the original one.
            if(Integer.parseInt(second) >= 20){
                mCache.put("second1", second, Integer.parseInt(second));
                mCache.put("secondStop1", String.valueOf(System.currentTimeMillis()), Integer.parseInt(second));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化界面
     */
    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        mActionType = getIntent().getStringExtra(ACTION_TYPE);
        // Any other action type, including the login flow or a missing extra, keeps the title from
        // the layout.
        if (ACTION_BIND_PHONE.equals(mActionType)) {
            toolbar.setTitle("绑定手机号码");
        } else if (ACTION_CHANGE_PHONE.equals(mActionType)) {
            toolbar.setTitle("更换手机号码");
        }
        setSupportActionBar(toolbar);

        //获取当前Activity的ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //将HomeAsUp按钮显示出来
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Re-reads the phone field, which may have changed since the code was sent. Returns false
     * after showing a toast for the first failed check; the code is checked by
     * StringUtils.isVerifyCodeValid, and the toast asks for 4 to 6 characters.
     */
    private boolean verifyParams() {
        userPhone = etUserPhone.getText().toString().trim();
        if (TextUtils.isEmpty(userPhone) || !StringUtils.isNumericValid(userPhone) || userPhone.length() != 11) {
            ToastUtils.showCenter("手机号码不正确！");
            return false;
        }

        verifyCode = etVerifyCode.getText().toString().trim();
        if (!StringUtils.isVerifyCodeValid(verifyCode)) {
            ToastUtils.showCenter("请输入4~6位长度的验证码！");
            return false;
        }

        return true;
    }

    /**
     * 发送验证码
     */
    private void sendSMS() {
        // Builds a session-bound "SetPhoneSMSSend" request whose only parameter is the phone.
        ParameterFactory factory = new ParameterFactory(User.session, "SetPhoneSMSSend");
        factory.putParam("phone", userPhone);
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new retrofit2.Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            // An HTTP error status gets a generic toast. Any exception in the
                            // body, such as a null body, gets the same toast from the catch.
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson result = response.body();
                            Log.d(TAG, "请求返回  " + result.toJsonString(result));
                            // A successful send shows nothing, because the running countdown is
                            // the feedback; a rejection shows the server's message.
                            if (!result.isSuccess()) {
                                ToastUtils.showCenter(result.getMsg());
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

    /**
     * 验证短信
     */
    private void verifySMS() {
        // The "SetPhoneSMSComplete" request carries only the session and the code; the phone is
        // not sent again.
        ParameterFactory factory = new ParameterFactory(User.session, "SetPhoneSMSComplete");
        factory.putParam("code", verifyCode);
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new retrofit2.Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson result = response.body();
                            Log.d(TAG, "请求返回  " + result.toJsonString(result));
                            if (result.isSuccess()) {
                                ToastUtils.showCenter("成功设置手机号码");
                                // Stores the number taken from the field when verifyParams ran.
                                User.phone = userPhone;
                                if (ACTION_BIND_PHONE_LOGIN.equals(mActionType)) {
                                    User.sendRefreshUserBroadcast(mContext);
                                    startActivity(new Intent(BindPhoneActivity.this, MainActivity.class));
                                } else {
                                    finish();
                                }
                                // Checked apart from the action type, so the login flow with type
                                // 1 opens both MainActivity and BindAlipayActivity.
                                if (type == 1){
                                    startActivity(new Intent(getBaseContext(), BindAlipayActivity.class));
                                }
                                finish();
                            } else {
                                ToastUtils.showCenter(result.getMsg());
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

    /**
     * 发送验证码倒计时
     */
    class MyCountDownTimer extends CountDownTimer {

        /**
         * Disables and greys the send link while the timer is being built, before start is called.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            sendVerifyCode.setFocusable(false);
            sendVerifyCode.setEnabled(false);
            sendVerifyCode.setClickable(false);
            sendVerifyCode.setTextColor(Color.GRAY);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the value, so 59,999 ms left shows as "59".
            second = String.valueOf(millisUntilFinished / 1000L);
            sendVerifyCode.setText(second + "秒后可重新发送");
            SpannableString span = new SpannableString(sendVerifyCode.getText());//获取sendVerifyCode的文字
            // Only the digits turn red: the span covers 0 to second.length(), which is 0 to 2 for
            // "59".
            span.setSpan(new ForegroundColorSpan(Color.RED), 0, second.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置指定位置textview的颜色
            sendVerifyCode.setText(span);
        }

        @Override
        public void onFinish() {
            // Makes the link usable again and sets it to the accent colour.
            sendVerifyCode.setText("重新发送");
            sendVerifyCode.setTextColor(Color.parseColor("#FF4081"));
            sendVerifyCode.setFocusable(true);
            sendVerifyCode.setEnabled(true);
            sendVerifyCode.setClickable(true);
        }
    }
}
