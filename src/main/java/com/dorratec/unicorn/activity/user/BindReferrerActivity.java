/*
 * Shows a screen for looking up a referrer by invite code and binding it, or for viewing the
 * referrer already bound, with the mode chosen by the action_type intent extra. onCreate reads the
 * mode through initial and loadData, then changeView shows the cards for that mode; in check mode
 * the user's stored invite code is looked up at once. In the bind modes, typing enables the check
 * button, loadReferrerInfo fetches the account and records its code and nick, the add button opens
 * a confirm dialog, and doSetInviteCode binds it and saves the code on User. In new-user mode,
 * leaving by back or the up arrow also logs out.
 */
package com.dorratec.unicorn.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.ConfirmDialog;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.GlideApp;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ToastUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindReferrerActivity extends BaseActivity {

    /**
     * Intent extra key whose value should be one of the three action strings below; any other
     * value, or none, leaves the title and card visibility as the layout sets them and makes
     * setReferrer show nothing.
     */
    public static final String ACTION_TYPE = "action_type";
    public static final String ACTION_BIND_REFERENCES = "action_bind_references";
    public static final String ACTION_CHECK_REFERENCES = "action_check_references";
    public static final String ACTION_NEW_USER_BIND = "action_new_user_bind";
    private CardView parentCard, searchCard;
    private View space;
    private TextView tvNick;
    private ImageView ivIcon;
    private ImageView parentReferrerIcon;
    private TextView tvParentReferrerNick, tvParentReferrerInfo;
    private EditText etCode;
    private ImageButton btnClearInput;
    private Button btnCheck;

    private View referrerPanel;
    private TextView tvReferrerNick;
    private TextView tvReferrerCode;
    private ImageView ivReferrerIcon;
    private Context mContext;
    private String actionType;
    /**
     * Filled only by a successful lookup in loadReferrerInfo. The add button refuses to go on
     * while it is empty, and doSetInviteCode copies it into User.inviteCode once binding succeeds.
     * A later failed lookup hides the panel but keeps the values from the earlier success.
     */
    private String referrerCode;
    private String referrerNick;
    private String referrerRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_referrer);

        // mContext is set before initial because, in check mode, initial starts a lookup that
        // shows the loading dialog on it straight away.
        mContext = this;
        // The lookup started here touches the views found below only in its callback, which
        // Retrofit on Android posts to the main thread, so it runs after onCreate has assigned
        // them.
        initial();
        parentCard = findViewById(R.id.cv_parentCard);
        searchCard = findViewById(R.id.cv_searchCard);
        space = findViewById(R.id.v_space);
        tvNick = findViewById(R.id.tv_nickName);
        ivIcon = findViewById(R.id.user_icon);

        parentReferrerIcon = findViewById(R.id.parentReferrer_icon);
        tvParentReferrerNick = findViewById(R.id.tv_parentReferrerNick);
        tvParentReferrerInfo = findViewById(R.id.tv_parentReferrerInfo);
        etCode = findViewById(R.id.et_inviteCode);
        btnClearInput = findViewById(R.id.btn_clearInput);
        btnCheck = findViewById(R.id.btn_check);
        referrerPanel = findViewById(R.id.referrerPanel);
        tvReferrerNick = findViewById(R.id.tv_referrerNick);
        tvReferrerCode = findViewById(R.id.tv_referrerCode);
        ivReferrerIcon = findViewById(R.id.iv_referrerIcon);
        ImageButton btnAdd = findViewById(R.id.btn_add);

        // The header shows the signed-in user's nick and icon from the static User state, with the
        // default icon when Glide fails to load.
        tvNick.setText(User.nickName);
        GlideApp.with(this).load(User.userIcon).error(R.mipmap.ic_user_default).into(ivIcon);
        changeView();

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the clear button and disables the check button; any text,
                // even only spaces, enables them.
                if (s.length() > 0) {
                    refreshView(true);
                } else {
                    refreshView(false);
                }
            }
        });
        btnClearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCode.setText("");
            }
        });
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etCode.getText().toString())) {
                    ToastUtils.showCenter("请输入推荐码");
                } else {
                    loadReferrerInfo(etCode.getText().toString());
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the bind confirmation until a lookup on this screen has succeeded.
                if (TextUtils.isEmpty(referrerCode)) {
                    ToastUtils.showCenter("请先查看推荐人");
                } else {
                    showConfirmDialog();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving the new-user flow without binding sends a logout request; finish runs
            // straight away without waiting for its reply.
            if (ACTION_NEW_USER_BIND.equals(actionType)) {
                // 新用户必须退登
                doLogout();
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 退出登录
     */
    private void doLogout() {
        ParameterFactory factory = new ParameterFactory(User.session, "SessionLogOut");

        // Sent with doPost, while the referrer lookup goes through doPostApp.
        Api.getApiService().doPost(factory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (response.isSuccessful()) {
                        ResultJson resultJson = response.body();
                        // Both branches broadcast logout and finish, so any 2xx reply logs the
                        // user out locally whatever the server result; a non-2xx reply or a
                        // network failure does neither.
                        if (resultJson != null && resultJson.isSuccess()) {

                            User.sendLogoutUserBroadcast(BindReferrerActivity.this.mContext);
                            finish();
                        } else {
                            User.sendLogoutUserBroadcast(BindReferrerActivity.this.mContext);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

                ToastUtils.showCenter("网咯异常");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the up arrow, including the logout in new-user
        // mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ACTION_NEW_USER_BIND.equals(actionType)) {
                // 新用户必须退登
                doLogout();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initial() {
        mContext = this;
        // loadData must run before the title is chosen because it is what sets actionType.
        loadData();
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (ACTION_BIND_REFERENCES.equals(actionType)) {
            toolbar.setTitle("添加推荐人");
        } else if (ACTION_CHECK_REFERENCES.equals(actionType)) {
            toolbar.setTitle("我的推荐人");
        } else if (ACTION_NEW_USER_BIND.equals(actionType)) {
            // New-user mode gets an empty toolbar title.
            toolbar.setTitle("");
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void loadData() {
        if (getIntent() != null) {
            actionType = getIntent().getStringExtra(ACTION_TYPE);
            if (ACTION_CHECK_REFERENCES.equals(actionType)) {
                // Check mode looks up the referrer by the invite code stored on User; a successful
                // reply also fills referrerCode and referrerNick.
                loadReferrerInfo(User.inviteCode);
            }

        }
    }

    private void changeView() {
        if (ACTION_BIND_REFERENCES.equals(actionType)) {
            parentCard.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
            searchCard.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.VISIBLE);
            tvNick.setVisibility(View.VISIBLE);
        } else if (ACTION_CHECK_REFERENCES.equals(actionType)) {
            parentCard.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            searchCard.setVisibility(View.GONE);
            ivIcon.setVisibility(View.GONE);
            tvNick.setVisibility(View.GONE);
        } else if (ACTION_NEW_USER_BIND.equals(actionType)) {
            // New-user mode shows the search card like bind mode but hides the user's own nick and
            // icon.
            parentCard.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
            ivIcon.setVisibility(View.GONE);
            tvNick.setVisibility(View.GONE);
            searchCard.setVisibility(View.VISIBLE);
        }
    }

    private void refreshView(boolean isAvailable) {
        if (isAvailable) {
            btnClearInput.setVisibility(View.VISIBLE);
            btnCheck.setFocusable(true);
            btnCheck.setEnabled(true);
            btnCheck.setBackgroundResource(R.drawable.btn_selector);
        } else {
            btnClearInput.setVisibility(View.GONE);
            btnCheck.setFocusable(false);
            btnCheck.setEnabled(false);
            btnCheck.setBackgroundResource(R.drawable.btn_selector_11);
        }
    }

    /**
     * 按当前模式显示推荐人信息
     */
    private void setReferrer(String nickName, String inviteCode, String iconUrl, String phone, String role) {
        // Bind mode fills the search result panel with the nick, the code and the icon.
        if (ACTION_BIND_REFERENCES.equals(actionType)) {
            referrerPanel.setVisibility(View.VISIBLE);
            tvReferrerNick.setText(nickName);
            tvReferrerCode.setText(String.format("推荐码：%s", inviteCode));
            GlideApp.with(this).load(iconUrl).error(R.mipmap.ic_user_default).into(ivReferrerIcon);
        } else if (ACTION_CHECK_REFERENCES.equals(actionType)) {
            tvParentReferrerNick.setText(nickName);
            tvParentReferrerInfo.setText(String.format(role + "\n%s", phone));
            GlideApp.with(this).load(iconUrl).error(R.mipmap.ic_user_default).into(parentReferrerIcon);
        } else if (ACTION_NEW_USER_BIND.equals(actionType)) {
            // New-user mode shows the same panel as bind mode but does not load the referrer's
            // icon.
            referrerPanel.setVisibility(View.VISIBLE);
            tvReferrerNick.setText(nickName);
            tvReferrerCode.setText(String.format("推荐码：%s", inviteCode));
        }

    }

    private void showConfirmDialog() {
        // The message names the nick from the last successful lookup, and confirming binds
        // referrerCode from that same lookup.
        ConfirmDialog dialog = ConfirmDialog.newInstance("绑定推荐人确认", String.format("您确认将【%s】绑定为您的推荐人吗（绑定后不允许修改）？", referrerNick), "确认");
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                doSetInviteCode(referrerCode);
            }
        });
        dialog.show(getFragmentManager(), "ConfirmDialog");
    }

    /**
     * 加载推荐人
     */
    private void loadReferrerInfo(String code) {
        // Every callback path dismisses this loading dialog before doing anything else.
        LoadingDialog.show(mContext);
        ParameterFactory factory = new ParameterFactory(User.session, "GetMembersByAccount");
        // The typed code is sent as the account parameter.
        factory.putParam("account", code);
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    // Only a reply passing both isSuccess and isH counts as a found account. The
                    // data JSON must hold account, nick, role, photo and phone; a missing key
                    // makes getString throw, and the catch then leaves the screen as it was.
                    if (resultJson != null && resultJson.isSuccess() && resultJson.isH()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        // The bound value is the account string returned by the server, not the
                        // text typed in the field.
                        referrerCode = jsonObject.getString("account");
                        referrerNick = jsonObject.getString("nick");
                        referrerRole = jsonObject.getString("role");

                        setReferrer(jsonObject.getString("nick"), jsonObject.getString("account")
                                , jsonObject.getString("photo"), jsonObject.getString("phone"), referrerRole);
                    } else {
                        referrerPanel.setVisibility(View.GONE);
                        ToastUtils.showCenter(resultJson == null ? "系统异常" : resultJson.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * 绑定接口
     */
    private void doSetInviteCode(String code) {
        LoadingDialog.show(mContext);
        ParameterFactory factory = new ParameterFactory(User.session, "SetInvitation");
        // The code from the lookup is sent as the invitation parameter.
        factory.putParam("invitation", code);
        Api.getApiService().doPost(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson != null && resultJson.isSuccess()) {
                        ToastUtils.showCenter("成功绑定推荐人");
                        // Storing the bound code on User lets check mode look up this referrer
                        // later.
                        User.inviteCode = referrerCode;
                        finish();
                    } else {
                        ToastUtils.showCenter(resultJson == null ? "系统异常" : resultJson.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }
}
