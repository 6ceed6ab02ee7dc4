/*
 * Lets a signed-in user submit an order number to recover an order and shows the server's answer
 * as a centered toast. A tap on the find button runs verifyParams, which stores the trimmed input
 * in the orderNumber field. Only if that check passes does postParams read the field and send a
 * "SeekBackOrder" request with the user's session through the shared API service. The asynchronous
 * callback closes the loading dialog and reports success, a server message or a network error.
 */
package com.dorratec.unicorn.activity.order;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 找回订单
 */
public class FindOrderActivity extends BaseActivity {
    
    private static final String TAG = "FindOrderActivity";
    
    /**
     * Set in initial() so that LoadingDialog.show in postParams has the activity as its context.
     */
    private Context mContext;
    
    private RadioGroup radioGroup;
    private EditText etOrderNumber;
    private Button btnFind;
    
    /**
     * Written by verifyParams and read by postParams, so verifyParams must run first on each
     * click.
     */
    private String orderNumber;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_order);
        
        // Runs after setContentView because it looks up the toolbar in the inflated layout.
        initial();
        
        radioGroup = findViewById(R.id.radioGroup);
        etOrderNumber = findViewById(R.id.et_order_number);
        btnFind = findViewById(R.id.btn_find);
        
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = findViewById(checkedId);
            }
        });
        
        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is sent only when verification passes, and each passing click starts a
                // new request.
                if (verifyParams()) {
                    postParams();
                }
            }
        });
        
    }
    
    private void initial() {
        mContext = this;
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("找回订单");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        
    }
    
    /**
     * 检验参数
     */
    private boolean verifyParams() {
        // Trimming first means an entry such as " 123 " is checked and sent as "123".
        orderNumber = etOrderNumber.getText().toString().trim();
        
        // Input that fails this check stops here with a prompt toast, and no request is made.
        if (!StringUtils.isNumericValid(orderNumber)) {
            ToastUtils.showCenter("请输入订单号！");
            return false;
        }
        
        return true;
    }
    
    /**
     * 提交参数
     */
    private void postParams() {
        // Shown before the call is queued; both callbacks dismiss it, so it closes whether the
        // call succeeds or fails.
        LoadingDialog.show(mContext);
        ParameterFactory pf = new ParameterFactory(User.session, "SeekBackOrder");
        pf.putParam("orderNum", orderNumber);
        
        Api.getApiService().doPostApp(pf.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Dismissed before any parsing so the dialog closes even if handling the body
                // throws.
                LoadingDialog.dismiss();
                try {
                    // A non-2xx HTTP status gets the same network-error toast as a transport
                    // failure in onFailure.
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    // Any exception raised while reading the body, including a null body, is
                    // caught below and shown as a generic error toast.
                    ResultJson data = response.body();
                    Log.d(TAG, "请求返回  " + data.toJsonString(data));
                    // On success the server's message is shown if it is non-empty, otherwise a
                    // default success text; on failure the server's message is shown as is.
                    if (data.isSuccess()) {
                        if (TextUtils.isEmpty(data.getMsg())) {
                            ToastUtils.showCenter("操作成功");
                        } else {
                            ToastUtils.showCenter(data.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter(data.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
                
            }
            
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                // Reached on transport errors such as no connection, where no HTTP response
                // exists.
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in initial() closes this activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
