/*
 * Screen where the user registers an Alipay account for withdrawals, unregisters it, and requests
 * the SMS code that registration needs. Three form fields are validated into the realName,
 * aliPayAccount and verifyCode fields, which bindAliPay then sends. loadData asks the server for
 * the current account and either shows it in aliPayLayout or hides that layout; tapping the layout
 * opens a sheet that calls unbindAliPay. Both bind and unbind call loadData again when they
 * succeed. A countdown timer locks the send-code button, and onDestroy caches the seconds left so
 * that onCreate can restart the countdown when the screen is reopened.
 */
package com.dorratec.unicorn.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.activity.user.BindPhoneActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;
import com.baoyz.actionsheet.ActionSheet;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 绑定支付宝界面
 */
public class BindAlipayActivity extends BaseActivity {

    private static final String TAG = "BindAlipayActivity";

    private Context mContext;

    private RelativeLayout aliPayLayout;

    private TextView tvAliPayAccount;
    private TextView tvNickName;
    private EditText etAliPayAccount;
    private EditText etRealName;
    private EditText etVerifyCode;
    private TextView sendVerifyCode;
    private TextView tvHint;
    private TextView tvPhone;
    private Button btnConfirm;

    /**
     * Filled by verifyNameAndAccount or verifyParams from the trimmed inputs. bindAliPay reads
     * them, so they must be validated first.
     */
    private String realName;
    private String aliPayAccount;
    private String verifyCode;
    /**
     * Account string of the bound card, set by loadData from the first list entry. unbindAliPay
     * sends it to identify the card to delete.
     */
    private String mCard;

