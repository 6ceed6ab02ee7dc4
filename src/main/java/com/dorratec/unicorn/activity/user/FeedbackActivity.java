/*
 * Collects feedback text, checks it and posts it to the server, closing the screen once the server
 * accepts it. The commit button runs verifyParams, which trims the input and stores it in the
 * content field, and only then postParams, which reads that field, so the two calls must stay in
 * this order. The request carries the signed-in account, or a null account when no user is logged
 * in.
 */
package com.dorratec.unicorn.activity.user;

import android.content.Context;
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
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = "FeedbackActivity";
    EditText etContent;
    Button btnCommit;
    /**
     * Trimmed input saved by verifyParams for postParams to send.
     */
    String content;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initial();
        etContent = findViewById(R.id.et_content);
        btnCommit = findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyParams()) {
                    postParams();
                }
            }
        });
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("意见反馈");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 参数校验
     */
    private boolean verifyParams() {
        // Worked case: "  hello  " trims to five characters and fails the length rule, while six
        // to two hundred characters after trimming pass.
        content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showCenter("请输入反馈信息");
            return false;
        }

        if (content.length() < 6 || content.length() > 200) {
            ToastUtils.showCenter("文字长度：6~200字");
            return false;
        }

        return true;
    }

    private void postParams() {
        LoadingDialog.show(mContext);
        // Built from the action name alone, without a session, so feedback can be sent while
        // logged out.
        ParameterFactory factory = new ParameterFactory("IssuePush");
        factory.putParam("type", 0);
        factory.putParam("content", content);
        if (User.isLogin) {
            factory.putParam("account", User.account);
        } else {
            factory.putParam("account", null);
        }

        Api.getApiService().doPost(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // The loading dialog is dismissed first on every path, including errors.
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();

                    // A missing body makes these calls throw, and the catch turns that into the
                    // generic error toast.
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        ToastUtils.showCenter("感谢您提交的宝贵意见");
                        finish();
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
