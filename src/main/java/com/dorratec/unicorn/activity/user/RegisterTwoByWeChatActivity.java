/*
 * Drives the second step of a WeChat-based sign-up: the user enters an SMS code, which is posted
 * together with the WeChat openid from the launching intent. Entering the screen starts a resend
 * countdown that locks the send label, and each later tap on the label starts a longer countdown
 * and asks the server to resend the code. The confirm button checks the code locally and then
 * posts it. On a successful reply the openid is saved to shared preferences, a WeChat login
 * broadcast is sent and the screen closes. The field sendCount links successive countdowns, and
 * onDestroy cancels whichever timer is current.
 */
package com.dorratec.unicorn.activity.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.dorratec.unicorn.tool.SharedPref;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterTwoByWeChatActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the WeChat openid that onCreate reads.
     */
    public static final String PARAM_OPENID="openid";
    private static final String TAG = "RegisterTwoActivity";

    private Context mContext;

    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private Button btnConfirm;
    private MyCountDownTimer downTimer;

    /**
     * Number of countdowns started so far; each countdown lasts sendCount minutes, so it grows by
     * one minute per send.
     */
    private int sendCount=0;
    /**
     * Seconds left as last written by onTick, kept as a string so its length can size the red
     * span.
     */
    private String second="0";

    private String wxOpenid;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);

        initial();

        etVerifyCode=findViewById(R.id.et_verifyCode);
        sendVerifyCode=findViewById(R.id.action_send_verify_code);
        btnConfirm=findViewById(R.id.btn_confirm);

        // The label can be tapped only after the previous countdown has finished, because the
        // timer constructor disables it, so one timer runs at a time.
        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCount++;
                // Example: the countdown in onCreate uses sendCount 1 (60 000 ms), so the first
                // tap here makes sendCount 2 and locks the label for 120 000 ms, and the next tap
                // for 180 000 ms.
                downTimer=new MyCountDownTimer(sendCount*1000*60,1000);
                downTimer.start();
                sendSMS();
            }
        });


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(verifyParams()){
                    postParams();
                }
            }
        });

        // Starts the first countdown on entry without calling sendSMS, so a resend can first be
        // requested after one minute.
        sendCount++;
        downTimer=new MyCountDownTimer(sendCount*1000*60,1000);
        downTimer.start();

        // Read after the listeners are set; both requests use it, and no click can run before
        // onCreate returns.
        wxOpenid=getIntent().getStringExtra(PARAM_OPENID);

    }

    private void initial(){
        mContext=this;

        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("短信验证");
        setSupportActionBar(toolbar);

        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Trims the input, stores it in verifyCode for postParams, and rejects it with a toast when
     * StringUtils.isVerifyCodeValid fails.
     */
    private boolean verifyParams(){
        verifyCode=etVerifyCode.getText().toString().trim();
        if(!StringUtils.isVerifyCodeValid(verifyCode)){
            ToastUtils.showCenter("请输入4~6位长度的验证码！");
            return false;
        }

        return true;
    }

    /**
     * Completes the WeChat registration with the openid and the checked code; the loading dialog
     * is dismissed first in both callbacks so that no path leaves it on screen.
     */
    private void postParams(){
        //封装参数
        ParameterFactory factory=new ParameterFactory("OAuthSMSComplete");
        factory.putParam("type","WeChatAndroid");
        factory.putParam("openid",wxOpenid);
        factory.putParam("code",verifyCode);

        LoadingDialog.show(mContext);
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        LoadingDialog.dismiss();
                        // A missing body on a successful HTTP status makes the logging call throw,
                        // and that exception is caught here and reported as a network error.
                        try{
                            if(response.isSuccessful()){
                                ResultJson  resultJson=response.body();
                                Log.d(TAG,"请求返回  "+resultJson.toJsonString(resultJson));
                                if(resultJson.isSuccess()){
                                    // Saved only when the server reports success, so a rejected
                                    // code leaves any earlier stored openid as it was.
                                    SharedPref.put("wx_openid",wxOpenid);
                                    User.sendWxLoginBroadcast(mContext);
                                    finish();
                                }else {
                                    ToastUtils.showCenter(resultJson.getMsg());
                                }
                            }else {
                                ToastUtils.showCenter("网络异常，请重试");
                            }
                        }catch (Exception e){
                            ToastUtils.showCenter("网络异常，请重试");
                            Log.e(TAG,e.toString());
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

    /**
     * Asks the server to resend the code for this openid without a loading dialog; only failures
     * are shown, since the countdown already marks the send.
     */
    private void sendSMS(){
        ParameterFactory factory=new ParameterFactory("OAuthRegisterSMSRepeat");
        factory.putParam("openid",wxOpenid);

        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try{
                            if(response.isSuccessful()){
                                ResultJson  resultJson=response.body();
                                Log.d(TAG,"请求返回  "+resultJson.toJsonString(resultJson));
                                if(!resultJson.isSuccess()){
                                    ToastUtils.showCenter(resultJson.getMsg());
                                }

                            }else {
                                ToastUtils.showCenter("网络异常，请重试");
                            }
                        }catch (Exception e){
                            ToastUtils.showCenter("网络异常，请重试");
                            Log.e(TAG,e.toString());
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
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls from updating the views of a destroyed
        // screen.
        if(downTimer!=null){
            downTimer.cancel();
        }
    }

    /**
     * Inner class so it can reach sendVerifyCode and second; constructing it already locks the
     * label before start is called.
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    倒计时的总数（单位毫秒）
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示间隔 （单位毫秒）
         *                          例如  countDownInterval =1000 表示每1000ms 调用一次 onTick 方法
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            sendVerifyCode.setFocusable(false);    //不可聚焦
            sendVerifyCode.setEnabled(false);  //不可用状态 灰色
            sendVerifyCode.setClickable(false);   //不可被点击
            sendVerifyCode.setTextColor(Color.GRAY);   //设置灰色文本
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59 400 ms left shows 59.
            second= String.valueOf(millisUntilFinished / 1000);;
            sendVerifyCode.setText(second + "秒后可重新发送");
            SpannableString spannableString = new SpannableString(sendVerifyCode.getText());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // Colours only the digits red: for 59 the span covers characters 0 to 2, the length of
            // "59".
            spannableString.setSpan(span, 0, second.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sendVerifyCode.setText(spannableString);
        }

        @Override
        public void onFinish() {
            // Re-enables the label in an accent colour so the next tap can start the next, longer
            // countdown.
            sendVerifyCode.setText("重新发送");
            sendVerifyCode.setTextColor(Color.parseColor("#FF4081"));
            sendVerifyCode.setFocusable(true);    //可以聚焦
            sendVerifyCode.setEnabled(true);  //可用状态
            sendVerifyCode.setClickable(true);   //可以被点击

        }
    }
}
