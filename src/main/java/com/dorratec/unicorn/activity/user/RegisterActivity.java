/*
 * Collects a phone number, a password, its confirmation and an optional invite code, checks them
 * locally, then posts a RegisterSMSSend request. The confirm button runs verifyParams, which also
 * copies the trimmed inputs into fields. Only when it passes does it call postParams, which reads
 * those fields, so the two must run in that order. On a successful reply the number goes to
 * RegisterTwoActivity under the "account" extra and this screen finishes; failures only show a
 * toast. The login link and the up arrow both just finish the screen.
 */
package com.dorratec.unicorn.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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

public class RegisterActivity extends BaseActivity {

    private Context mContext;
    private EditText etUserName;
    private EditText etUserPwd;
    private EditText etConfirmPwd;
    private EditText etInviteCode;
    private Button btnConfirm;
    private TextView actionLogin;

    /**
     * Filled by verifyParams and read by postParams and the success callback; valid only after a
     * passing check.
     */
    private String userName;
    private String userPwd;
    private String confirmPwd;
    private String inviteCode;

    private static final String TAG = "RegisterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("注册");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etUserName = findViewById(R.id.et_userName);
        etUserPwd = findViewById(R.id.et_userPassword);
        etConfirmPwd = findViewById(R.id.et_userConfirmPassword);
        etInviteCode = findViewById(R.id.et_inviteCode);
        btnConfirm = findViewById(R.id.btn_confirm);
        actionLogin = findViewById(R.id.action_login);


        // postParams runs only if every check passes, so an invalid form never reaches the
        // network.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(verifyParams()){
                    postParams();
                }
            }
        });

        // The login link just closes this screen, the same as the up arrow.
        actionLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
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


    private boolean verifyParams() {

        // Trimmed before checking, so surrounding spaces neither fail the check nor reach the
        // server.
        userName = etUserName.getText().toString().trim();

        // Needs both the StringUtils numeric check and exactly 11 characters; e.g. the 10-digit
        // "1380013800" is rejected by length alone.
        if (!StringUtils.isNumericValid(userName) || userName.length() != 11) {
            ToastUtils.showCenter("手机号码不正确");
            return false;
        }

        userPwd = etUserPwd.getText().toString().trim();
        if (!StringUtils.isLoginPwdValid(userPwd)) {
            ToastUtils.showCenter("请输入6位至12位长度的密码");
            return false;
        }

        // Compared after trimming both, so "abc123 " and "abc123" count as equal.
        confirmPwd = etConfirmPwd.getText().toString().trim();
        if (!userPwd.equals(confirmPwd)) {
            ToastUtils.showCenter("两次输入的密码不一样");
            return false;
        }

        inviteCode = etInviteCode.getText().toString().trim();
        // An empty invite code becomes null rather than "", so an omitted code is passed to
        // putParam as null.
        if(TextUtils.isEmpty(inviteCode)){
            inviteCode = null;
        }

        return true;
    }


    private void postParams() {

        ParameterFactory parameterFactory = new ParameterFactory("RegisterSMSSend");

        // "data" is always sent as an empty string and "type" as the integer 0 for this request.
        parameterFactory.putParam("data", "");

        parameterFactory.putParam("invitation", inviteCode);
        parameterFactory.putParam("account", userName);
        parameterFactory.putParam("password", userPwd);
        parameterFactory.putParam("type", 0);

        // The dialog is dismissed first in both onResponse and onFailure, so every outcome closes
        // it.
        LoadingDialog.show(mContext);

        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue
                (new Callback<ResultJson>() {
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
                                // userName still holds the checked number here;
                                // RegisterTwoActivity reads it under the same "account" key as its
                                // PARAM_ACCOUNT.
                                final Intent intent = new Intent(mContext, RegisterTwoActivity.class);
                                intent.putExtra("account", userName);
                                startActivity(intent);

                                // Finishing removes the form, so leaving the next screen does not
                                // return to it.
                                finish();
                            } else {
                                ToastUtils.showCenter(resultJson.getMsg());
                            }

                        } catch (Exception e) {
                            // Reached on a null body or anything else thrown while handling the
                            // reply, and reported with the same toast as a network error.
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
}
