/*
 * Lets the user enter a commission percentage for the level named in the "level" extra and send it
 * to the back office. A button click first validates the input into the percentage field, and only
 * a valid value is posted. On success a toast appears and the screen closes; otherwise the screen
 * stays open with the server's message or a network toast.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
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
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommissionSettingActivity extends BaseActivity {
    private Context mContext;
    TextView tvLevel;
    EditText etPercentage;
    Button btnConfirm;
    /**
     * Set by verifyParams and read by postParams, so validation must run before each post.
     */
    String percentage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_setting);
        initial();
        tvLevel = findViewById(R.id.tv_level);
        etPercentage =findViewById(R.id.et_percentage);
        btnConfirm = findViewById(R.id.btn_confirm);
        String level = getIntent().getStringExtra("level");
        // If the extra is missing, String.format renders it as "null".
        tvLevel.setText(String.format("%s：", level));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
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
        toolbar.setTitle("佣金设置");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private boolean verifyParams() {
        percentage = etPercentage.getText().toString().trim();

        if (!StringUtils.isNumericValid(percentage)) {

            ToastUtils.showCenter("请输入0~100的数");

            return false;
        }

        // Only the upper bound is checked here. For example, "120" passes the numeric check and is
        // rejected here, while "100" is accepted.
        if (Integer.parseInt(percentage)>100) {

            ToastUtils.showCenter("请输入0~100的数");

            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Saves the percentage for this level through the same back-office API as the list, then
     * closes the screen.
     */
    private void postParams(){
        ParameterFactory params = new ParameterFactory(User.session, "CommissionSet");
        // The level is read from the intent again, so it is the same string shown in tvLevel.
        params.putParam("level", getIntent().getStringExtra("level"));
        // The trimmed text is sent as a string, not the parsed integer.
        params.putParam("percentage", percentage);
        Api.getApiService().doPostBack(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // A missing body, for example on a non-2xx response, is reported as a network
                // error and the screen stays open.
                ResultJson result = response.body();
                if (result == null) {
                    ToastUtils.showCenter("网络异常，请重试");
                } else if (result.isSuccess()) {
                    ToastUtils.showCenter("设置成功");
                    finish();
                } else {
                    ToastUtils.showCenter(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

}
