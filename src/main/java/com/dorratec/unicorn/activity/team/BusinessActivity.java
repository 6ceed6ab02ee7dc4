/*
 * Shows the signed-in user's profile header and up to four application buttons whose labels, tags
 * and enabled state come from the "BusinessList" server call. onCreate fills the header from the
 * static User fields and opens a loading dialog. onResume posts the request, and its callbacks
 * dismiss that dialog and pass the JSON array to refreshButton. Each button's tag holds the
 * server's integer type, which onClick reads. Type 4 fetches the applicant's station through
 * BusinessMemberClient and opens ApplyCSActivity with it; any other type opens UpgradeRuleActivity
 * with the type as an extra.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.httpclient.BusinessMemberClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.ServiceStationBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 招商中心主页
 */

public class BusinessActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BusinessActivity";
    /**
     * Assigned in initial() and used for Glide, the loading dialog and the UpgradeRuleActivity
     * intent.
     */
    private Context mContext;
    private Button btnApply1;
    private Button btnApply2;
    private Button btnApply3;
    private Button btnApply4;
    private TextView tvHint;

    /**
     * Holds the station most recently returned by loadStationData; it is also sent as the
     * "station" extra to ApplyCSActivity.
     */
    private ServiceStationBean station;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        // Must run before the Glide and LoadingDialog calls below, because it assigns mContext,
        // which both of them use.
        initial();

        ImageView userIcon = findViewById(R.id.user_icon);
        TextView tvNick = findViewById(R.id.tv_nick);
        TextView tvGrade = findViewById(R.id.tv_grade);
        btnApply1 = findViewById(R.id.btn_apply_1);
        btnApply2 = findViewById(R.id.btn_apply_2);
        btnApply3 = findViewById(R.id.btn_apply_3);
        btnApply4 = findViewById(R.id.btn_apply_4);
        tvHint = findViewById(R.id.tv_hint);

        btnApply1.setOnClickListener(this);
        btnApply2.setOnClickListener(this);
        btnApply3.setOnClickListener(this);
        btnApply4.setOnClickListener(this);

        tvNick.setText(User.nickName);
        tvGrade.setText(String.format("会员等级：%s", User.level));
        // 加载头像
        GlideApp.with(mContext).load(User.userIcon)
                .error(R.mipmap.ic_user_default)
                .placeholder(R.mipmap.ic_user_default)
                .into(userIcon);
        // The first loadData call, made from onResume right after onCreate, dismisses this dialog
        // in either of its callbacks.
        LoadingDialog.show(mContext);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The request is sent again on every resume, so returning from ApplyCSActivity or
        // UpgradeRuleActivity fetches fresh button states.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so items other than home are consumed without any action.
        return true;
    }

    private void initial() {
        this.mContext = BusinessActivity.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("招商");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Array index i drives button i+1, and entries past the fourth are ignored. All four buttons
     * are hidden first, so a shorter array leaves the rest hidden; for example, two entries show
     * buttons 1 and 2 and hide 3 and 4. An active entry gets an enabled button with its slot's
     * background, and an inactive one gets a disabled button with btn_selector_11. An exception
     * partway through stops the loop, and the buttons already set keep their state.
     */
    private void refreshButton(JSONArray array) {
        btnApply1.setVisibility(View.GONE);
        btnApply2.setVisibility(View.GONE);
        btnApply3.setVisibility(View.GONE);
        btnApply4.setVisibility(View.GONE);
        try {
            for (int i = 0; i < array.length(); i++) {
                if (i == 0) {
                    btnApply1.setVisibility(View.VISIBLE);
                    btnApply1.setText(array.getJSONObject(i).getString("name"));
                    btnApply1.setTag(array.getJSONObject(i).getInt("type"));
                    if (array.getJSONObject(i).getBoolean("isactive")) {
                        btnApply1.setFocusable(true);
                        btnApply1.setEnabled(true);
                        btnApply1.setBackgroundResource(R.drawable.btn_selector_7);
                    } else {
                        btnApply1.setFocusable(false);
                        btnApply1.setEnabled(false);
                        btnApply1.setBackgroundResource(R.drawable.btn_selector_11);
                    }
                } else if (i == 1) {
                    btnApply2.setVisibility(View.VISIBLE);
                    btnApply2.setText(array.getJSONObject(i).getString("name"));
                    btnApply2.setTag(array.getJSONObject(i).getInt("type"));
                    if (array.getJSONObject(i).getBoolean("isactive")) {
                        btnApply2.setFocusable(true);
                        btnApply2.setEnabled(true);
                        btnApply2.setBackgroundResource(R.drawable.btn_selector_8);
                    } else {
                        btnApply2.setFocusable(false);
                        btnApply2.setEnabled(false);
                        btnApply2.setBackgroundResource(R.drawable.btn_selector_11);
                    }
                } else if (i == 2) {
                    btnApply3.setVisibility(View.VISIBLE);
                    btnApply3.setText(array.getJSONObject(i).getString("name"));
                    btnApply3.setTag(array.getJSONObject(i).getInt("type"));
                    if (array.getJSONObject(i).getBoolean("isactive")) {
                        btnApply3.setFocusable(true);
                        btnApply3.setEnabled(true);
                        btnApply3.setBackgroundResource(R.drawable.btn_selector_8);
                    } else {
                        btnApply3.setFocusable(false);
                        btnApply3.setEnabled(false);
                        btnApply3.setBackgroundResource(R.drawable.btn_selector_11);
                    }
                } else if (i == 3) {
                    btnApply4.setVisibility(View.VISIBLE);
                    btnApply4.setText(array.getJSONObject(i).getString("name"));
                    btnApply4.setTag(array.getJSONObject(i).getInt("type"));
                    if (array.getJSONObject(i).getBoolean("isactive")) {
                        btnApply4.setFocusable(true);
                        btnApply4.setEnabled(true);
                        btnApply4.setBackgroundResource(R.drawable.btn_selector);
                        // Only the fourth entry controls tvHint. Active clears it, and inactive
                        // shows the under-review notice.
                        tvHint.setText("");
                    } else {
                        btnApply4.setFocusable(false);
                        btnApply4.setEnabled(false);
                        btnApply4.setBackgroundResource(R.drawable.btn_selector_11);
                        tvHint.setText("您提交的代理申请正在审核中...");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // 加载服务商
    private void loadStationData() {
        // onSuccess ignores a null result, so nothing opens. Otherwise it casts the result to
        // ServiceStationBean and forwards it. onFailure casts the object to String and passes it
        // with the code to showReasonError.
        BusinessMemberClient.getAppllyStationInfo(new DataResultCient() {
            @Override
            public void onSuccess(Object obj, List<Object> list, int code) {
                if (obj == null) return;

                station = (ServiceStationBean) obj;
                Intent intent = new Intent(BusinessActivity.this, ApplyCSActivity.class);
                intent.putExtra("station",station);
                startActivity(intent);
            }

            @Override
            public void onFailure(Object obj, int code) {
                showReasonError((String) obj, code);
            }

            @Override
            public <T> void onSuccessByT(Object obj, List<T> list, int code) {
            }
        });
    }

    /**
     * Codes: 0 means a server or network failure, -2 a data processing failure, and -1
     * shows the server's reason. Any other value shows nothing.
     */
    private void showReasonError(String reason, int code) {
        if (code == 0) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (code == -2) {
            ToastUtils.showCenter("处理数据异常");
        } else if (code == -1) {
            ToastUtils.showCenter(reason);
        }
    }

    private void loadData() {
        // The request carries the user's session and the action name "BusinessList".
        ParameterFactory factory = new ParameterFactory(User.session, "BusinessList");
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "招商列表: " + resultJson.toJsonString(resultJson));
                    // Only a body that is non-null and has both the success flag and the isH flag
                    // is parsed, as a JSON array built from getDataJson. Any other body shows the
                    // server's message, or a generic network text when the body is null.
                    if (resultJson != null && resultJson.isSuccess() && resultJson.isH()) {
                        JSONArray array = new JSONArray(resultJson.getDataJson());
                        // An empty array skips refreshButton, so the buttons keep whatever
                        // visibility they already have.
                        if (array.length() > 0) {
                            refreshButton(array);
                        }
                    } else {
                        ToastUtils.showCenter(resultJson == null ? "网络异常" : resultJson.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer "type" that refreshButton stored, and the cast unboxes it to int.
        int type = (int) v.getTag();
        if (type == 4) {
            // 申请服务商
            loadStationData();
        } else {
            Intent intent = new Intent(mContext, UpgradeRuleActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }
}
