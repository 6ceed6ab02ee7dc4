/*
 * Shows a paged list of child orders for the account passed in the intent, filtered by one of four
 * order-state tabs. Selecting a tab or pulling to refresh resets the paging fields and the list,
 * then calls loadData. Scrolling to the last row loads the next page while more pages remain. Each
 * answer appends its rows and moves the page counters forward. The list, the counters and
 * orderState are shared between the UI listeners and the network callback. initRecyclerView must
 * create mList and the adapter before any listener can use them.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.ChildOrderAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.ChildOrderBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChildOrderActivity extends BaseActivity implements TabLayout.OnTabSelectedListener{
    private static final String TAG = "ChildOrderActivity";
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;
    ChildOrderAdapter adapter;
    List<ChildOrderBean> mList;
    /**
     * Tab positions 0 to 3 follow this order, and onTabSelected maps them to orderState "", "1",
     * "2" and "3".
     */
    private List<String> titles = Arrays.asList("全部", "已付款", "已结算", "已退款");
    private Context mContext;
    /**
     * Sent as "orderstate" and empty for the first tab. loadData's callback compares its captured
     * copy with this field to spot answers for a tab that is no longer selected.
     */
    private String orderState = "";
    /**
     * Read from the PARAM_ACCOUNT extra and sent unchanged with every page request.
     */
    private String account;
    public static final String PARAM_ACCOUNT = "account";
    public static final String PARAM_NICK = "nick";
    // 页码
    private int nextPage = 1;
    /**
     * currentPage and countPage come from the server's answer. The scroll listener loads more only
     * while currentPage < countPage, so after a reset (0 and 0) nothing loads on scroll until the
     * first page has answered.
     */
    private int currentPage = 0;
    private int countPage = 0;
    // RecyclerView滚动状态
    private int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initial();
        TabLayout tabLayout;

        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        tabLayout = findViewById(R.id.tabLayout);
        for(String title : titles){
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Same reset as onTabSelected, but orderState is kept, so the current tab reloads
                // from page 1.
                nextPage = 1;
                countPage = 0;
                currentPage = 0;
                lastVisibleItem = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });


        // Runs last because it needs the views found above; it also starts the first load.
        initRecyclerView();
    }

    private void initial() {
        mContext = this;
        //账号,昵称
        Toolbar toolbar = findViewById(R.id.toolbar);
        account = getIntent().getStringExtra(PARAM_ACCOUNT);
        // If the extra is absent, string concatenation puts "null" before the suffix.
        toolbar.setTitle(getIntent().getStringExtra(PARAM_NICK)+"的订单");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }


    /**
     * Builds mList and the adapter over that same list, so later addAll/clear calls plus
     * notifyDataSetChanged are what update the rows.
     */
    void initRecyclerView() {
        mList = new ArrayList<>();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext
                , LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ChildOrderAdapter(mList,mContext);
        recyclerView.setAdapter(adapter);
        // 设置RecyclerView滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: 10 rows are shown and the last visible position is 9, so 9 + 1 == 10.
                // With currentPage 1 < countPage 3, page 2 is requested. The isRefreshing check
                // keeps a second request from starting while one is already showing the indicator.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()
                        && currentPage < countPage && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                    loadData();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        // 开始加载数据
        LoadingDialog.show(mContext);
        loadData();
    }
        /**
         * Posts to the UI thread so it can be called from any thread; it shows either the list or
         * the empty view.
         */
        private void updateUI(final boolean isVisible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        private void loadData(){
            ParameterFactory params = new ParameterFactory(User.session,"EstimateOrderList");
            params.putParam("pageSize", 10);
            params.putParam("currentPage", nextPage);
            params.putParam("account",account);
            params.putParam("orderstate",orderState);

            Call<ResultJson> call = Api.getApiService().doPostApp(params.getParamMap());
            // Captures the tab state at send time for comparison when the answer arrives.
            final String state = orderState;

            call.enqueue(new Callback<ResultJson>() {
                @Override
                public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                    // A page of a tab left meanwhile is dropped; the new tab's request answers.
                    if (!state.equals(orderState)) return;
                    swipeRefresh.setRefreshing(false);
                    LoadingDialog.dismiss();
                    try {
                        if(!response.isSuccessful()){
                            ToastUtils.showCenter("网络异常，请重试");
                            return;
                        }
                        ResultJson result = response.body();
                        Log.d(TAG, "子订单返回: " + result.getDataJson());
                        if (result.isSuccess()) {
                            DataJson data = DataJson.objectFromData(result.getDataJson());
                            // A non-empty page is appended. An empty first page (currentPage <= 1)
                            // shows the empty view. An empty later page changes nothing.
                            if (data.getLength()>0){
                                updateUI(true);
                                currentPage = data.getCurrentPage();
                                countPage = data.getCountPage();
                                // The next request asks for the page after the one the server
                                // reports, not after the local counter.
                                nextPage = currentPage+1;

                                // Pages are appended in arrival order, so the list grows page by
                                // page until a reset clears it.
                                mList.addAll(ChildOrderBean.arrayFromData(data.getDataJson()));
                                adapter.notifyDataSetChanged();

                            }else if (data.getCurrentPage()<=1){
                                updateUI(false);
                            }
                        } else {
                            ToastUtils.showCenter(result.getMsg());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                        ToastUtils.showCenter("抱歉，出现异常");
                    }
                }

                @Override
                public void onFailure(Call<ResultJson> call, Throwable t) {
                    // The page counters are unchanged here, so the next trigger asks for the same
                    // page again.
                    swipeRefresh.setRefreshing(false);
                    LoadingDialog.dismiss();
                    ToastUtils.showCenter("网络异常，请重试");

                }
            });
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

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Turning the indicator on before loading shows progress and also blocks scroll-triggered
        // loads until the answer clears it.
        swipeRefresh.setRefreshing(true);
        nextPage = 1;
        countPage = 0;
        currentPage = 0;
        lastVisibleItem = 0;
        // Clearing before the request keeps the old tab's rows from mixing with the new tab's
        // pages.
        mList.clear();
        adapter.notifyDataSetChanged();
        switch (tab.getPosition()){
            case 0:
                orderState = "";
                loadData();
                break;
            case 1:
                orderState = "1";
                loadData();
                break;
            case 2:
                orderState = "2";
                loadData();
                break;
            case 3:
                orderState = "3";
                loadData();
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the current tab does not reload it.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
