/*
 * Fetches one message, identified by the gid extra of the launching Intent, and shows its title,
 * time and type-tagged content. onCreate wires the views and a pull-to-refresh listener, and both
 * the first load and each refresh go through the same loadData call. loadData posts a
 * session-bound MessageGetContent request through Api. The Retrofit callback stops the refresh
 * spinner, then either fills the views through setMessageUI or shows a toast, so the views keep
 * their old text on any failure.
 */
package com.dorratec.unicorn.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.MessageBean;
import com.dorratec.unicorn.tool.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageContentActivity extends BaseActivity {

    public static final String GID = "gid";

    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private Context mContext;
    SwipeRefreshLayout swipeRefresh;

    private static final String TAG = "MessageContentActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_content);

        initial();

        // Final so the refresh listener can capture it; the same id is reused on every
        // pull-to-refresh.
        final String gid = getIntent().getStringExtra(GID);

        swipeRefresh = findViewById(R.id.swipeRefresh);

        tvTitle = findViewById(R.id.tv_title);
        tvTime = findViewById(R.id.tv_time);
        tvContent = findViewById(R.id.tv_content);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(gid);
            }
        });

        // This first load runs without the spinner showing, since setRefreshing(true) is never
        // called; the callback's setRefreshing(false) is then harmless.
        this.loadData(gid);

    }


    private void initial() {
        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("消息详情");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    private void setMessageUI(MessageBean messageBean) {

        tvTitle.setText(messageBean.getTitle());

        tvTime.setText(messageBean.getTime());

        // The type is prefixed in brackets, e.g. type "notice" and content "hi" become
        // "[notice]hi".
        tvContent.setText("[" + messageBean.getType() + "]" + messageBean.getContent());
    }


    private void loadData(String gid) {

        // Passing User.session ties this request to the current login, unlike the registration
        // screens' factories, which get no session.
        final ParameterFactory parameterFactory = new ParameterFactory(User.session,
                "MessageGetContent");

        parameterFactory.putParam("gid", gid);

        Api.getApiService().doPost(parameterFactory.getParamMap()).enqueue
                (new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                        // Stopped before anything else so the spinner ends on every response path,
                        // including the early return and the catch.
                        swipeRefresh.setRefreshing(false);

                        try {
                            // Retrofit's isSuccessful is true only for HTTP codes 200 to 299.
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                                return;
                            }
                            ResultJson resultJson = response.body();

                            Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                            if (resultJson.isSuccess()) {

                                setMessageUI(MessageBean.objectFromData(resultJson.getDataJson()));

                            } else {
                                ToastUtils.showCenter(resultJson.getMsg());
                            }

                        } catch (Exception e) {
                            // Also reached on a null body or any exception while parsing the data,
                            // leaving the views unchanged.
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                            ToastUtils.showCenter("抱歉，出现异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        swipeRefresh.setRefreshing(false);
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 返回按钮
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen; other items go to the superclass.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
