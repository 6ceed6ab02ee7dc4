/*
 * Drives the login screen, which offers two ways in: a phone number plus SMS code, and a WeChat
 * authorization that chains several server calls. For SMS, tapping get-code checks the number,
 * starts a countdown that locks the tap target, and requests a code; the login button checks both
 * fields and posts them. For WeChat, the SDK request goes out, the returned code arrives through a
 * local broadcast registered in onCreate and unregistered in onDestroy, and then the user lookup,
 * OAuth login and session query run in sequence, each started from the previous callback. On
 * success the shared User fields and SharedPref are filled, a refresh broadcast is sent, and the
 * screen closes. When the server reports a missing binding, a dialog routes the user to binding
 * instead.
 */
package com.dorratec.unicorn.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.Constants;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.UserInfo;
import com.dorratec.unicorn.model.WeChatUserInfo;
import com.dorratec.unicorn.tool.BindDialog;
import com.dorratec.unicorn.tool.SharedPref;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements TextWatcher {

    private static final String TAG = "LoginActivity";
    private EditText mPhoneNumber;
    private EditText mSmsCode;
    private TextView mTvGetcode;
    private Button mBtnLogin;
    private LinearLayout mLlWechat;

    private Context mContext;

    private String userName;
    private String smsCode;
    private TextView actionRegister;
    private TextView actionFindPwd;
    private Button btnConfirm;
    private EditText etVerifyCode;
    private String verifyCode;
    private boolean isVerifyCode = false;
    private View layoutVerifyCode;
    private ImageView sendVerifyCode;
    private String verifyKey;
    private Button btnWxLogin;
    /**
     * Set true when phone login gets status -5; together with isLogin it picks the dialog text and
     * confirm action in showDialog. Neither flag is reset in this class, so a value from an
     * earlier attempt carries into later ones.
     */
    private boolean isBindPhone = false;
    private String mMessage;
    /**
     * Set true when the session query after a WeChat login finds no phone number.
     */
    private boolean isLogin = false;
    /**
     * Made once in onCreate and sent as the state of every WeChat auth request from this screen.
     */
    private String wxLoginState;//微信登录请求的state随机串
    /**
     * Scales the countdown length: the nth request locks the get-code text for n minutes.
     */
    private int sendCount = 0;//获取验证码次数


    /**
     * Wires the views and listeners, then makes the state string, registers with WeChat and
     * registers the code receiver. regToWx runs here, before any tap is possible, because
     * goWxLogin reads wxApi.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("登录");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mPhoneNumber = findViewById(R.id.edt_phone);
        mSmsCode = findViewById(R.id.edt_smscode);
        mTvGetcode = findViewById(R.id.tv_getcode);
        mBtnLogin = findViewById(R.id.btn_login);
        mLlWechat = findViewById(R.id.ll_wechat);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request is sent and runs however the request
                // ends. With sendCount 1 it lasts 60000 ms; with sendCount 2 it lasts 120000 ms.
                if (verifyPhoneNumber()) {
                    sendCount++;
                    new MyCountDownTimer(sendCount*60000, 1000).start();
                    getSMSCode();
                }
            }
        });
        mLlWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goWxLogin();
            }
        });
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verifyParams fills userName and smsCode, and phoneLogin reads them, so the check
                // must come first.
                if (verifyParams()) {
                    phoneLogin();
                }
            }
        });
        actionRegister = findViewById(R.id.action_register);
        actionRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RegisterActivity.class));
            }
        });
        actionFindPwd = findViewById(R.id.action_find_pwd);
        actionFindPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ResetPasswordActivity.class).putExtra("action", ResetPasswordActivity.ACTION_FIND_PWD));
            }
        });
        // Both fields report to the same afterTextChanged, which restyles the login button.
        mPhoneNumber.addTextChangedListener(this);
        mSmsCode.addTextChangedListener(this);
        wxLoginState = genNonceStr();

        regToWx(mContext);
        regBroadcast();
    }

    /**
     * 登录接口
     */
    private void phoneLogin() {
        // Posts the code, account, client 5 and type 0 under the PhoneLogin action; only the
        // callback acts on the outcome.
        ParameterFactory parameterFactory = new ParameterFactory("PhoneLogin");
        parameterFactory.putParam("code", smsCode);
        parameterFactory.putParam("account", userName);
        parameterFactory.putParam("client", 5);
        parameterFactory.putParam("type", 0);
        Log.d(TAG, "phoneLogin: " + userName);
        Api.getApiService()
                .doPost(parameterFactory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                        if (!response.isSuccessful()) {
                            ToastUtils.showCenter("网络异常，请重试");
                            return;
                        }
                        ResultJson resultJson = response.body();
                        // On success the returned data becomes the session. The account, the SMS
                        // code (stored under pwd) and the auto_login flag are saved before the
                        // refresh broadcast and finish.
                        if (resultJson.isSuccess()) {
                            SharedPref.put("login_mode", "login_default");
                            User.session = resultJson.getData();
                            User.account = userName;
                            User.isLogin = true;
                            SharedPref.put("account", userName);
                            SharedPref.put("pwd", smsCode);
                            SharedPref.put("auto_login", true);
                            User.sendRefreshUserBroadcast(mContext);
                            finish();
                        } else if (resultJson.getS()==-5){
                            isBindPhone = true;
                            showDialog();
                        } else {
                            Log.d(TAG, "onResponse: " + resultJson.getS());
                            ToastUtils.showCenter(resultJson.getM());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                    }
                });
    }

    /**
     * Picks one of three messages from isBindPhone and isLogin, with a matching confirm action.
     * Both true leads to BindPhoneActivity, isBindPhone alone restarts WeChat login, and
     * isBindPhone false also leads to BindPhoneActivity. The loadUserInfo path sets isLogin but
     * not isBindPhone, so after a first-time WeChat login it lands in the third case.
     */
    private void showDialog() {

        if (isBindPhone) {

            if (isLogin) {
                mMessage = "你的手机号是首次登录，需要绑定手机号才能登录成功！";
            } else {
                mMessage = "你的手机号是首次登录，需要绑定微信才能登录成功！";
            }
        } else {
            mMessage = "你的微信号是首次登录，需要绑定你的手机号码才能登录成功！";
        }


        BindDialog dialog = BindDialog.newInstance("提示", mMessage, "去绑定");
        dialog.show(getFragmentManager(), "ConfirmDialog");
        dialog.setOnClickListener(new BindDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {

                if (isBindPhone) {
                    if (isLogin) {

                        Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                        intent.putExtra("action_type", "action_bind_phone_login");
                        startActivity(intent);
                    } else {
                        goWxLogin();
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                    intent.putExtra("action_type", "action_bind_phone_login");
                    startActivity(intent);
                }


            }
        });
    }

    /**
     * 处理返回按键
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow enabled in onCreate arrives here as android.R.id.home.
            case android.R.id.home://左上角返回键
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with regBroadcast in onCreate, so the receiver is not left registered after the
        // screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }


    /**
     * 获取微信code
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Reads the WeChat authorization code from the wx_login_code extra and starts the server
        // chain with it. The action check matches the only action the filter admits.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_broadcast_wx_login_code".equals(intent.getAction())) {
                String code = intent.getStringExtra("wx_login_code");
                getWxOpenid(code);
            }
        }
    };

    /**
     * 将该app注册到微信
     */
    private IWXAPI wxApi;

    /**
     * Creates the SDK handle with the app id and registers that id with WeChat; the third argument
     * asks the SDK to check the app signature.
     */
    private void regToWx(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, true);
        wxApi.registerApp(Constants.WX_APP_ID);

    }

    /**
     * 微信登录请求
     */
    private void goWxLogin() {
        // Stops with a toast when WeChat is not installed, so no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showCenter("手机未安装微信");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope requests access to the user's profile. The state echoes
        // wxLoginState so the reply can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = wxLoginState;
        wxApi.sendReq(req);
    }

    private void regBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_broadcast_wx_login_code");
        // WXEntryActivity sends it inside this app, where no other app's broadcast reaches it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

    }

    /**
     * Seeds Random with the current time and adds a value from 0 to 9999 to that time as a long
     * sum, not as text. A draw of 42 with a time of 1000 ms gives dorratec1042.
     */
    private String genNonceStr() {
        Random random = new Random(System.currentTimeMillis());
        return String.format("dorratec%s", random.nextInt(10000) + System.currentTimeMillis());
    }


    /**
     * 效验输入参数
     */
    private boolean verifyParams() {
        // Reads and trims the phone field. Only an 11-character length is required here, while
        // verifyPhoneNumber also requires the text to be numeric.
        userName = mPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || userName.length() != 11) {
            ToastUtils.showCenter("手机号码不正确！");
            return false;
        }
        smsCode = mSmsCode.getText().toString().trim();
        // What counts as an acceptable code is decided by StringUtils.isLoginPwdValid, not by this
        // method.
        if (!StringUtils.isLoginPwdValid(smsCode)) {
            ToastUtils.showCenter("请输入6位数的验证码！");
            return false;
        }


        return true;
    }

    /**
     * 效验输入参数2
     */
    private boolean verifyPhoneNumber() {
        userName = mPhoneNumber.getText().toString().trim();
        // An empty value, non-numeric text or any length other than 11 all give the same toast and
        // block the SMS request.
        if (TextUtils.isEmpty(userName) || !StringUtils.isNumericValid(userName) || userName.length() != 11) {
            ToastUtils.showCenter("手机号码不正确！");
            return false;
        }
        return true;
    }

    /**
     * 微信登录或注册
     */
    private void doWxLoginOrWxReg(WeChatUserInfo userInfo) {

        // The openid and unionid are saved before the login call, so they are kept even if that
        // call fails.
        SharedPref.put("wx_openid", userInfo.getOpenId());
        SharedPref.put("wx_unionid", userInfo.getUnionid());
        postWxParams2(userInfo);
    }

    /**
     * 获取手机验证码
     */
    private void getSMSCode() {
        // Reads the phone field again instead of relying on the value verifyPhoneNumber already
        // stored.
        userName = mPhoneNumber.getText().toString().trim();
        ParameterFactory parameterFactory = new ParameterFactory("PhoneLoginSMSSend");
        parameterFactory.putParam("account", userName);
        parameterFactory.putParam("type", 0);
        parameterFactory.putParam("password","");
        Api.getApiService().doPost(parameterFactory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        if (!response.isSuccessful()) {
                            ToastUtils.showCenter("网络异常，请重试");
                            return;
                        }
                        ResultJson resultJson = response.body();
                        // Only status 1 gives feedback; other statuses and transport failures show
                        // nothing, while the countdown keeps running.
                        if (resultJson.getS()==1){
                            ToastUtils.showCenter("发送成功");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {

                    }
                });
    }

    /**
     * 用openid进行微信登录
     */
    private void postWxParams(String openId) {
        // Logs in with only an openid under OAuthLogin. On success it sets the session from
        // getData and closes the screen; otherwise it shows getMsg. Both callbacks dismiss the
        // loading dialog.
        ParameterFactory factory = new ParameterFactory("OAuthLogin");
        factory.putParam("openid", openId);
        factory.putParam("client", 5);
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        LoadingDialog.dismiss();
                        // Any exception while reading the body turns into the generic network
                        // toast instead of crashing the callback.
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson resultJson = response.body();
                            Log.d(TAG, "请求返回 " + " " + resultJson.isSuccess());
                            if (!resultJson.isSuccess()) {
                                ToastUtils.showCenter(resultJson.getMsg());
                                return;
                            }
                            SharedPref.put("login_mode", "login_WeChat");
                            User.session = resultJson.getData();
                            User.isLogin = true;
                            SharedPref.put("auto_login", true);
                            User.sendRefreshUserBroadcast(mContext);
                            finish();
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

    /**
     * 用微信用户信息进行登录或注册
     */
    private void postWxParams2(WeChatUserInfo userInfo) {
        // Sends the WeChat profile (nick, sex, photo, unionid and openid) with a null invitation
        // and client 5 under OAuthLogin2_tlq. Each of its callbacks ends the loading dialog opened
        // in getWxOpenid.
        ParameterFactory factory = new ParameterFactory("OAuthLogin2_tlq");
        factory.putParam("invitation",null);
        factory.putParam("nick",userInfo.getNickName());
        factory.putParam("sex",userInfo.getSex());
        factory.putParam("photo",userInfo.getHeadImgUrl());
        factory.putParam("unionid",userInfo.getUnionid());
        factory.putParam("openid",userInfo.getOpenId());
        factory.putParam("client", 5);
        Log.d(TAG, "postWxParams2: "+factory.getParamMap());
        Api.getApiService().doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        LoadingDialog.dismiss();
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson resultJson = response.body();
                            Log.d(TAG, "请求返回postWxParams2: " + resultJson.isSuccess());
                            if (!resultJson.isSuccess()) {
                                ToastUtils.showCenter(resultJson.getMsg());
                                return;
                            }
                            // The data JSON must hold key, which becomes the session, and
                            // existParent. A missing field throws JSONException, which the catch
                            // turns into the network toast.
                            JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                            SharedPref.put("login_mode", "login_WeChat");
                            User.session = jsonObject.getString("key");
                            User.isLogin = true;
                            SharedPref.put("auto_login", true);
                            User.sendRefreshUserBroadcast(mContext);
                            // Without a parent, the referrer binding screen opens, but
                            // loadUserInfo still runs. This activity may therefore also finish or
                            // show its dialog behind that screen.
                            if (!jsonObject.getBoolean("existParent")){
                                Intent intent=new Intent(LoginActivity.this,BindReferrerActivity.class);
                                intent.putExtra("action_type","action_new_user_bind");
                                startActivity(intent);
                            }
                            loadUserInfo(User.session);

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

    /**
     * 查询用户信息
     */
    private void loadUserInfo(String session) {
        // The session is given to ParameterFactory together with the GetSession action so the
        // server can identify the user.
        ParameterFactory factory = new ParameterFactory(session, "GetSession");
        Log.d(TAG, "loadUserInfo");
        Api.getApiService()
                .doPost(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson resultJson = response.body();
                            Log.d(TAG, "请求返回[用户信息] " + " " + resultJson.toJsonString(resultJson));
                            if (resultJson.isSuccess()) {
                                // The data is serialized again through Gson and then parsed by
                                // UserInfo.objectFromData.
                                UserInfo userInfo = UserInfo.objectFromData(new Gson().toJson(resultJson.getD()));
                                User.phone = userInfo.getPhone();
                                // An empty phone means the account has no phone number yet.
                                // isLogin is set, and the dialog's confirm action opens
                                // BindPhoneActivity whatever isBindPhone holds.
                                if (TextUtils.isEmpty(User.phone)) {
                                    isLogin = true;
                                    showDialog();
                                } else {
                                    User.sendRefreshUserBroadcast(mContext);
                                    finish();
                                }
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
                        Log.e(TAG, "", t);
                    }
                });
    }


    /**
     * 用微信code获取微信用户信息
     */
    private void getWxOpenid(String wxCode) {
        // Shows the loading dialog, then exchanges the WeChat code through doPostApp with type
        // WeChatAndroid. Each failure path here dismisses the dialog; on success it stays up until
        // postWxParams2 finishes.
        ParameterFactory factory = new ParameterFactory("GetWechatUser");
        factory.putParam("code", wxCode);
        factory.putParam("type", "WeChatAndroid");
        Log.d(TAG, "getWxOpenid");
        LoadingDialog.show(mContext);
        Api.getApiService().doPostApp(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            if (!response.isSuccessful()) {
                                LoadingDialog.dismiss();
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson resultJson = response.body();
                            Log.d(TAG, "请求返回openid " + " " + resultJson.toJsonString(resultJson));
                            if (resultJson.isSuccess()) {
                                // A parse failure here lands in the catch, which also dismisses
                                // the dialog.
                                WeChatUserInfo userInfo = WeChatUserInfo.objectFromData(resultJson.getDataJson());
                                doWxLoginOrWxReg(userInfo);
                            } else {
                                LoadingDialog.dismiss();
                                ToastUtils.showCenter("服务异常");
                            }
                        } catch (Exception e) {
                            LoadingDialog.dismiss();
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

    /**
     * 验证码倒计时
     */
    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            // Locks the get-code text when the timer is constructed, before start, so it stays
            // unclickable for the whole countdown until onFinish unlocks it.
            super(millisInFuture, countDownInterval);
            mTvGetcode.setFocusable(false);
            mTvGetcode.setEnabled(false);
            mTvGetcode.setClickable(false);
            mTvGetcode.setTextColor(Color.WHITE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 59500 ms shows 59s后重试.
            String time = String.valueOf(millisUntilFinished / 1000);
            mTvGetcode.setText(time + "s后重试");
            SpannableString spanString = new SpannableString(mTvGetcode.getText());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);
            // The span covers only the digits, for example the 2 characters of 59, coloring them
            // white.
            spanString.setSpan(span, 0, time.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mTvGetcode.setText(spanString);
        }

        @Override
        public void onFinish() {
            mTvGetcode.setText("重新发送");
            // Restores black text, since the constructor switched the text to white.
            mTvGetcode.setTextColor(Color.parseColor("#000000"));
            mTvGetcode.setFocusable(true);
            mTvGetcode.setEnabled(true);
            mTvGetcode.setClickable(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String content = editable.toString();
        if (!TextUtils.isEmpty(content) && content.length() >= 6) {
            mBtnLogin.setBackground(getResources().getDrawable(R.drawable.btn_selector_21));
        } else {
            mBtnLogin.setBackground(getResources().getDrawable(R.drawable.btn_selector_22));
        }
    }
}
