/*
 * Runs a withdrawal of the wallet balance to the user's bound account. On creation it shows the
 * balance from User.amount, restores any send-code countdown saved by an earlier instance, and
 * calls loadData, which fills the account and name from the first entry of the "GetCard_list"
 * reply. Tapping send starts a MyCountDownTimer that locks the send button, then calls sendSMS.
 * Tapping withdraw runs verifyParams, asks for the pay password in a dialog, and then postParams
 * sends "ExtractApply"; on success a hint dialog closes the screen. The countdown's seconds and
 * stop time pass between instances through mCache under "second3" and "secondStop3".
 */
package com.dorratec.unicorn.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dorratec.unicorn.dialog.HintDialog;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.dialog.PayPasswordDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.MoneyInputFilter;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity {

    /**
     * Log tag used by the request callbacks.
     */
    private static final String TAG = "WithdrawActivity";

    /**
     * Set by initial(), so initial() must run before mCache and LoadingDialog use this field.
     */
    private Context mContext;

    private ACache mCache;
    private TextView tvHint;
    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private TextView tvAliPayAccount;
    private TextView tvRealName;
    private EditText etMoney;
    private TextView tvTotalMoney;
    private Button btnAllMoney;
    private Button btnWithdraw;
    private TextView actionRecord;

    /**
     * Filled only by loadData from the first card entry. verifyParams rejects a withdrawal while
     * this is empty, for example before that reply arrives.
     */
    private String aliPayAccount;
    /**
     * Trimmed amount text that verifyParams stores as it checks it; postParams sends it unchanged
     * as "amount".
     */
    private String money;
    /**
     * Balance as text from String.valueOf(User.amount), set once in onCreate. verifyParams parses
     * it to compare against the entered amount.
     */
    private String totalMoney = "";

    private String verifyCode;
    /**
     * Number of send taps in this instance. Each tap makes the countdown one minute longer: 60 s,
     * then 120 s, then 180 s.
     */
    private int sendCount = 0;

    /**
     * Current countdown. It is replaced on every send or restore and cancelled in onDestroy.
     */
    private MyCountDownTimer downTimer;
    /**
     * Whole seconds left at the last tick. It starts as "0" so onDestroy can parse it even if no
     * tick has happened.
     */
    private String second = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initial();

        // Needs mContext, which initial() has just set.
        mCache = ACache.get(mContext);
        tvHint = findViewById(R.id.lbl_hint_code);
        etVerifyCode = findViewById(R.id.et_verifyCode);
        sendVerifyCode = findViewById(R.id.action_send_verify_code);
        tvAliPayAccount = findViewById(R.id.tv_aliPayAccount);
        tvRealName = findViewById(R.id.tv_realName);
        etMoney = findViewById(R.id.et_money);
        tvTotalMoney = findViewById(R.id.tv_totalMoney);
        btnAllMoney = findViewById(R.id.btn_allMoney);
        btnWithdraw = findViewById(R.id.btn_withdraw);
        actionRecord = findViewById(R.id.action_record);

        InputFilter[] moneyFilters = {new MoneyInputFilter()};
        etMoney.setFilters(moneyFilters);
      
        etVerifyCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A code of four or more characters enables withdraw and shows the normal style.
                // Deleting back to three characters disables it and switches to the alternate
                // drawable.
                if (s.length() > 3) {
                    btnWithdraw.setFocusable(true);
                    btnWithdraw.setEnabled(true);
                    btnWithdraw.setClickable(true);
                    btnWithdraw.setBackgroundResource(R.drawable.btn_selector);

                } else {
                    btnWithdraw.setFocusable(false);
                    btnWithdraw.setEnabled(false);
                    btnWithdraw.setClickable(false);
                    btnWithdraw.setBackgroundResource(R.drawable.btn_selector_11);

                }
            }
        });

        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If User.phone fails the check, only a toast appears: no timer starts and no SMS
                // request is sent.
                if (StringUtils.isMobilePhoneValid(User.phone))
                {
                    // The timer starts before sendSMS, so the send button stays locked for the
                    // whole countdown even if the request fails.
                    sendCount = sendCount + 1;
                    downTimer = new MyCountDownTimer(sendCount * 60000, 1000);
                    downTimer.start();

                    sendSMS();

                }else {

                    ToastUtils.showCenter("手机号码不正确");
                }

            }
        });

        btnAllMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the amount field with the whole balance, using the default string form of
                // User.amount rather than the two-decimal label.
                etMoney.setText(String.format("%s",User.amount));
            }
        });

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // postParams reads money and verifyCode, which verifyParams stores as it
                    // checks them, and the pay password that the dialog asks for. Keep this order.
                    if (verifyParams()) {

                        showInputPayPwdDialog();
                    }
            }
        });

        actionRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawActivity.this, WithdrawRecordActivity.class));
            }
        });

        // Captured once, so a later change to User.amount is not seen by verifyParams on this
        // screen.
        totalMoney = String.valueOf( User.amount );
        // "%2.2f" always gives two decimals, for example 5 becomes "5.00" and 123.456 becomes
        // "123.46".
        tvTotalMoney.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%2.2f", User.amount));
        tvHint.setText(String.format("短信验证码接收手机号：%s", StringUtils.hideMobilePhone4(User.phone)));


        // A value here means an earlier instance saved a countdown of at least 20 s in onDestroy.
        String savedSecond = mCache.getAsString("second3");

        if(savedSecond != null){
            //开始时间
            String savedStop = mCache.getAsString("secondStop3");
            long stopTime = Long.parseLong(savedStop);

            //计算当前时间离开始时间过去了多久，然后用保存的剩余秒数减去它
            long currentTime = System.currentTimeMillis(); //当前时间
            // Elapsed whole seconds since the stop time, truncated by integer division. For
            // example, a save of "45" made 12,500 ms ago gives leaveSecond 12, secondLeft 33 and
            // millisLeft 33000.
            int leaveSecond = Integer.parseInt(String.valueOf((currentTime-stopTime) / 1000) );//距离上次点下获取验证码时间过去多少秒
            int secondLeft = Integer.parseInt(savedSecond)-leaveSecond;
            int millisLeft = 1000*secondLeft;

            //定时器
            downTimer = new MyCountDownTimer(millisLeft, 1000);
            downTimer.start();
        }

        // Dismissed in both of loadData's callbacks.
        LoadingDialog.show( mContext );
        loadData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when nothing was sent and nothing was restored.
        if (downTimer != null){

            downTimer.cancel();

            //剩余秒数不少于20秒时保存倒计时，下次进入时恢复
            if(Integer.parseInt(second)>=20){
                mCache.put("second3", second,Integer.parseInt(second));
                // Wall-clock stop time, which onCreate subtracts from the current time. Both
                // entries get the same remaining-seconds value as their third argument.
                mCache.put("secondStop3", String.valueOf( System.currentTimeMillis() ),Integer.parseInt(second));

            }
        }
    }

    /**
     * Sets mContext and the titled toolbar. The up arrow it enables is handled in
     * onOptionsItemSelected.
     */
    private void initial() {
        mContext = WithdrawActivity.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("提现");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Checks run in a fixed order: account, amount format, amount above zero, amount not above
     * balance, then code. The first failure shows its own toast and returns false. For example,
     * with a balance of "100.0", an entry of "100.50" is rejected by the balance check.
     */
    private boolean verifyParams() {

        if (TextUtils.isEmpty(aliPayAccount)) {
            ToastUtils.showCenter("提现账号不能为空");
            return false;
        }

        money = etMoney.getText().toString().trim();
        if (!StringUtils.isMoneyValid(money)) {
            ToastUtils.showCenter("请输入提现金额");
            return false;
        }

        if (Double.parseDouble(money) <= 0) {
            ToastUtils.showCenter("提现金额必须大于零");
            return false;
        }

        if (Double.parseDouble(money) > Double.parseDouble(totalMoney)) {
            ToastUtils.showCenter("提现金额不能大于余额：" + totalMoney);
            return false;
        }

        verifyCode = etVerifyCode.getText().toString().trim();
        if (!StringUtils.isVerifyCodeValid(verifyCode)) {
            ToastUtils.showCenter("请输入验证码");
            return false;
        }

        return true;
    }
  
    /**
     * Set by the dialog listener just before postParams reads it.
     */
    private String payPassword;

    /**
     * postParams runs only when the dialog reports a finished password, so cancelling the dialog
     * sends nothing.
     */
    private void showInputPayPwdDialog() {
        PayPasswordDialog dialog = PayPasswordDialog.newInstance();
        dialog.setOnInputFinishListener(new PayPasswordDialog.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                payPassword = password;
                postParams();
            }
        });
        dialog.show(getFragmentManager(), "PayPasswordDialog");
    }

    /**
     * Confirming the success dialog finishes the activity and returns to the previous screen.
     */
    private void showHintDialog() {
        HintDialog hintDialog = HintDialog.newInstance(
                "提现申请成功", "申请已提交，提现金额将在一个工作日内到账，感谢您使用一分爱","关闭");
        hintDialog.setOnClickListener(new HintDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
              
                finish();
            }
        });
        hintDialog.show(getFragmentManager(), "ConfirmDialog");
    }

    /**
     * Asks for the card list with "type" 2 and uses only its first entry. An empty list or an
     * unsuccessful result disables withdraw and shows a toast instead.
     */
    private void loadData() {
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "GetCard_list");
        parameterFactory.putParam("type", 2);
        Call<ResultJson> call = Api.getApiService().doPostCollect(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Dismissed before any branch, so the loading dialog also closes on HTTP errors
                // and exceptions.
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }

                    ResultJson result = response.body();

                    Log.d(TAG, "请求返回  " + result.toJsonString(result));
                    if (result.isSuccess()) {
                        String data = result.getDataJson();

                        // The data must be a JSON array; any parse failure reaches the catch block
                        // and shows the generic error toast.
                        JSONArray jsonArray = new JSONArray(data);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            aliPayAccount = jsonObject.optString("card");
                            tvAliPayAccount.setText(aliPayAccount);
                            tvRealName.setText(jsonObject.optString("name"));
                        } else {

                            btnWithdraw.setEnabled(false);
                            btnWithdraw.setClickable(false);
                            ToastUtils.showCenter("请先去绑定支付宝");
                        }
                    } else {

                        btnWithdraw.setEnabled(false);
                        btnWithdraw.setClickable(false);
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
     * The constructor itself greys out and disables the send button, so creating a timer locks it
     * before start() is called. onTick updates the label and the shared second field, and onFinish
     * restores the button.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            sendVerifyCode.setFocusable(false);
            sendVerifyCode.setEnabled(false);
            sendVerifyCode.setClickable(false);
            sendVerifyCode.setTextColor(Color.GRAY);
            sendVerifyCode.setBackgroundResource(R.drawable.btn_dis_bg);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Truncates, so 59,980 ms shows "59s", and the last ticks show small values that stay
            // below the save threshold.
            second = String.valueOf( millisUntilFinished/1000 );
            sendVerifyCode.setText(second + "s");
            sendVerifyCode.setTextColor(Color.GRAY);
        }

        @Override
        public void onFinish() {

            sendVerifyCode.setText("重新发送");
            sendVerifyCode.setTextColor(Color.WHITE);
            sendVerifyCode.setFocusable(true);
            sendVerifyCode.setEnabled(true);
            sendVerifyCode.setClickable(true);
            sendVerifyCode.setBackgroundResource(R.drawable.btn_selector);
        }

    }

    /**
     * Sends only the session and method name. Success needs no action because the countdown is
     * already running; failure shows the server message or a fallback.
     */
    private void sendSMS() {
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "WithdrawSMSSend");
        Call<ResultJson> call = Api.getApiService().doPost(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
              
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson result = response.body();
                    if (result != null && result.isSuccess()) {

                    } else {
                        // A missing body uses the fixed fallback text instead of calling getMsg.
                        String msg = result == null ? "系统异常" : result.getMsg();
                        ToastUtils.showCenter(msg);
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
     * Shows a loading dialog that both callbacks dismiss. It sends the account, amount and code
     * stored by verifyParams together with the dialog's password.
     */
    private void postParams() {
        LoadingDialog.show( mContext );
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "ExtractApply");
        parameterFactory.putParam("card", aliPayAccount);
        parameterFactory.putParam("amount", money);
        parameterFactory.putParam("code", verifyCode);
        parameterFactory.putParam("payPassword", payPassword);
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

                    ResultJson result = response.body();

                    if (result != null && result.isSuccess()) {

                        // Only a successful result opens the hint dialog that closes the screen;
                        // other results leave the form as it was.
                        showHintDialog();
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
     * The toolbar up arrow finishes the activity; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
