/*
 * Lists the signed-in user's orders for one platform as a paged list. initial maps the launching
 * action to an origin and sets the toolbar; initRecyclerView builds the list and starts the first
 * load. loadData posts EstimateOrderList for page nextPage and appends the returned rows.
 * Pull-to-refresh and tab changes call reset before loadData so the list restarts at page one,
 * while the scroll listener asks for the following page. The paging counters, orderState and mList
 * are shared by all these paths, and the refresh spinner marks a load in flight.
 */
package com.dorratec.unicorn.activity.order;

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

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.OrderAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.OrderBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's orders of one platform, ten per page, filtered by order state through four
 * tabs. The platform comes from the "action" extra: 淘宝订单, 拼团订单, 京券订单 or 商城订单.
 */
public class OrderActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private static final String TAG = "OrderActivity";
    /**
     * Intent extra key holding the order kind's title, which also becomes the toolbar title.
     */
    public static final String PARAM_ACTION = "action";
    /**
     * Taobao's order list, opened from a Taobao, Tmall or VIPCOM row's status.
     */
    private static final String TAOBAO_ORDERS_URL = "https://h5.m.taobao.com/mlapp/olist.html";
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;
    OrderAdapter adapter;
    List<OrderBean> mList;
    /**
     * Tab positions map to orderstate "" (all) and "1" to "3", as in ChildOrderActivity.
     */
    private List<String> titles = Arrays.asList("全部", "已付款", "已结算", "已退款");
    private Context mContext;
    private String orderState = "";
    /**
     * Sent as origin: TaoBao (Tmall included), Pdd, JDCOM or VIPCOM.
     */
    private String origin;
    /**
     * Page number requested by the next loadData; after each non-empty page it becomes the
     * server's current page plus one.
     */
    private int nextPage = 1;
    /**
     * Last page the server returned, read together with countPage, its total page count; scroll
     * loading stops once currentPage reaches countPage.
     */
    private int currentPage = 0;
    private int countPage = 0;
    /**
     * Adapter position of the last visible row, updated on every scroll and checked when scrolling
     * stops.
     */
    private int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // initial runs first so that origin and the toolbar are ready before initRecyclerView
        // triggers the first request.
        initial();

        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows and paging are dropped before page one is requested again, so the same rows
                // are not appended twice.
                reset();
                loadData();
            }
        });
        initRecyclerView();
    }

    private void initial() {
        mContext = this;
        String action = getIntent().getStringExtra(PARAM_ACTION);
        // Any other or missing action, including 淘宝订单, falls through to TaoBao.
        if ("拼团订单".equals(action)) {
            origin = "Pdd";
        } else if ("京券订单".equals(action)) {
            origin = "JDCOM";
        } else if ("商城订单".equals(action)) {
            origin = "VIPCOM";
        } else {
            origin = "TaoBao";
        }
        Toolbar mToolBar = findViewById(R.id.toolbar);
        // A missing action shows 淘宝订单, matching the TaoBao origin chosen above.
        mToolBar.setTitle(action == null ? "淘宝订单" : action);
        setSupportActionBar(mToolBar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    void initRecyclerView() {
        mList = new ArrayList<>();
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new OrderAdapter(mList, mContext);
        // Every row's status tap opens Taobao's order list; the row position and its bean are not
        // used.
        adapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onGoTaobao(int position, OrderBean orderBean) {
                goTaobaoOrders();
            }
        });
        recyclerView.setAdapter(adapter);
        // The next page loads when scrolling stops on the last row and more pages remain; the
        // refresh spinner doubles as the in-flight flag.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 rows loaded, the last visible position is 9 and 9 + 1 == 10, so
                // when scrolling stops with currentPage 1 and countPage 3, page 2 loads. The
                // spinner check keeps a second request from starting while one is in flight.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()
                        && currentPage < countPage && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                    loadData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The first load shows a blocking dialog while later loads rely on the spinner; both
        // callbacks clear both of them.
        LoadingDialog.show(mContext);
        loadData();
    }

    /**
     * Paging goes back to page one and the rows are dropped.
     */
    private void reset() {
        // A countPage of 0 makes currentPage < countPage false, so scrolling can't load again
        // until a page has arrived.
        nextPage = 1;
        countPage = 0;
        currentPage = 0;
        lastVisibleItem = 0;
        mList.clear();
        // Notifying makes the on-screen rows match the emptied mList.
        adapter.notifyDataSetChanged();
    }

    private void updateUI(boolean isVisible) {
        // true shows the list and hides the empty view; false does the reverse.
        emptyView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests page nextPage of the user's orders of this platform in orderState and appends it.
     * The command is ChildOrderActivity's; without an account it lists the user's own orders.
     */
    private void loadData() {
        ParameterFactory params = new ParameterFactory(User.session, "EstimateOrderList");
        params.putParam("pageSize", 10);
        params.putParam("currentPage", nextPage);
        params.putParam("origin", origin);
        // orderState is "" for all orders, or "1" to "3" from the selected tab.
        params.putParam("orderstate", orderState);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Both indicators are stopped first so they end on every outcome, including the
                // early return and exceptions below.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson result = response.body();
                    if (result.isSuccess()) {
                        DataJson data = DataJson.objectFromData(result.getDataJson());
                        // Only a page with rows updates the paging; a reply with currentPage 2 and
                        // countPage 3 sets nextPage to 3 and allows one more scroll load.
                        if (data.getLength() > 0) {
                            updateUI(true);
                            currentPage = data.getCurrentPage();
                            countPage = data.getCountPage();
                            nextPage = currentPage + 1;
                            mList.addAll(OrderBean.arrayFromData(data.getDataJson()));
                            adapter.notifyDataSetChanged();
                        } else if (data.getCurrentPage() <= 1) {
                            updateUI(false);
                        }
                    } else {
                        ToastUtils.showCenter(result.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * Opens Taobao's order list, where a Taobao, Tmall or VIPCOM order can be followed.
     */
    private void goTaobaoOrders() {
        // The native open type has the Baichuan SDK show the page in the Taobao app, and onFailure
        // then tells the user Taobao may not be installed.
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
        AlibcTrade.show(this, new AlibcPage(TAOBAO_ORDERS_URL), showParams, null,
                new HashMap<String, String>(), new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(TradeResult tradeResult) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showCenter("你可能未安装淘宝");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The spinner is set before loading so the scroll listener won't start an overlapping
        // request.
        swipeRefresh.setRefreshing(true);
        reset();
        // The tab position maps straight to the state code: position 0 gives "" and position 2
        // gives "2" (已结算).
        orderState = tab.getPosition() == 0 ? "" : String.valueOf(tab.getPosition());
        loadData();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
