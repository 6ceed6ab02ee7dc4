/*
 * Shows the details of one deposit and lets the user ask for it back. The deposit ID and its state
 * come in through the launching intent, and the state sets the apply button's label and whether it
 * can be pressed. On start, an "AgentUpgradeRole" request loads the rule text and hint shown on
 * screen. Pressing the button leads to a confirmation dialog, but only when a phone is bound;
 * confirming posts an "AddApply" request, and a successful request closes the screen.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.activity.user.BindPhoneActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.ConfirmDialog;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ToastUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的保证金详情
 */
public class DepositDetailsActivity extends BaseActivity {

    private static final String TAG = "DepositDetailsActivity";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_GID = "gid";             //保证金ID
    public static final String PARAM_STATE = "state";         // 4-已退回  3-退回中  2-可申请退回

    private int type;
    private String gid;
    private int state;

    private Context mContext;
    private TextView tvRule;
    private Button btnApply;
    private TextView tvHint;

    private double deposit = 0.00;
    private int developCount = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_details);
        initial();

        tvRule = findViewById(R.id.tv_rule);
        btnApply = findViewById(R.id.btn_apply);
        tvHint = findViewById(R.id.tv_hint);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });

        // State 2 is also the default when no extra was passed, so the button stays pressable in
        // that case. Any value other than 2, 3 or 4 leaves the button's layout text and enabled
        // state untouched.
        if (state == 2) {
            btnApply.setText("申请退回保证金");
        } else if (state == 3) {
            btnApply.setText("退回中");
            btnApply.setEnabled(false);
            btnApply.setClickable(false);
        } else if (state == 4) {
            btnApply.setText("已退回保证金");
            btnApply.setEnabled(false);
            btnApply.setClickable(false);
        }

        // The loading dialog is shown before the request starts, and both callbacks in loadData
        // dismiss it, so it closes on every outcome.
        LoadingDialog.show(mContext);
        loadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for any item, so every menu selection counts as handled, not
        // only the home arrow.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Missing extras fall back to type 1, a null gid and state 2.
        type = getIntent().getIntExtra(PARAM_TYPE, 1);
        gid = getIntent().getStringExtra(PARAM_GID);
        state = getIntent().getIntExtra(PARAM_STATE, 2);

        toolbar.setTitle("保证金详情");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The rule is parsed with Html.fromHtml, so markup in it shows as styled text. The hint is set
     * as plain text.
     */
    private void refresh(String rule, int developCount, String hint, double deposit) {
        tvRule.setText(Html.fromHtml(rule));
        this.developCount = developCount;
        this.deposit = deposit;
        tvHint.setText(hint);
    }

    private void showConfirmDialog() {

        // Only a null phone counts as unbound, so an empty string goes on to the confirmation
        // dialog.
        if (User.phone == null) {
            //未绑定手机号
            ToastUtils.showCenter("请先去绑定手机号码");
            Intent intent = new Intent(mContext, BindPhoneActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
            // This screen is closed after the binding screen is started, so the user does not come
            // back to it from there.
            finish();
        } else {
            ConfirmDialog dialog = ConfirmDialog.newInstance("提示", "您确认要申请退回保证金吗？","确认");
            dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void OnConfirm() {
                    // The request is sent only after the user confirms in the dialog.
                    doApply();
                }
            });
            dialog.show(getFragmentManager(),"ConfirmDialog");
        }
    }

    private void doApply(){

        LoadingDialog.show(mContext);
        postApply();

    }

    private void loadData() {

        // The request names the "AgentUpgradeRole" action and carries the session and a fixed type
        // of 100.
        ParameterFactory factory = new ParameterFactory(User.session, "AgentUpgradeRole");
        factory.putParam("type", 100);

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // The dialog is dismissed first, so it closes whether the response is an error, a
                // failure or parses badly.
                LoadingDialog.dismiss();
                // Any exception thrown while parsing, such as a JSONException from bad data JSON,
                // lands in the catch below and shows a general toast.
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();

                    // All three checks must pass: a non-null body, isSuccess and isH. Otherwise
                    // the else branch shows a message.
                    if (resultJson != null && resultJson.isSuccess() && resultJson.isH()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        // Each missing key falls back to a default: the "暂无" rule text, 0 for
                        // developCount, an empty hint and 0.00 for deposit. The hint is read from
                        // the "developrole" key.
                        refresh(jsonObject.optString("rule", "暂无"),
                                jsonObject.optInt("developCount", 0),
                                jsonObject.optString("developrole", ""),
                                jsonObject.optDouble("deposit", 0.00));
                    } else {
                        ToastUtils.showCenter(resultJson == null ? "系统异常" : resultJson.getMsg());
                    }
                } catch (Exception e) {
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

    private void postApply(){

        ParameterFactory factory = new ParameterFactory(User.session, "AddApply");
        factory.putParam("type", 100);
        // The gid from the intent is sent unchanged, and it is null if the extra was absent.
        factory.putParam("depositGId",gid);

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();

                    if (resultJson != null && resultJson.isSuccess() && resultJson.isH()) {

                        // TextUtils.isEmpty treats both null and "" as empty, so either one shows
                        // the fixed text instead of the server message.
                        if(TextUtils.isEmpty(resultJson.getMsg())){
                            ToastUtils.showCenter("已提交申请");
                        }else {
                            ToastUtils.showCenter(resultJson.getMsg());
                        }
                        // On success the button is not updated. The screen is closed instead.
                        finish();
                    } else {
                        ToastUtils.showCenter(resultJson == null ? "系统异常" : resultJson.getMsg());
                    }
                } catch (Exception e) {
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
}
