/*
 * Runs a paged coupon search. The keyword from the text field is sent with a page number to the
 * server, and each returned JSON array is appended to one shared list that backs the grid adapter.
 * A search click or a pull-to-refresh resets the paging fields and the list, then requests page 1.
 * The scroll listener asks for the next page only when the list is idle at its last row, a further
 * page is allowed and no request is running. The refresh spinner doubles as the in-flight flag, so
 * every response path turns it off. Tapping a row records it through a separate collect request
 * and opens its detail screen.
 */
package com.dorratec.unicorn.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.GoodsAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchCouponActivity extends BaseActivity {

    private static final String TAG = "SearchCouponActivity";

    private Context mContext;

    private EditText etKeyword;
    private ImageButton btnSearch;

    SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private GoodsAdapter goodsAdapter;
    /**
     * Created once in initRecyclerView and passed to the adapter; this class only clears it or
     * appends to it and then notifies the adapter.
     */
    private List<CouponBean> goodsList;
    /**
     * nextPage is the page sent with the next request; currentPage is the last page that returned
     * rows, and 0 means nothing is shown yet, which is how the response handler tells a first-page
     * failure from the end of the list.
     */
    private int nextPage = 1;
    private int currentPage = 0;
    /**
     * Refreshed on every scroll from the layout manager and compared with the adapter's count to
     * detect that the bottom row is visible.
     */
    private int lastVisibleItem = 0;
    /**
     * Set true after a page returns rows, after an HTTP error or after a transport failure; set
     * false when a page comes back empty or the handler throws. It gates the scroll-triggered
     * request.
     */
    private boolean isLoadNextPage = false;

    TextView emptyView;
    /**
     * Null until the first search, so the request made from onCreate sends a null key.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_coupon);

        // initial sets mContext before initRecyclerView uses it for the divider and adapter, and
        // initView must find the views before the recycler setup and listeners touch them.
        initial();
        initView();
        initRecyclerView();
        initListener();
        // The first request asks for page 1 without a keyword and without starting the spinner.
        loadData();
    }

    private void initListener() {
        //搜索按钮点击事件
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freshView();
            }
        });
        //刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                freshView();
            }
        });
    }

    /**
     * Resets paging so the new keyword starts at page 1 with an empty list; clearing before the
     * request keeps rows of an earlier query from mixing with the new ones. Turning the spinner on
     * also blocks the scroll listener until the response arrives.
     */
    private void freshView() {
        //搜索
        keyword = etKeyword.getText().toString();

        nextPage = 1;
        currentPage = 0;
        goodsList.clear();
        goodsAdapter.notifyDataSetChanged();

        swipeRefresh.setRefreshing(true);
        //刷新数据
        loadCouponData();
    }

    private void initView() {
        etKeyword = findViewById(R.id.et_keyword);
        btnSearch = findViewById(R.id.btn_search);

        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        //空数据页
        emptyView = findViewById(R.id.emptyView);
    }

    private void loadData() {
        loadCouponData();
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        // A one-column grid, so it lays out like a vertical list; it is kept in a field because
        // onScrolled reads the last visible position from it.
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // 设置分隔线
        recyclerView.addItemDecoration(new RecyclerViewDivider(
                mContext, LinearLayoutManager.HORIZONTAL));
        goodsList = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(mContext, goodsList, "coupon");
        goodsAdapter.setItemViewType(1);
        recyclerView.setAdapter(goodsAdapter);

        //设置滚动加载更多数据
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 rows the last index is 9, so 9 + 1 == 10 triggers the next
                // page; the isRefreshing check stops a second request while one is pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == goodsAdapter.getItemCount()
                        && isLoadNextPage
                        && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                    loadCouponData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        });

        // item点击
        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The collect request is fired without waiting for its answer and is skipped when
                // there is no session; the detail screen opens in every case.
                postCollectCoupon(goodsList.get(position));
                Intent intent = new Intent(mContext, CouponDetailActivity.class);
                intent.putExtra("coupon_bean", goodsList.get(position));
                intent.putExtra("type", "ali");
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the list when haveData is true, otherwise the empty view. The change is posted to the UI
     * thread.
     */
    private void updateUI(final boolean haveData) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (haveData) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Requests 10 rows of page nextPage for the current keyword, with the platform parameter sent
     * as null. This method changes no paging field itself; the callbacks below advance or keep
     * them.
     */
    private void loadCouponData() {
        ParameterFactory params = new ParameterFactory("SearchAlimama");
        params.putParam("perPageSize", 10);
        params.putParam("toPage", nextPage);
        //搜索关键字
        params.putParam("key", keyword);
        params.putParam("platform", null);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                //停止刷新动画
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();

                try {
                    if (response.isSuccessful()) {
                        ResultJson result = response.body();
                        // Rows are parsed only when both flags on the result are true; any other
                        // result goes to the status handling in the else branch.
                        if (result.isSuccess() && result.isH()) {
                            JSONArray array = new JSONArray(result.getDataJson());
                            if (array.length() > 0) {
                                updateUI(true);
                                isLoadNextPage = true;
                                // Paging advances only after rows arrive: with nextPage 3 a
                                // non-empty page sets currentPage to 3 and nextPage to 4, so a
                                // failed request repeats the same page next time.
                                currentPage = nextPage;
                                nextPage = currentPage + 1;

                                goodsList.addAll(CouponBean.arrayFromData(array.toString()));
                                goodsAdapter.notifyDataSetChanged();
                            } else {
                                isLoadNextPage = false;
                                // The empty view replaces the list only while no page has been
                                // loaded.
                                if (currentPage == 0) {
                                    updateUI(false);
                                }
                            }

                        } else {
                            isLoadNextPage = false;
                            if (currentPage == 0) {

                                //无数据，页面显示空白提示
                                updateUI(false);
                                if (result.getS() == -82) {
                                    ToastUtils.showCenter(result.getMsg());
                                }
                            } else {
                                // Once a page is listed, -82 keeps paging enabled so the next scroll
                                // retries. Any other status is reported as the end of the list.
                                if (result.getS() == -82) {
                                    isLoadNextPage = true;
                                    ToastUtils.showCenter(result.getMsg());
                                } else {
                                    ToastUtils.showCenter("已经到底了！");
                                }
                            }
                        }
                    } else {
                        // An HTTP error keeps paging enabled, so the next scroll to the bottom
                        // retries the same page.
                        isLoadNextPage = true;
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception ex) {
                    // Any exception here, such as a null body or malformed JSON, disables paging
                    // and swaps the list for the empty view even when earlier pages were shown.
                    Log.e(TAG, ex.toString());
                    ex.printStackTrace();
                    isLoadNextPage = false;
                    ToastUtils.showCenter("抱歉，出现异常");
                    updateUI(false);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                // A transport failure leaves nextPage unchanged and re-enables paging, so
                // scrolling to the bottom again retries the same page.
                isLoadNextPage = true;
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * 收藏优惠券
     */
    private void postCollectCoupon(CouponBean couponBean) {
        // Without a session no collect request is made.
        if (TextUtils.isEmpty(User.session)) {
            return;
        }
        // Copies the coupon's fields into a request of type "2"; on the response side, exceptions
        // and failures are only logged.
        ParameterFactory params = new ParameterFactory(User.session, "SetCollect2");
        params.putParam("type", "2");

        params.putParam("name", couponBean.getName());
        //价格
        params.putParam("origin", couponBean.getOrigin());
        //销量
        params.putParam("sales", couponBean.getSales());
        //优惠类型
        params.putParam("couponType", couponBean.getType());
        //最低消费
        params.putParam("price", couponBean.getPrice());
        //优惠金额
        params.putParam("amount", couponBean.getAmount());
        //优惠
        params.putParam("discount", couponBean.getDiscount());
        //优惠券链接
        params.putParam("couponurl", couponBean.getCouponUrl());
        //商品图片链接
        params.putParam("pictureurl", couponBean.getPictureUrl());
        //店铺
        params.putParam("shop", couponBean.getShop());
        //商品id
        params.putParam("id", couponBean.getId());
        //商品链接
        params.putParam("detailurl", couponBean.getDetailUrl());
        //有效期
        params.putParam("validstart", couponBean.getValidstart());
        params.putParam("validend", couponBean.getValidEnd());
        //佣金比例
        params.putParam("commissionrate", couponBean.getCommissionRate());
        //销售人
        params.putParam("seller", couponBean.getSeller());
        //上架时间
        params.putParam("shelfdtt", couponBean.getShelfdtt());
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (response.isSuccessful()) {
                        ResultJson result = response.body();
                        result.isSuccess();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                Log.e(TAG, "", t);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
