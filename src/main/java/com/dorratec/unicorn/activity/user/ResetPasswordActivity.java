/*
 * Lets the user set a new password through an SMS code, either to recover a forgotten one or to
 * change the current one, as chosen by the "action" intent extra. The phone number is checked
 * before a code is requested, and each send starts a countdown that locks the send label for
 * sendCount minutes. Confirm checks the phone, the code and the password in that order, then posts
 * them and closes the screen on success. The remaining seconds of a running countdown are written
 * to ACache in onDestroy and read back in onCreate, so reopening the screen resumes the lock
 * instead of allowing an immediate resend.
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
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity {

    private static final String TAG = "ResetPasswordActivity";
    /**
     * Values expected in the "action" extra; any other value, or none, keeps the toolbar's default
     * title and an editable phone field.
     */
    public static final String ACTION_FIND_PWD="findPwd";//密码找回
    public static final String ACTION_RESET_PWD="resetPwd";//修改密码

    private Context mContext;
    private ACache mCache;

    private EditText etUserName;
    private EditText etUserPwd;
    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private Button btnConfirm;

    private MyCountDownTimer downTimer;
    private int sendCount=0;
    /**
     * Seconds shown by the latest tick; besides sizing the red span, it is the value onDestroy
     * saves for the next visit.
     */
    private String second="0";


    private String userName;
    private String userPwd;
    private String verifyCode;

    private String action;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        mContext=this;
        mCache=ACache.get(mContext);

        Toolbar toolbar=findViewById(R.id.toolbar);
        etUserName=findViewById(R.id.et_userName);
        etUserPwd=findViewById(R.id.et_userPassword);
        etVerifyCode=findViewById(R.id.et_verifyCode);
        sendVerifyCode=findViewById(R.id.action_send_verify_code);
        btnConfirm=findViewById(R.id.btn_confirm);

        setSupportActionBar(toolbar);

        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        action=getIntent().getStringExtra("action");
        // The title is set through the action bar, so both modes, including the phone prefill
        // below, apply only when one exists.
        if(actionBar!=null){
            if(ACTION_FIND_PWD.equals(action)){
                actionBar.setTitle(getString(R.string.activity_title_find_pwd));
            }
            if(ACTION_RESET_PWD.equals(action)){
                actionBar.setTitle(getString(R.string.activity_title_reset_pwd));
                // In change mode the phone comes from the logged-in User and is made unfocusable
                // and unclickable, so codes go only to that number.
                etUserName.setText(User.phone);
                etUserName.setFocusable(false);
                etUserName.setFocusableInTouchMode(false);
                etUserName.setClickable(false);
            }
        }


        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName=etUserName.getText().toString().trim();
                // The phone must be all digits and exactly 11 characters; only then do the
                // countdown and the code request start, and otherwise a toast is shown and nothing
                // changes.
                if(StringUtils.isNumericValid(userName)&&userName.length()==11){
                    sendCount++;
                    // Example: the first valid tap gives sendCount 1 and a 60 000 ms lock, and the
                    // second gives 120 000 ms; a countdown restored from the cache does not change
                    // sendCount.
                    downTimer=new MyCountDownTimer(sendCount*60*1000,1000);
                    downTimer.start();

                    sendSMS();

                }else {
                    ToastUtils.showCenter("手机号码不正确");
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(verifyParams()){
                    doResetPwd();
                }
            }
        });

        // 继续上次未结束的倒计时
        String strSecond=mCache.getAsString("second0");
        // The key holds a seconds count written by onDestroy; when nothing is found the label
        // stays enabled.
        if(strSecond!=null){
            int second=Integer.parseInt(strSecond);
            // Example: a cached "45" restarts the lock at 45 000 ms, and the ticks count down from
            // there.
            downTimer=new MyCountDownTimer(second*1000,1000);
            downTimer.start();
        }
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
        if(downTimer!=null){
            downTimer.cancel();
            // 剩余秒数按其自身时长缓存，供下次进入时恢复倒计时
            if(Integer.parseInt(second)>=20){
                mCache.put("second0",second,Integer.parseInt(second));
            }
        }

    }

    /**
     * Checks the three fields in order and stops at the first failure with its own toast; on
     * success, userName, verifyCode and userPwd hold the trimmed values that doResetPwd sends.
     */
    private boolean verifyParams(){

        userName=etUserName.getText().toString().trim();
        // Same phone rule as the send button, checked again because the field may have been edited
        // after the code was sent.
        if(!StringUtils.isNumericValid(userName) || userName.length()!=11){
            ToastUtils.showCenter("手机号码不正确");
            return false;
        }

        verifyCode=etVerifyCode.getText().toString().trim();
        if(!StringUtils.isVerifyCodeValid(verifyCode)){
            ToastUtils.showCenter("请输入4~6位长度的验证码");
            return false;
        }

        userPwd=etUserPwd.getText().toString().trim();
        // The rule is enforced by StringUtils.isLoginPwdValid; the toast asks for 6 to 12
        // characters.
        if(!StringUtils.isLoginPwdValid(userPwd)){
            ToastUtils.showCenter("请输入6位至12位长度的密码");
            return false;
        }

        return true;
    }

    /**
     * 发送短信验证码
     */
    private void sendSMS(){
        //封装参数
        ParameterFactory factory=new ParameterFactory("SetPasswordSMSSend");
        // userName was set by the click handler just before this call; the same "type" value is
        // sent again in doResetPwd.
        factory.putParam("account",userName);
        factory.putParam("type",0);
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try{
                            if(response.isSuccessful()){
                                ResultJson resultJson=response.body();
                                // A missing body makes this log line throw, and the catch turns
                                // that into the network-error toast.
                                Log.d(TAG,"请求返回  "+resultJson.toJsonString(resultJson));

                                // Success is silent because the running countdown already reflects
                                // the send; only server rejections show their message.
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

    /**
     * 重置密码
     */
    private void doResetPwd(){
        //封装参数
        ParameterFactory factory=new ParameterFactory("SetPasswordSMSComplete");
        // All four values come from verifyParams, which must have succeeded first.
        factory.putParam("account",userName);
        factory.putParam("type",0);
        factory.putParam("code",verifyCode);
        factory.putParam("newpas",userPwd);

        // Shown for the whole call; both callbacks dismiss it before anything else, so an
        // exception or a failure cannot leave it open.
        LoadingDialog.show(mContext);
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        LoadingDialog.dismiss();
                        try{
                            if(response.isSuccessful()){
                                ResultJson  resultJson=response.body();
                                Log.d(TAG,"请求返回  "+resultJson.toJsonString(resultJson));
                                // The server message is shown whether or not the reset succeeded;
                                // only success closes the screen.
                                ToastUtils.showCenter(resultJson.getMsg());
                                if(resultJson.isSuccess()){
                                    finish();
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
     * 定义一个倒计时的内部类
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    倒计时的总数（单位毫秒）
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示间隔 （单位毫秒）
         *                          例如  countDownInterval =1000 表示每1000ms 调用一次 onTick 方法
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            // Constructing the timer already greys out and disables the label, so every place that
            // creates one locks it before start.
            super(millisInFuture, countDownInterval);
            sendVerifyCode.setFocusable(false);    //不可聚焦
            sendVerifyCode.setEnabled(false);  //不可用状态 灰色
            sendVerifyCode.setClickable(false);   //不可被点击
            sendVerifyCode.setTextColor(Color.GRAY);   //设置灰色文本
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 45 000 ms left gives "45", and the span below colours characters 0 to 1 red.
            second=String.valueOf(millisUntilFinished / 1000);
            sendVerifyCode.setText(second  + "秒后可重新发送");
            SpannableString spannableString = new SpannableString(sendVerifyCode.getText());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(span, 0, second.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sendVerifyCode.setText(spannableString);
        }

        @Override
        public void onFinish() {
            // Unlocks the label in an accent colour; the next valid tap starts a countdown of
            // sendCount minutes after the increment.
            sendVerifyCode.setText("重新发送");
            sendVerifyCode.setTextColor(Color.parseColor("#FF4081"));
            sendVerifyCode.setFocusable(true);    //可以聚焦
            sendVerifyCode.setEnabled(true);  //可用状态
            sendVerifyCode.setClickable(true);   //可以被点击
        }
    }
}
