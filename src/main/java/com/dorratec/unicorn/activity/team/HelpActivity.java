/*
 * Shows a list of help entries of one type and opens an entry's content as a web page. The type
 * and toolbar title come from the launching intent. A "DescriptionList" request fills a shared
 * list that the adapter displays, and the list is replaced on each load. Loads start from onResume
 * and from pull-to-refresh. After each successful load, either the list or an empty view is shown,
 * depending on the result.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.adapter.HelpAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.HelpBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpActivity extends BaseActivity {

    private static final String TAG = "MyDepositActivity";

    public static final String PARAM_TYPE = "type";
    public static final String PARAM_TITLE = "title";

    private int type = 0;

    private Context mContext;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private RecyclerView recyclerView;

    private HelpAdapter adapter;
    private List<HelpBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initial();

        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The list is cleared and the adapter notified before the request, so the old
                // entries go away while the new ones load.
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });

        // This must run before onResume, because loadData and the refresh listener use the list
        // and adapter created here.
        initRecyclerView();
        // The loading dialog appears only on creation, so later reloads from onResume run without
        // it. The loadData call in onResume dismisses it.
        LoadingDialog.show(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data loads again each time the activity returns to the foreground, for example after
        // coming back from the web page.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        type = getIntent().getIntExtra(PARAM_TYPE, 0);

        toolbar.setTitle(getIntent().getStringExtra(PARAM_TITLE));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {

        mList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // This tells RecyclerView that changes in the adapter's content do not change the view's
        // own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new HelpAdapter(mList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new HelpAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                // The check matches "http" anywhere in the text, so both http and https content
                // pass. The whole content string is then sent as the "url" extra.
                if (mList.get(position).getContent().contains("http")){
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url",mList.get(position).getContent());
                    startActivity(intent);
                }else{
                    ToastUtils.showCenter("无内容");
                }
            }
        });
    }

    private void updateUI(boolean hasData) {

        // runOnUiThread runs the change at once when called on the main thread, and otherwise
        // posts it there.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasData) {
                    //有数据
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadData() {

        ParameterFactory factory = new ParameterFactory(User.session, "DescriptionList");
        factory.putParam("source", "yfa");
        factory.putParam("type", type);
        // Only the first page of up to 20 entries is asked for, and nothing here requests later
        // pages.
        factory.putParam("pageSize",20);
        factory.putParam("currentPage",1);

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.dismiss();
                // The refresh spinner is stopped on every response, including the first load, when
                // it was not spinning.
                swipeRefresh.setRefreshing(false);
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson != null && resultJson.isSuccess() && resultJson.isH()) {

                        // The data comes wrapped twice: the DataJson parsed from the body holds
                        // its own data JSON, which is the entry array.
                        DataJson dataJson = DataJson.objectFromData(resultJson.getDataJson());

                        // The list is cleared before adding, so repeated loads from onResume
                        // replace the entries instead of adding to them.
                        mList.clear();
                        mList.addAll(HelpBean.arrayFromData(dataJson.getDataJson()));
                        adapter.notifyDataSetChanged();

                        // With zero entries the empty view is shown; with one or more, the list is
                        // shown.
                        if (mList.size() > 0) {
                            updateUI(true);
                        } else {
                            updateUI(false);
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
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }
}
