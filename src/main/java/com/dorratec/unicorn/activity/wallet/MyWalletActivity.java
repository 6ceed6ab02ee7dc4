/*
 * Shows the wallet balance and four entries, each of which starts its own screen through this
 * activity's onClick. onCreate builds the toolbar, keeps the balance view and wires the entries.
 * onResume shows the cached static User.amount at once and then calls loadAmount. loadAmount
 * writes the server's value back into User.amount and the same view, so other screens that read
 * User.amount also see it. tvAmount must be set in onCreate before onResume or the callback use
 * it.
 */
package com.dorratec.unicorn.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.UserInfo;
import com.google.gson.Gson;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的钱包: the balance (User.amount, refreshed from the server) and an entry to each wallet screen.
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and written again by onResume and by the callback in loadAmount, which
     * Retrofit delivers on the main thread.
     */
    private TextView tvAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的钱包");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tvAmount = findViewById(R.id.tv_amount);
        findViewById(R.id.action_withdraw).setOnClickListener(this);
        findViewById(R.id.action_fund_details).setOnClickListener(this);
        findViewById(R.id.action_monthly_income).setOnClickListener(this);
        findViewById(R.id.action_alipay).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown again on return, then as the server holds it now (a withdrawal lowers it).
        tvAmount.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%2.2f", User.amount));
        loadAmount();
    }

    /**
     * Asks the backend for the balance (GetSession, as the mine tab does), then stores and shows it.
     */
    private void loadAmount() {
        // The request carries the signed-in session from User together with the method name.
        ParameterFactory factory = new ParameterFactory(User.session, "GetSession");
        Api.getApiService().doPost(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                ResultJson body = response.body();
                // Only an HTTP success with a body that reports success changes the balance; any
                // other answer, like onFailure, leaves the shown value as it was.
                if (response.isSuccessful() && body != null && body.isSuccess()) {
                    // The data part is turned back into JSON with Gson and parsed as UserInfo;
                    // only its amount is kept.
                    User.amount = UserInfo.objectFromData(new Gson().toJson(body.getD())).getAmount();
                    tvAmount.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%2.2f", User.amount));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than these four do nothing.
        switch (v.getId()) {
            case R.id.action_withdraw:
                startActivity(new Intent(this, WithdrawActivity.class));
                break;
            case R.id.action_fund_details:
                startActivity(new Intent(this, FundDetailsActivity.class));
                break;
            case R.id.action_monthly_income:
                startActivity(new Intent(this, MonthlyIncomeActivity.class));
                break;
            case R.id.action_alipay:
                startActivity(new Intent(this, BindAlipayActivity.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
