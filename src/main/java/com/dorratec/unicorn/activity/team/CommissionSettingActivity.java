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
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

/**
 * Edits the commission percentage for one level. The label text comes from the "level" extra.
 */
public class CommissionSettingActivity extends BaseActivity {
    private Context mContext;
    TextView tvLevel;
    EditText etPercentage;
    Button btnConfirm;
    String percentage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_setting);
        initial();
        tvLevel = findViewById(R.id.tv_level);
        etPercentage =findViewById(R.id.et_percentage);
        btnConfirm = findViewById(R.id.btn_confirm);
        String str = getIntent().getStringExtra("level");
        // Label plus a full-width colon. A missing extra shows "null：".
        String s = String.format("%s：", str);
        tvLevel.setText(s);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the input passes verification.
                if (verifyParams()) {
                    postParams();
                }
            }
        });
    }
    private void initial() {
        mContext = this;
        Toolbar mToolBar = findViewById(R.id.toolbar);
        mToolBar.setTitle("佣金设置");
        setSupportActionBar(mToolBar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Accepts whole numbers up to 100 and keeps the trimmed text in percentage. The numeric check
     * runs first, so parseInt only sees text that passed it.
     */
    private boolean verifyParams() {
        percentage = etPercentage.getText().toString().trim();

        if (!StringUtils.isNumericValid(percentage)) {

            ToastUtils.showCenter("请输入0~100的数");

            return false;
        }

        // Uses the same message as the numeric check, so the user sees one range rule for both
        // failures.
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
    private void postParams(){

    }

}
