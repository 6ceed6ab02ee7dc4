/*
 * Links a WeChat authorization to a phone number. The WeChat profile arrives as the Serializable
 * "bean" extra, and the user types an 11-character number and an optional invite code. postParams
 * sends both together with the profile in an OAuthSMSSend request; if the extra is missing, the
 * screen toasts and finishes during onCreate. verifyParams stores the trimmed inputs into fields
 * that postParams then reads, so the confirm button runs them in that order. A successful reply
 * opens RegisterTwoByWeChatActivity with the WeChat openid and closes this screen.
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

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.model.WeChatUserInfo;
import com.dorratec.unicorn.tool.ToastUtils;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterByWeChatActivity extends BaseActivity {

    private Context mContext;
    private EditText etUserName;
    private EditText etInviteCode;
    private Button btnConfirm;

    private String userName;
    private String inviteCode;

    private static final String TAG = "RegisterActivity";

    /**
     * Set from the intent in onCreate; postParams and the success callback read it, so it must be
     * non-null when confirm is pressed.
     */
    private WeChatUserInfo bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_wechat);

        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("绑定手机");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etUserName = findViewById(R.id.et_userName);
        etInviteCode = findViewById(R.id.et_inviteCode);
        btnConfirm = findViewById(R.id.btn_confirm);


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (verifyParams()) {
                    postParams();
                }
            }
        });

        // A missing extra leaves no profile to register with, so the screen closes after a toast.
        final Serializable object = getIntent().getSerializableExtra("bean");

        if (object != null) {
            bean = (WeChatUserInfo) object;
        } else {
            ToastUtils.showCenter("操作失败，请重新授权");
            finish();
        }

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

        userName = etUserName.getText().toString().trim();


        // Only emptiness and a length of exactly 11 are checked here; unlike RegisterActivity
        // there is no numeric check, so "1380013800a" passes.
        if (TextUtils.isEmpty(userName) || userName.length() != 11) {
            ToastUtils.showCenter("手机号码不正确！");
            return false;
        }

        inviteCode = etInviteCode.getText().toString().trim();
        // An empty invite code becomes null instead of "".
        if (TextUtils.isEmpty(inviteCode)) {
            inviteCode = null;
        }

        return true;
    }


    private void postParams() {

        final ParameterFactory parameterFactory = new ParameterFactory("OAuthSMSSend");

        parameterFactory.putParam("invitation", inviteCode);
        // Profile fields are copied from bean as they are; "type" is the fixed string
        // "WeChatAndroid", unlike the integer 0 used by the SMS registration requests.
        parameterFactory.putParam("nick", bean.getNickName());
        parameterFactory.putParam("sex", bean.getSex());
        parameterFactory.putParam("photo", bean.getHeadImgUrl());
        parameterFactory.putParam("unionid", bean.getUnionid());
        parameterFactory.putParam("type", "WeChatAndroid");

        parameterFactory.putParam("account", userName);
        // The openid is both sent to the server here and forwarded to the next screen on success.
        parameterFactory.putParam("openid", bean.getOpenId());

        LoadingDialog.show(mContext);

        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue
                (new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                        // Dismissed first so every response path closes the dialog.
                        LoadingDialog.dismiss();

                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }

                            ResultJson resultJson = response.body();

                            Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                            if (resultJson.isSuccess()) {

                                final Intent intent = new Intent(mContext, RegisterTwoByWeChatActivity.class);
                                // Only the openid is forwarded, not the phone number.
                                intent.putExtra("openid", bean.getOpenId());
                                startActivity(intent);

                                finish();
                            } else {
                                ToastUtils.showCenter(resultJson.getMsg());
                            }

                        } catch (Exception e) {
                            // A null body or any other exception while handling the reply lands
                            // here and is shown like a network error.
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