    private ACache mCache;
    /**
     * Number of SMS requests made while this screen is open. Each request lengthens the next
     * lockout by one minute.
     */
    private int sendCount = 0;
    /**
     * Whole seconds left on the running countdown, written by each onTick. It stays "0" until a
     * timer has ticked, and onDestroy parses it.
     */
    private String second = "0";
    private MyCountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);

        // Must run before ACache.get, because initial sets mContext.
        initial();
        mCache = ACache.get(mContext);

        aliPayLayout = findViewById(R.id.alipayLayout);
        tvAliPayAccount = findViewById(R.id.tv_alipay);
        tvNickName = findViewById(R.id.tv_nickName);
        etRealName = findViewById(R.id.et_realName);
        etAliPayAccount = findViewById(R.id.et_alipay_account);
        etVerifyCode = findViewById(R.id.et_verifyCode);
        sendVerifyCode = findViewById(R.id.action_send_verify_code);
        tvHint = findViewById(R.id.lbl_hint_code);
        tvPhone = findViewById(R.id.lbl_hint_phone);
        btnConfirm = findViewById(R.id.btn_confirm);

        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code goes to the bound phone number, so without one the user is sent to bind
                // a phone first and no timer starts.
                if (TextUtils.isEmpty(User.phone)) {
                    ToastUtils.showCenter("请先去绑定手机号码");
                    startActivity(new Intent(mContext, BindPhoneActivity.class));
                    return;
                }
                if (verifyNameAndAccount()) {
                    // The lockout grows with each send: the first send locks the button for 60000
                    // ms, the second for 120000 ms and the third for 180000 ms. The timer starts
                    // before the request is made, so the button stays locked even if sending
                    // fails.
                    sendCount++;
                    downTimer = new MyCountDownTimer(sendCount*60*1000, 1000);
                    downTimer.start();

                    sendSMS();
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 支付宝是否绑定的判断逻辑在 loadData() 方法中处理
                if (verifyParams()) {
                    // The dialog is dismissed inside both bindAliPay callbacks.
                    LoadingDialog.show(mContext);
                    bindAliPay();
                }
            }
        });

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BindPhoneActivity receives action_bind_phone when no phone is set and
                // action_change_phone otherwise.
                Intent intent = new Intent(mContext, BindPhoneActivity.class);
                if (TextUtils.isEmpty(User.phone)) {
                    intent.putExtra("action_type", "action_bind_phone");
                } else {
                    intent.putExtra("action_type", "action_change_phone");
                }
                startActivity(intent);
            }
        });

        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSheet();
            }
        });

        tvHint.setText("短信验证码接收手机号：");
        // Shows the bound phone number that receives the code.
        tvPhone.setText(StringUtils.hideMobilePhone4(User.phone));
        // Seconds left when the page was last closed. The field second is only set again by the
        // restored timer's onTick.
        String savedSecond = mCache.getAsString("second2");
        // Restarts a countdown left over from the last visit. The time the screen was closed is
        // read from a second cache entry. For example, if 45 seconds were saved and the screen
        // reopens 10 seconds later, the elapsed time is 10 and the new timer runs for (45 - 10) *
        // 1000 = 35000 ms.
        if(savedSecond != null){
            long stopTime = Long.parseLong(mCache.getAsString("secondStop2")); // 上次停止倒计时的时间
            long currentTime = System.currentTimeMillis(); // 当前时间
            long rangeTime = (currentTime - stopTime) / 1000;
            int leaveSecond = Integer.parseInt(String.valueOf(rangeTime));
            int sec = Integer.parseInt(savedSecond);
            int millis = (sec - leaveSecond) * 1000;
            downTimer = new MyCountDownTimer(millis, 1000);
            downTimer.start();
        }

        // The first load decides whether the bound-account row is shown. loadData dismisses this
        // dialog in both of its callbacks.
        LoadingDialog.show(mContext);
        loadData();
    }


    /**
     * Sets mContext, titles the toolbar and turns on the up arrow, which onOptionsItemSelected
     * handles.
     */
    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("登记支付宝");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 显示解除绑定窗口
     */
    private void showSheet() {

        // A one-option sheet. Choosing "解绑支付宝账号" starts the unbind request behind the loading
        // dialog, and cancelling does nothing.
        ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("解绑支付宝账号")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        LoadingDialog.show(mContext);
                        unbindAliPay();
                    }
                }).show();
        // Runs after the sheet has been built and shown.
        setTheme(R.style.ActionSheetStyleiOS7);
    }

    /**
     * 绑定支付宝时的参数校验
     */
    private boolean verifyParams() {
        // Checks run in order and stop at the first failure: name, then account, then code. Each
        // failure shows its own toast.
        realName = etRealName.getText().toString().trim();
        if (!StringUtils.isChineseValid(realName)) {
            ToastUtils.showCenter("请输入真实姓名");
            return false;
        }
        aliPayAccount = etAliPayAccount.getText().toString().trim();
        if (!StringUtils.isAliPayAccountValid(aliPayAccount)) {
            ToastUtils.showCenter("请输入支付宝账户");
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
     * Runs the same name and account checks as verifyParams without the code check, because the
     * code has not been sent yet when this is used.
     */
    private boolean verifyNameAndAccount() {
        realName = etRealName.getText().toString().trim();
        if (!StringUtils.isChineseValid(realName)) {
            ToastUtils.showCenter("请输入真实姓名");
            return false;
        }
        aliPayAccount = etAliPayAccount.getText().toString().trim();
        if (!StringUtils.isAliPayAccountValid(aliPayAccount)) {
            ToastUtils.showCenter("请输入支付宝账户");
            return false;
        }
        return true;
    }

    /**
     * 发送短信API
     */
    private void sendSMS() {
        // Sends only the session and action name. No phone number or account goes with it.
        ParameterFactory factory = new ParameterFactory(User.session, "SetAliPayAccountSMSSend");
        Api.getApiService().doPostCollect(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        try {
                            if (response.isSuccessful()) {
                                ResultJson resultJson = response.body();
                                // A null body or a failure result both end here. A null body shows
                                // a generic system error instead of the server message.
                                if (resultJson != null && resultJson.isSuccess()) {

                                    if (TextUtils.isEmpty(resultJson.getMsg())) {
                                        ToastUtils.showCenter("短信已发送成功");
                                    } else {
                                        ToastUtils.showCenter(resultJson.getMsg());
                                    }

                                } else {
                                    ToastUtils.showCenter((resultJson == null) ? "系统异常" : resultJson.getMsg());
                                }
                            } else {
                                ToastUtils.showCenter("网络异常，请重试");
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
     * 绑定支付宝API
     */
    private void bindAliPay() {
        // The request sends the name, account and SMS code gathered by verifyParams. Type "2" is
        // the same value loadData asks for, so the new card shows up in the next load.
        ParameterFactory factory = new ParameterFactory(User.session, "AddCard");
        factory.putParam("name", realName);
        factory.putParam("card", aliPayAccount);
        factory.putParam("type", "2");
        factory.putParam("code", verifyCode);
        Api.getApiService().doPostCollect(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                        // Dismissed before the body is parsed, so the dialog closes on every
                        // outcome, including exceptions.
                        LoadingDialog.dismiss();

                        try {
                            if (response.isSuccessful()) {
                                ResultJson resultJson = response.body();
                                Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                                // On success the list is reloaded to show the new account and
                                // clear the form. loadData's own dismiss call then acts on a
                                // dialog that is already closed.
                                if (resultJson.isSuccess()) {
                                    // 重新加载数据
                                    loadData();

                                    if (TextUtils.isEmpty(resultJson.getMsg())) {
                                        ToastUtils.showCenter("支付宝设置成功");
                                    } else {
                                        ToastUtils.showCenter(resultJson.getMsg());
                                    }
                                } else {
                                    ToastUtils.showCenter(resultJson.getMsg());
                                }
                            } else {
                                ToastUtils.showCenter("网络异常，请重试");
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
     * 解绑支付宝API
     */
    private void unbindAliPay() {
        // Identifies the card with the mCard value from the last successful loadData that found an
        // account.
        ParameterFactory factory = new ParameterFactory(User.session, "Delcard");
        factory.putParam("card", mCard);
        Api.getApiService().doPostCollect(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                        LoadingDialog.dismiss();

                        try {
                            if (response.isSuccessful()) {
                                ResultJson resultJson = response.body();
                                Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                                if (resultJson.isSuccess()) {
                                    // 重新加载数据
                                    loadData();

                                    if (TextUtils.isEmpty(resultJson.getMsg())) {
                                        ToastUtils.showCenter("支付宝解绑成功");
                                    } else {
                                        ToastUtils.showCenter(resultJson.getMsg());
                                    }
                                } else {
                                    ToastUtils.showCenter(resultJson.getMsg());
                                }
                            } else {
                                ToastUtils.showCenter("网络异常，请重试");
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
     * 请求界面数据API，返回是否已经绑定支付宝
     */
    private void loadData() {
        // Asks for type-2 cards. Only the first entry of the returned array is used.
        ParameterFactory factory = new ParameterFactory(User.session, "GetCard_list");
        factory.putParam("type", 2);
        Api.getApiService().doPostCollect(factory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                        LoadingDialog.dismiss();

                        try {
                            if (response.isSuccessful()) {
                                ResultJson resultJson = response.body();
                                Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                                if (resultJson.isSuccess()) {
                                    // 判断用户是否绑定支付宝
                                    JSONArray jsonArray = new JSONArray(resultJson.getDataJson());
                                    // A non-empty list means an account is bound. An empty list
                                    // hides the row but leaves mCard as it was.
                                    if (jsonArray.length() > 0) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        aliPayLayout.setVisibility(View.VISIBLE);
                                        mCard = jsonObject.optString("card");
                                        // Long accounts are cut to 11 characters plus "...". For
                                        // example, a 15-character address shows its first 11
                                        // characters followed by "...". Accounts of 11 characters
                                        // or fewer are shown in full.
                                        if (mCard.length() > 11) {
                                            tvAliPayAccount.setText(mCard.substring(0, 11) + "...");
                                        } else {
                                            tvAliPayAccount.setText(mCard);
                                        }
                                        tvNickName.setText(jsonObject.optString("name"));
                                        // The form is cleared only after an account has been
                                        // found.
                                        etAliPayAccount.setText("");
                                        etRealName.setText("");
                                        etVerifyCode.setText("");
                                    } else {
                                        // With nothing bound, the row that opens the unbind sheet
                                        // is hidden.
                                        aliPayLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    ToastUtils.showCenter(resultJson.getMsg());
                                }
                            } else {
                                ToastUtils.showCenter("网络异常，请重试");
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

    // 点击返回按钮做的操作
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The toolbar up arrow closes the screen. Every other item goes to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a timer created in this visit, or one restored on entry, has anything to save.
        if(downTimer != null){
            downTimer.cancel();

            // Countdowns with fewer than 20 seconds left are not saved. For example, with 12
            // seconds left, reopening the screen finds no cache entry and the button is enabled at
            // once.
            if(Integer.parseInt(second) >= 20) {
                // Both entries pass the remaining count as their third argument. onCreate reads
                // "second2" to decide whether to restore, and reads "secondStop2" to work out the
                // elapsed time.
                mCache.put("second2", second, Integer.parseInt(second)); // 保存时间到缓存
                mCache.put("secondStop2", String.valueOf(System.currentTimeMillis()), Integer.parseInt(second)); // 保存时间到缓存
            }

        }
    }

    /**
     * Countdown that locks the send-code button for its lifetime. The button is locked when the
     * timer is constructed, not when it starts.
     */
    class MyCountDownTimer extends CountDownTimer {

        /**
         * Disables and greys the button as soon as a timer is created, before start is called.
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
            // Keeps the shared second field current so that onDestroy can save it. For example,
            // 45900 ms left gives "45".
            second = String.valueOf(millisUntilFinished / 1000);
            sendVerifyCode.setText(second + "秒后可重新发送");
			/*
			 * #ff0000 字体颜色
			 * 0 让SPAN 的起始游标
			 * second.length()表示要变色的字符串长度
			 * SPAN_INCLUSIVE_EXCLUSIVE 表示包括前面、不包括后面
			 */
            SpannableString spannable = new SpannableString(sendVerifyCode.getText());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // Colours only the leading digits red. With "45秒后可重新发送", second.length() is 2, so
            // characters 0 and 1 are coloured.
            spannable.setSpan(span, 0, second.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            sendVerifyCode.setText(spannable);
        }

        @Override
        public void onFinish() {
            // Unlocks the button and sets its label and colour back, ready for another request.
            sendVerifyCode.setText("重新发送");
            sendVerifyCode.setTextColor(Color.parseColor("#FF4081"));
            sendVerifyCode.setFocusable(true);
            sendVerifyCode.setEnabled(true);
            sendVerifyCode.setClickable(true);
        }
    }
}
