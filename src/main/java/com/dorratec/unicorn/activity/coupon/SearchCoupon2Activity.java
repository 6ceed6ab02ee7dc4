/*
 * Shows keyword search results as coupon goods in a RecyclerView that can switch between a
 * two-column grid and a one-line list. The search type from the launching Intent picks one of
 * three loaders. Each loader requests page nextPage and appends what comes back to the shared
 * goodsList through afterLoadData. Sort bar clicks and swipe-to-refresh reset paging and reload,
 * and scrolling to the last item fetches the next page. onCreate must find the views before the
 * list is set up and attach listeners before the first load.
 */
package com.dorratec.unicorn.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.GoodsAdapter;
import com.dorratec.unicorn.customview.GridDividerItemDecoration;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.customview.SortBarView;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.httpclient.GoodsClient;
import com.dorratec.unicorn.httpclient.SearchGoodsClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.bean.KeplerGlobalParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

import java.util.ArrayList;
import java.util.List;

public class SearchCoupon2Activity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private TextView emptyView;
    private TextView etKeyword;
    private ImageButton btnListMode;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    private List<CouponBean> goodsList;
    private GoodsAdapter goodsAdapter;
    private RecyclerViewDivider lineDivider;
    private GridLayoutManager gridLayoutManager;
    private TextView tvSearch;
    private SortBarView sortBarView;
    private GridDividerItemDecoration gridDivider;
    /**
     * Direction passed as a string to SearchCouponGoods: 0 when the sort item is checked
     * (descending), 1 otherwise. All of items 2 to 4 set it.
     */
    private int sortDirect = 0;
    /**
     * Sort code for loadPddGoodsByKeyword: 0 by default, 6 or 5 for sales, 4 or 3 for price. Item
     * 4 leaves it unchanged.
     */
    private int sortDirect_pdd = 0;
    /**
     * 1 is the one-line list and 2 is the grid. initRecyclerView flips it once, so the screen
     * opens in mode 1.
     */
    private int listMode = 2;
    /**
     * Sort key for SearchCouponGoods: "0" default, "3" sales, "1" price, "4" popularity.
     */
    private String sort = "0";
    /**
     * Only loadCouponJDData reads sortName and sortJD. Both are empty under the default sort.
     */
    private String sortName = "";
    private String sortJD = "";
    private String pack = null;
    private String keyword;
    private String channel = null;
    /**
     * nextPage is the page to request next. currentPage is the last page that returned items and
     * is 0 before any did, which afterLoadData uses to tell "no results" from "no more results".
     */
    private int nextPage = 1;
    private int currentPage = 0;
    /**
     * Updated on every scroll so the idle-state check can see whether the end of the list is
     * visible.
     */
    private int lastVisibleItem = 0;
    /**
     * Replaced in getIntentData, where 2 is the default. Types 1, 2 and 5 use loadCouponData, 3
     * uses loadCouponPddData and 4 uses loadCouponJDData.
     */
    private int searchType = 1;

    /**
     * One instance is reused for every page opened in the Kepler web view.
     */
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_coupon2);

        // initRecyclerView needs mContext from initial and recyclerView from initView. loadData
        // comes last because it uses swipeRefresh and the adapter.
        initial();
        initView();
        initRecyclerView();
        initListener();
        loadData();

    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initView() {
        etKeyword = findViewById(R.id.et_keyword);
        btnListMode = findViewById(R.id.btn_list_mode);
        sortBarView = findViewById(R.id.sortBarView);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        tvSearch = findViewById(R.id.tv_search);
    }


    private void loadData() {
        getIntentData();
        getDataType();
    }

    private void getIntentData() {
        // The default search type is 2 when the Intent carries no extra.
        searchType = getIntent().getIntExtra("search_type", 2);
        keyword = getIntent().getStringExtra("keyword");
        pack = getIntent().getStringExtra("pack");
        channel = getIntent().getStringExtra("channel");
    }

    private void getDataType() {
        // The spinner doubles as the in-flight flag. The scroll listener skips loading while it
        // shows, and each response path turns it off.
        swipeRefresh.setRefreshing(true);
        if (searchType == 2 || searchType == 1 || searchType == 5) {
            loadCouponData();
        } else if (searchType == 3) {
            loadCouponPddData();
        } else if (searchType == 4) {
            tvSearch.setVisibility(View.VISIBLE);
            loadCouponJDData();
        }
    }

    private void initListener() {
        // All three clicks go through onClick, which requires login first.
        etKeyword.setOnClickListener(this);
        btnListMode.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        sortBarView.setOnItemClickListener(new SortBarView.OnItemClickListener() {
            @Override
            public void onItem1Click(boolean isCheck) {
                // The default sort clears the key, directions, JD field name and JD order.
                sort = "0";
                sortDirect = 0;
                sortDirect_pdd = 0;
                sortName = "";
                sortJD = "";
                refreshData();
            }

            @Override
            public void onItem2Click(boolean isCheck) {
                // Sales sort. A checked item means descending (SortBarView's isDesc), carried as
                // 0, 6 or "desc" depending on which backend reads it.
                sort = "3";
                // A checked item gives descending order in every encoding: sortDirect 0, Pinduoduo
                // code 6 and JD "desc". Unchecked gives 1, 5 and "asc".
                sortDirect = isCheck ? 0 : 1;
                sortDirect_pdd = isCheck ? 6 : 5;
                sortJD = isCheck ? "desc" : "asc";
                sortName = "inOrderCount30Days";
                refreshData();
            }

            @Override
            public void onItem3Click(boolean isCheck) {
                // Price sort, with the same checked-means-descending rule. Pinduoduo uses 4 and 3
                // here.
                sort = "1";
                sortDirect = isCheck ? 0 : 1;
                sortDirect_pdd = isCheck ? 4 : 3;
                sortJD = isCheck ? "desc" : "asc";
                sortName = "price";
                refreshData();
            }

            @Override
            public void onItem4Click(boolean isCheck) {
                // Popularity sort, with the same checked-means-descending rule.
                sort = "4";
                sortDirect = isCheck ? 0 : 1;
                refreshData();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The login check gates all three buttons, including the list mode toggle.
        if(!User.isLogin){
            ToastUtils.showCenter("请先登录");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_list_mode:
                changeListMode();
                break;
            case R.id.et_keyword:
                startActivity(new Intent(getBaseContext(), SearchClassesActivity.class));
                // This screen is finished so that going back from the new search screen does not
                // return to the old results.
                finish();
                break;
            case R.id.tv_search:
                goToJDCOM();
                break;
        }
    }

    private void changeListMode() {
        // Toggles between 1 and 2. The adapter's view type, the button icon, the span size and the
        // divider are then all updated to match.
        listMode = listMode == 1 ? 2 : 1;
        goodsAdapter.setItemViewType(listMode);

        btnListMode.setImageResource(listMode == 1 ? R.mipmap.toolbar_right_icon : R.mipmap.ic_list_mode_one_line);
        changeListMode(listMode);
    }

    //京东搜索直接跳转
    private void goToJDCOM() {
        // The current keyword is appended as the query value of a search page URL, which opens in
        // WebActivity.
        String url = "https://m.jd.com/ware/search.action?keyword=" + keyword;
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void refreshData() {
        // Paging is reset so the reload asks for page 1. With currentPage at 0, an empty answer
        // shows the empty view rather than the end-of-list toast.
        this.nextPage = 1;
        this.currentPage = 0;
        goodsList.clear();
        goodsAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        getDataType();
    }

    private void initRecyclerView() {
        // Two columns. The span lookup set in changeListMode decides whether each item takes one
        // column or both.
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Both dividers are built once so that changeListMode can remove the same instance it
        // added earlier.
        gridDivider = new GridDividerItemDecoration(mContext, 20, Color.parseColor("#FAFAFA"));
        lineDivider = new RecyclerViewDivider(mContext, 0, 1, Color.parseColor("#BDBDBD"));

        goodsList = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(mContext, goodsList, "coupon");
        goodsAdapter.setItemViewType(listMode);
        recyclerView.setAdapter(goodsAdapter);
        // Flips listMode from 2 to 1, so the view type becomes 1, each item spans 2 columns and
        // the line divider is added.
        changeListMode();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops, the last adapter item is visible and no load is
                // running. For example, with 20 items and last visible position 19, 19 + 1 == 20,
                // so the next page is loaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == goodsAdapter.getItemCount() && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                    getDataType();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The coupon broadcast is sent on every item click, before any navigation.
                User.sendCollectCouponBroadcast(mContext, goodsList.get(position).getCoupon());
                Intent intent = new Intent();
                switch (searchType) {
                    case 1:
                        intent.setClass(mContext, CouponDetailActivity.class);
                        intent.putExtra("coupon_bean", goodsList.get(position));
                        startActivity(intent);
                        break;
                    case 2:
                    case 5:
                        intent.setClass(mContext, CouponDetailActivity.class);
                        intent.putExtra("coupon_bean", goodsList.get(position));
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(mContext, PddGoodsDetailActivity.class);
                        intent.putExtra("coupon_bean", goodsList.get(position));
                        startActivity(intent);
                        break;
                    case 4:
                        // Type 4 opens no local detail screen. It requests a short link built from
                        // the item's detail and coupon URLs.
                        getJDCOMCouponUrl(goodsList.get(position).getDetailUrl(),goodsList.get(position).getCouponUrl());
                        break;
                }

            }
        });
    }

    private void getJDCOMCouponUrl(String detailUrl,String couponUrl) {
        if(!User.isLogin){
            ToastUtils.showCenter("请先登录");
            return;
        }
        // Shown while the short link is requested. toJDCOMWeb hides it again, and showReasonError
        // hides it on failure.
        swipeRefresh.setRefreshing(true);
        // The detail URL is passed first and the coupon URL second. A null or empty short link
        // falls back to opening the detail URL with a no-coupon toast.
        GoodsClient.createJDshotUrl(detailUrl,couponUrl, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int success) {
                // data is treated as the short link. Null or "" falls back to the plain detail
                // URL.
                if (data != null && !"".equals(data)) {
                    toJDCOMWeb((String) data);
                }else{
                    ToastUtils.showCenter("无优惠券，请直接购买");
                    toJDCOMWeb(detailUrl);
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int success) {

            }

            @Override
            public void onFailure(Object errorMsg, int failCode) {
                // The error object is cast to String before showReasonError picks a toast by
                // failCode.
                showReasonError((String) errorMsg, failCode);
            }
        });
    }

    private void toJDCOMWeb(String url) {
        swipeRefresh.setRefreshing(false);
        // Sets the URLs the Kepler web view ignores when going back, before the page is opened.
        KeplerGlobalParameter.getSingleton().setGoBackIgnoredUrl(new String[] {
                "https://www.linkstars.com/click.php","https://www.linkstars.com/click.php"
        });
        try {
            // A KeplerBufferOverflowException is only printed. The spinner is already off, so the
            // screen stays as it was.
            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(url, mKeplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    // One-line mode spans the full row, grid mode takes one of two columns
    private void changeListMode(int listMode) {
        final int spanSize = listMode == 1 ? 2 : 1;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSize;
            }
        });
        // The other mode's divider is removed before this one is added, so only one decoration is
        // attached at a time.
        if (listMode == 1) {
            recyclerView.removeItemDecoration(gridDivider);
            recyclerView.addItemDecoration(lineDivider);
        } else {
            recyclerView.removeItemDecoration(lineDivider);
            recyclerView.addItemDecoration(gridDivider);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    private void updateUI(final boolean isListVisible) {
        // Switched to the UI thread because it is called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isListVisible) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadCouponPddData() {
        SearchGoodsClient.loadPddGoodsByKeyword(this.nextPage, sortDirect_pdd, keyword,false, 0, 0, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int success_code) {
                swipeRefresh.setRefreshing(false);
                // Any code other than 1 shows the empty view in place of the list, even when
                // earlier pages had loaded.
                if (success_code != 1) {
                    updateUI(false);
                    return;
                }
                afterLoadData(list);
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int success) {

            }

            @Override
            public void onFailure(Object errorMsg, int failCode) {
                netWorkException();
            }
        });
    }

    private void loadCouponData() {
        SearchGoodsClient.SearchCouponGoods(this.nextPage, keyword, String.valueOf(sortDirect),
                pack, channel, sort, searchType, new DataResultCient() {
                    @Override
                    public void onSuccess(Object object, List<Object> list, int success_code) {
                        // object carries the total count of results
                        if (object != null && goodsList.size() >= (int) object) {
                            swipeRefresh.setRefreshing(false);
                            ToastUtils.showCenter("已经到底了！");
                            return;
                        }
                        afterLoadData(list);
                    }

                    @Override
                    public <T> void onSuccessByT(Object data, List<T> list, int success) {

                    }

                    @Override
                    public void onFailure(Object errorMsg, int failCode) {
                        netWorkException();
                    }
                });
    }

    private void loadCouponJDData() {
        SearchGoodsClient.loadJDGoodsByKeyWord(nextPage, keyword, 0, 0,1,sortName,sortJD,new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int code) {
                // data is the total result count, as in loadCouponData. Once goodsList holds that
                // many items, loading stops with the end toast.
                if (data != null && goodsList.size() >= (int) data) {
                    swipeRefresh.setRefreshing(false);
                    ToastUtils.showCenter("已经到底了！");
                    return;
                }
                afterLoadData(list);
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int success) {

            }

            @Override
            public void onFailure(Object errorMsg, int failCode) {
                // Unlike the other two loaders, failures here go through showReasonError, so the
                // user sees a reason.
                showReasonError((String) errorMsg, failCode);
            }
        });
    }

    private void showReasonError(final String msg, final int code) {
        // The spinner and loading dialog are cleared first. Then the toast depends on code: 0 for
        // a server or network error, -2 for a data handling error and -1 for the message itself.
        // Any other code shows nothing.
        netWorkException();
        if (code == 0) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (code == -2) {
            ToastUtils.showCenter("处理数据异常");
        } else if (code == -1) {
            ToastUtils.showCenter(msg);
        }

    }

    private void netWorkException() {
        swipeRefresh.setRefreshing(false);
        // The dialog is closed whether or not one is showing here.
        LoadingDialog.dismiss();
    }

    private void afterLoadData(List<Object> list) {
        swipeRefresh.setRefreshing(false);
        // Paging moves on only when items arrived. For example, with nextPage 1 the page becomes
        // current and nextPage becomes 2. Every element must be a CouponBean.
        if (list != null && list.size() > 0) {
            updateUI(true);
            this.currentPage = this.nextPage;
            this.nextPage = this.currentPage + 1;
            for (Object value : list) {
                goodsList.add((CouponBean) value);
            }
            goodsAdapter.notifyDataSetChanged();
        } else {
            // An empty first page shows the empty view. An empty later page keeps the loaded list
            // and toasts the end.
            if (currentPage == 0) {
                updateUI(false);
            } else {
                ToastUtils.showCenter("已经到底了！");
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow, enabled in initial, closes this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
