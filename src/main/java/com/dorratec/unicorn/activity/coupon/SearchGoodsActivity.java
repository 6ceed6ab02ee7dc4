/*
 * Runs a keyword search of goods from one of three sources, searchType 1, 2 and 3 (labelled 淘宝,
 * 拼多多 and 京东), and shows the results in a paged RecyclerView with sort, coupon, new-goods and
 * price-range filters. Each filter or sort change writes its fields and then calls refreshData,
 * which resets paging and clears the list before getDataType asks the matching SearchGoodsClient
 * method for page nextPage. Non-empty replies pass through afterLoadData, which appends rows and
 * advances the page; failures go to showReasonError; both stop the SwipeRefreshLayout spinner.
 * Scrolling to the last item while idle asks for the following page, gated by isLoadNextPage and
 * the spinner state. Tapping a result opens a detail activity for sources 1 and 2, or for source 3
 * fetches a converted link through GoodsClient and opens it in the Kepler web view.
 */
package com.dorratec.unicorn.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.GoodsAdapter;
import com.dorratec.unicorn.customview.GridDividerItemDecoration;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.customview.SortBarView;
import com.dorratec.unicorn.dialog.SelectSortTypeDialog;
import com.dorratec.unicorn.dialog.selectGoodsOriginDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.httpclient.GoodsClient;
import com.dorratec.unicorn.httpclient.SearchGoodsClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.StringUtils;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.bean.KeplerGlobalParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick handles every view registered in initialListener,
 * dispatching on the view id.
 */
public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private List<CouponBean> goodsList;
    private GoodsAdapter goodsAdapter;
    private RecyclerViewDivider lineDivider;
    private RecyclerView recyclerView;
    private GridDividerItemDecoration gridDivider;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    private EditText amountMax;
    private EditText amountMin;

    private TextView actionAmount;

    private LinearLayout actionSortType;
    private TextView tvSort;

    private TextView selectOrigin;
    /**
     * Filled with the sort entry's window x and y each time the sort dialog opens; only the y is
     * used.
     */
    private int[] sortTypeDialogPosition;

    /**
     * Price bounds parsed from the drawer fields by getBetweenAmount, 0 when a field is empty;
     * every request sends them until they are changed or reset.
     */
    private int amountMaxCount = 0;
    private int amountMinCount = 0;
    private int sortDirect = 0;
    /**
     * 1 gives one item per row and 2 gives two per row; initRecyclerView flips this once, so the
     * screen starts in mode 1.
     */
    private int listMode = 2;
    /**
     * nextPage is the page the next request asks for; currentPage is the last page that returned
     * items, with 0 meaning none since the last refresh. afterLoadData advances both.
     */
    private int nextPage = 1;
    private int currentPage = 0;
    /**
     * Adapter position of the last visible item, updated on every scroll and compared with the
     * item count to detect the end of the list.
     */
    private int lastVisibleItem = 0;
    /**
     * True after a page returned items or after a failed request, false once a page comes back
     * empty; scrolling to the end asks for more only while it is true.
     */
    private boolean isLoadNextPage = false;
    /**
     * Selects the source: 1, 2 or 3, shown as 淘宝, 拼多多 and 京东 by getDataType. getKeyFromIntent
     * overwrites this default and uses 1 when the intent has no search_type.
     */
    private int searchType = 2;
    private ImageView mIvCancel;

    private Button actionConfirm;
    private Button actionReset;
    private RelativeLayout drawerContent;
    private TextView openDrawer;
    private TextView mTvDiscount;
    private TextView mTvNewGoods;
    private TextView searchGoodsTitle;
    private TextView toolbarLeft;
    private TextView toolbarTitle;
    private TextView tvSearch;
    private DrawerLayout drawer;

    private ImageView btnListMode;
    private ImageView ivWithpoupon;
    private SortBarView sortBarView;
    private GridLayoutManager gridLayoutManager;
    private String keyword;
    /**
     * A single attach parameter object, reused for every Kepler page this screen opens.
     */
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();
    /**
     * withNewGoods is carried as the 新品 prefix on keyword; withPoupon is sent to every source as
     * the coupon-only flag, as 1 or 0 for source 3.
     */
    private boolean withNewGoods = false;
    private boolean withPoupon = false;
    /**
     * Id of the last choice made in the sort dialog, passed back to it so it opens with that
     * choice marked.
     */
    private int defaultId = 0;
    /**
     * Per-source sort keys: the source-1 key is a field name plus _des or _asc, the source-2 key
     * must be a numeric string because loadCouponPddData parses it with Integer.valueOf, and the
     * source-3 pair is a field name with asc or desc, both empty for the default order.
     */
    private String sortTaobao = "tk_total_commi_des";
    private String sortPdd = "0";
    private String sortJDName = "";
    private String sortJD = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView finds the views every later step uses, initRecyclerView creates
        // goodsList and the adapter that the load callbacks fill, and loadData reads the intent
        // before the first request goes out.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);

        mContext = this;

        initial();
        initView();
        initRecyclerView();
        loadData();
        initialListener();
    }


    private void initial() {

        mContext = this;

        // Enables the action bar up arrow, which onOptionsItemSelected handles by finishing.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initView() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mIvCancel = findViewById(R.id.btn_cancel);
        actionSortType = findViewById(R.id.action_sort_type);
        tvSort = findViewById(R.id.tv_sort);
        selectOrigin = findViewById(R.id.tv_select_origin);

        actionConfirm = findViewById(R.id.action_confirm);
        actionReset = findViewById(R.id.action_reset);
        drawerContent = findViewById(R.id.drawer_content);
        openDrawer = findViewById(R.id.tv_open_drawer);
        mTvDiscount = findViewById(R.id.tv_discount);
        mTvNewGoods = findViewById(R.id.tv_new_goods);
        searchGoodsTitle = findViewById(R.id.tv_search_goods_title);
        toolbarLeft = findViewById(R.id.toolbar_left);
        toolbarTitle = findViewById(R.id.toolbar_title);

        btnListMode = findViewById(R.id.ib_list_mode);

        amountMax = findViewById(R.id.et_amount_max);
        amountMin = findViewById(R.id.et_amount_min);

        actionAmount = findViewById(R.id.action_amount);
        ivWithpoupon = findViewById(R.id.with_poupon);

        sortBarView = findViewById(R.id.sortBarView);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        tvSearch = findViewById(R.id.tv_search);
        drawer = findViewById(R.id.drawer);
    }

    private void loadData() {
        getKeyFromIntent();
        getDataType();
    }

    /**
     * Reads the keyword and source from the launching intent; a null or empty keyword leaves both
     * titles with their layout text, and source 3 also shows the link that searches the mobile
     * site.
     */
    private void getKeyFromIntent() {
        if (getIntent() != null) {
            keyword = getIntent().getStringExtra("search_key");
            searchType = getIntent().getIntExtra("search_type", 1);
            if (keyword != null && !"".equals(keyword)) {
                toolbarTitle.setText(StringUtils.hideKeyword(keyword, 12));
            }
            if (searchType == 3) {
                tvSearch.setVisibility(View.VISIBLE);
            }
            if (keyword != null && !"".equals(keyword)) {
                searchGoodsTitle.setText(StringUtils.hideKeyword(keyword, 12));
            }
        }
    }

    private void initialListener() {

        // Every view registered here goes to onClick; the sort bar, the drawer and pull-to-refresh
        // get their own listeners below.
        toolbarLeft.setOnClickListener(this);

        btnListMode.setOnClickListener(this);
        ivWithpoupon.setOnClickListener(this);
        actionAmount.setOnClickListener(this);

        sortBarView.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        mTvNewGoods.setOnClickListener(this);
        mTvDiscount.setOnClickListener(this);
        openDrawer.setOnClickListener(this);
        actionReset.setOnClickListener(this);
        actionConfirm.setOnClickListener(this);
        selectOrigin.setOnClickListener(this);
        actionSortType.setOnClickListener(this);
        searchGoodsTitle.setOnClickListener(this);
        mIvCancel.setOnClickListener(this);

        sortBarView.setOnItemClickListener(new SortBarView.OnItemClickListener() {
            @Override
            public void onItem1Click(boolean isDesc) {
                // Commission sort changes only the source-1 key; the other sources go back to
                // their default order (source 2 code 0, source 3 empty). Example: descending gives
                // tk_total_commi_des.
                sortTaobao = "tk_total_commi" + (isDesc ? "_des" : "_asc");
                sortPdd = "0";
                sortJD = "";
                sortJDName = "";
                refreshData();
            }

            @Override
            public void onItem2Click(boolean isDesc) {
                // Sales sort for all three sources: descending gives total_sales_des, source-2
                // code 6 and desc on inOrderCount30Days; ascending gives total_sales_asc, 5 and
                // asc.
                sortTaobao = "total_sales" + (isDesc ? "_des" : "_asc");
                sortPdd = isDesc ? "6" : "5";
                sortJD = isDesc ? "desc" : "asc";
                sortJDName = "inOrderCount30Days";
                refreshData();
            }

            @Override
            public void onItem3Click(boolean isDesc) {
                // Price sort: descending gives price_des, source-2 code 4 and desc on price;
                // ascending gives price_asc, 3 and asc.
                sortTaobao = "price" + (isDesc ? "_des" : "_asc");
                sortPdd = isDesc ? "4" : "3";
                sortJD = isDesc ? "desc" : "asc";
                sortJDName = "price";
                refreshData();
            }

            @Override
            public void onItem4Click(boolean isDesc) {
                // Only the source-1 key changes here; the other sources keep whatever order was
                // last set.
                sortTaobao = "tk_total_sales" + (isDesc ? "_des" : "_asc");
                refreshData();
            }
        });
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {

            }

            @Override
            public void onDrawerOpened(@NonNull View view) {

            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
                // Highlight the filter entry while a price range is set
                if (TextUtils.isEmpty(amountMax.getText()) && TextUtils.isEmpty(amountMin.getText())) {
                    openDrawer.setTextColor(Color.parseColor("#333333"));
                    openDrawer.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.ic_screen), null);
                } else {
                    // Reached when at least one of the two fields has text, even if Confirm was
                    // not pressed.
                    openDrawer.setTextColor(Color.parseColor("#FF5353"));
                    openDrawer.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.ic_screen_focus), null);
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1 with the current filters.
                refreshData();
            }
        });
    }

    private void showSelectOriginDialog() {
        // The arrow points up while the dialog is open and turns down again on a pick or a
        // dismiss; the dialog receives the current searchType so it can mark it.
        selectOrigin.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.icon_arrow_up_red), null);
        selectGoodsOriginDialog dialog = selectGoodsOriginDialog.newInstance(searchType);
        dialog.show(getFragmentManager(), "selectGoodsOriginDialog");
        dialog.setOnItemClickListener(new selectGoodsOriginDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int type) {
                // The picked type becomes the source before the reload; a type outside 1 to 3
                // keeps the label 淘宝 here.
                searchType = type;
                String typeName = "淘宝";
                switch (type) {
                    case 1:
                        typeName = "淘宝";
                        break;
                    case 2:
                        typeName = "拼多多";
                        break;
                    case 3:
                        typeName = "京东";
                        break;
                }
                selectOrigin.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.icon_arrow_down_red), null);
                selectOrigin.setText(typeName);
                refreshData();
            }

            @Override
            public void onDismiss() {
                selectOrigin.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.icon_arrow_down_red), null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            // Both ids toggle the list mode.
            case R.id.toolbar_right:
            case R.id.ib_list_mode:
                changeListMode();
                break;
            case R.id.action_sort_type:
                showSelectSortDialog();
                break;
            case R.id.tv_open_drawer:
                drawer.openDrawer(drawerContent);
                break;
            case R.id.with_poupon:
                // with_poupon and tv_discount flip the same withPoupon flag, and each updates only
                // its own view's look.
                withPoupon = !withPoupon;
                ivWithpoupon.setImageResource(withPoupon ? R.mipmap.voucher_icon : R.mipmap.voucher_off_icon);
                refreshData();
                break;
            case R.id.tv_new_goods:
                withNewGoods = !withNewGoods;
                mTvNewGoods.setBackgroundResource(withNewGoods ? R.drawable.btn_selector_25 : R.drawable.btn_selector_13);
                mTvNewGoods.setTextColor(withNewGoods ? Color.parseColor("#FF5353") : Color.parseColor("#333333"));
                // The flag lives in the keyword itself: with the flag on, "phone" becomes
                // "新品phone", and turning it off cuts the two-character prefix back to "phone". The
                // startsWith checks prevent a double prefix or a wrong cut.
                if (withNewGoods && !keyword.startsWith("新品")) keyword = "新品" + keyword;
                if (!withNewGoods && keyword.startsWith("新品")) keyword = keyword.substring(2, keyword.length());
                refreshData();
                break;
            case R.id.tv_discount:
                withPoupon = !withPoupon;
                mTvDiscount.setBackgroundResource(withPoupon ? R.drawable.btn_selector_25 : R.drawable.btn_selector_13);
                mTvDiscount.setTextColor(withPoupon ? Color.parseColor("#FF5353") : Color.parseColor("#333333"));
                refreshData();
                break;
            case R.id.action_confirm:
                // Reads the typed bounds before the drawer closes, so the reload uses them.
                getBetweenAmount();
                drawer.closeDrawers();
                refreshData();
                break;
            case R.id.action_reset:
                // Clearing the fields and zeroing the bounds together keeps the drawer highlight,
                // set on close, and the requests in step.
                amountMax.setText("");
                amountMin.setText("");
                amountMaxCount = 0;
                amountMinCount = 0;
                drawer.closeDrawers();
                refreshData();
                break;
            case R.id.action_amount:
                // Applies the typed bounds without the drawer, and does nothing while no keyword
                // was given.
                if (keyword == null) {
                    return;
                }
                getBetweenAmount();
                refreshData();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.tv_select_origin:
                showSelectOriginDialog();
                break;
            case R.id.tv_search:
                goToJDCOM();
                break;
            case R.id.tv_search_goods_title:
                finish();
                break;
            default:
                break;
        }
    }

    private void changeListMode() {
        // Flips the mode and tells the adapter which item layout to use before changeListMode(int)
        // updates span sizes and dividers.
        listMode = listMode == 1 ? 2 : 1;
        goodsAdapter.setItemViewType(listMode);
        btnListMode.setImageResource(listMode == 1 ? R.mipmap.toolbar_right_icon : R.mipmap.ic_list_mode_one_line);
        changeListMode(listMode);
    }

    private void goToJDCOM() {
        // Opens the mobile-site search for the current keyword in WebActivity and requires login;
        // Uri.encode escapes the keyword so spaces and non-ASCII text survive in the query.
        if (!User.isLogin) {
            ToastUtils.showCenter("请先登录");
            return;
        }
        String url = "https://m.jd.com/ware/search.action?keyword=" + Uri.encode(keyword);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * An empty field stores 0. A price is cut to a whole int: "12.5" gives 12, and anything above
     * 2147483647 gives 2147483647.
     */
    private void getBetweenAmount() {
        if (amountMax.getText() != null && !"".equals(amountMax.getText().toString())) {
            // The cast truncates toward zero, so "-3.7" gives -3.
            amountMaxCount = (int) Double.parseDouble(amountMax.getText().toString());
        } else {
            amountMaxCount = 0;
        }
        if (amountMin.getText() != null && !"".equals(amountMin.getText().toString())) {
            amountMinCount = (int) Double.parseDouble(amountMin.getText().toString());
        } else {
            amountMinCount = 0;
        }
    }

    private void refreshData() {
        // Starts a fresh search: paging returns to page 1 and lastVisibleItem to 0, and the list
        // is cleared and the adapter told before the request, so no rows from the old query stay
        // on screen while the new one loads.
        nextPage = 1;
        currentPage = 0;
        goodsList.clear();
        lastVisibleItem = 0;
        goodsAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        getDataType();
    }

    private void getDataType() {
        // Serves the first page (from loadData or refreshData) and later pages (from the scroll
        // listener). Turning the spinner on here also keeps the scroll listener from sending a
        // second request until a callback turns it off.
        swipeRefresh.setRefreshing(true);
        if (searchType == 1) {
            loadCouponData();
            selectOrigin.setText("淘宝");
        } else if (searchType == 2) {
            loadCouponPddData();
            selectOrigin.setText("拼多多");
        } else if (searchType == 3) {
            loadCouponJDData();
            selectOrigin.setText("京东");
        }
    }

    private void initRecyclerView() {
        // A two-span grid whose span per item is set by changeListMode(int); both dividers are
        // built once so changeListMode can swap them. The changeListMode() call below flips
        // listMode from 2 to 1, so the first layout has one item per row.
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        gridDivider = new GridDividerItemDecoration(mContext, 20, Color.parseColor("#FAFAFA"));
        lineDivider = new RecyclerViewDivider(mContext, 0, 1, Color.parseColor("#BDBDBD"));

        goodsList = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(mContext, goodsList, "coupon");
        goodsAdapter.setItemViewType(listMode);
        recyclerView.setAdapter(goodsAdapter);
        changeListMode();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped on the very last item. Example: 20
                // items with last visible position 19 gives 19 + 1 == 20. isLoadNextPage blocks
                // requests after an empty page, and the spinner check blocks a second request
                // while one is pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == goodsAdapter.getItemCount() && isLoadNextPage && !swipeRefresh.isRefreshing()) {
                    getDataType();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored here because onScrollStateChanged gets no position to compare against the
                // item count.
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        });

        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sources 1 and 2 open their own detail screens with the CouponBean; source 3
                // converts its links first and opens the result in the Kepler web view.
                if (searchType == 1) {
                    Intent intent = new Intent(mContext, CouponDetailActivity.class);
                    intent.putExtra("coupon_bean", goodsList.get(position));
                    intent.putExtra("type", "ali");
                    startActivity(intent);
                } else if (searchType == 2) {
                    Intent intent = new Intent(mContext, PddGoodsDetailActivity.class);
                    intent.putExtra("coupon_bean", goodsList.get(position));
                    intent.putExtra("type", "ali");
                    startActivity(intent);
                } else if (searchType == 3) {
                    getJDCOMCouponUrl(goodsList.get(position).getDetailUrl(), goodsList.get(position).getCouponUrl());
                }
            }
        });
    }

    private void getJDCOMCouponUrl(String detailUrl, String couponUrl) {

        // Without login no request is sent and the spinner is not started.
        if (!User.isLogin) {
            ToastUtils.showCenter("请先登录");
            return;
        }
        swipeRefresh.setRefreshing(true);
        // The detail URL is passed first and the coupon URL second. The spinner started above is
        // stopped in toJDCOMWeb on success, or in showReasonError on failure.
        GoodsClient.createJDshotUrl(detailUrl, couponUrl, new DataResultCient() {
            @Override
            public <T> void onSuccessByT(Object obj, List<T> bean, int from) {

            }

            @Override
            public void onSuccess(Object message, List<Object> listObj, int reason) {
                // A null or empty reply means no converted link came back, so the goods page is
                // opened instead.
                if (message == null || ("").equals(message)) {
                    ToastUtils.showCenter("无优惠券，请直接购买");
                    toJDCOMWeb(detailUrl);
                } else {
                    toJDCOMWeb((String) message);
                }
            }

            @Override
            public void onFailure(Object errMessage, int errorCode) {
                showReasonError((String) errMessage, errorCode);

            }
        });
    }

    private void toJDCOMWeb(String turnUrl) {
        // Stops the spinner started in getJDCOMCouponUrl.
        swipeRefresh.setRefreshing(false);
        // URLs the Kepler page skips when going back, set on the shared singleton before each
        // open.
        KeplerGlobalParameter.getSingleton().setGoBackIgnoredUrl(new String[]{"https://www.linkstars.com/click.php", "https://www.linkstars.com/click.php"});
        try {
            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(turnUrl, mKeplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    private void changeListMode(int mode) {
        // Mode 1 gives each item both spans of the two-span grid, so one per row; mode 2 gives one
        // span each, so two per row.
        final int spanSize = (mode == 1) ? 2 : 1;

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSize;
            }
        });
        // The other divider is removed first, so toggling never stacks both dividers or adds the
        // same one twice.
        if (mode == 2) {
            recyclerView.removeItemDecoration(gridDivider);
            recyclerView.addItemDecoration(lineDivider);
        } else {
            recyclerView.removeItemDecoration(lineDivider);
            recyclerView.addItemDecoration(gridDivider);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    private void updateUI(final boolean haveData) {
        // Runs on the UI thread because request callbacks call it; afterwards exactly one of the
        // list and the empty view is visible.
        runOnUiThread(new Runnable() {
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

    private void hideSortBar() {
        sortBarView.setVisibility(View.GONE);
    }

    private void loadCouponPddData() {
        // Bounds are passed min then max, as in loadCouponData; loadCouponJDData takes them the
        // other way round.
        SearchGoodsClient.loadPddGoodsByKeyword(
                nextPage
                , Integer.valueOf(sortPdd)
                , keyword
                , withPoupon
                , amountMinCount
                , amountMaxCount
                , new DataResultCient() {
                    @Override
                    public <T> void onSuccessByT(Object obj, List<T> bean, int from) {

                    }

                    @Override
                    public void onSuccess(Object message, List<Object> listObj, int reason) {
                        swipeRefresh.setRefreshing(false);
                        // Any reason other than 1 counts as no result: paging stops and the empty
                        // view replaces the list, whatever page was being fetched.
                        if (reason != 1) {
                            isLoadNextPage = false;
                            updateUI(false);
                            return;
                        }
                        afterLoadData(listObj);
                    }

                    @Override
                    public void onFailure(Object errMessage, int errorCode) {
                        showReasonError((String) errMessage, errorCode);
                    }
                });
    }

    private void loadCouponJDData() {
        // Bounds are passed max first, then min, and the coupon flag is passed as 1 or 0.
        SearchGoodsClient.loadJDGoodsByKeyWord(
                nextPage
                , keyword
                , amountMaxCount
                , amountMinCount
                , withPoupon ? 1 : 0
                , sortJDName
                , sortJD
                , new DataResultCient() {
                    @Override
                    public <T> void onSuccessByT(Object obj, List<T> bean, int from) {

                    }

                    @Override
                    public void onSuccess(Object message, List<Object> listObj, int reason) {
                        // message carries the total number of results
                        if (message != null && (goodsList.size() >= (Integer) message)) {
                            // Example: with a total of 40 and 40 items already shown, the call
                            // ends here with a toast and leaves isLoadNextPage as it was. A
                            // non-null message must be an Integer for the cast.
                            swipeRefresh.setRefreshing(false);
                            ToastUtils.showCenter("已经到底了！");
                            return;
                        }
                        afterLoadData(listObj);
                    }

                    @Override
                    public void onFailure(Object errMessage, int errorCode) {
                        showReasonError((String) errMessage, errorCode);
                    }
                });
    }

    private void showReasonError(String message, int errorCode) {
        // Each failure stops the spinner and turns paging back on through netWorkException, so
        // scrolling to the end retries the same page. Codes 0, -2 and -1 each show a toast, -1
        // with the server's own message; any other code shows none.
        netWorkException();
        if (errorCode == 0) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (errorCode == -2) {
            ToastUtils.showCenter("处理数据异常");
        } else if (errorCode == -1) {
            ToastUtils.showCenter(message);
        }
    }

    private void loadCouponData() {
        SearchGoodsClient.loadTaobaoGoodsByKeyWord(
                nextPage
                , keyword
                , amountMinCount
                , amountMaxCount
                , sortTaobao
                , withPoupon
                , new DataResultCient() {
                    @Override
                    public <T> void onSuccessByT(Object obj, List<T> bean, int from) {

                    }

                    @Override
                    public void onSuccess(Object message, List<Object> listObj, int reason) {
                        // Every success, whatever its reason code, goes to afterLoadData.
                        afterLoadData(listObj);
                    }

                    @Override
                    public void onFailure(Object errMessage, int errorCode) {
                        showReasonError((String) errMessage, errorCode);
                    }
                });
    }

    private void afterLoadData(List<Object> listObj) {
        // Example: after a refresh nextPage is 1, and a non-empty reply sets currentPage to 1 and
        // nextPage to 2. An empty reply with currentPage 0 means the search found nothing and
        // shows the empty view; after at least one page it only reports the end. Each item must be
        // a CouponBean or the cast throws.
        swipeRefresh.setRefreshing(false);
        if (listObj != null && listObj.size() > 0) {
            updateUI(true);
            currentPage = nextPage;
            isLoadNextPage = true;
            nextPage = currentPage + 1;
            for (Object b : listObj) {
                goodsList.add((CouponBean) b);
            }
            goodsAdapter.notifyDataSetChanged();
        } else {
            isLoadNextPage = false;
            if (currentPage == 0) {
                updateUI(false);
            } else {
                ToastUtils.showCenter("已经到底了！");
            }
        }
    }

    private void netWorkException() {
        swipeRefresh.setRefreshing(false);
        // nextPage was not advanced, so setting this true lets the failed page be requested again.
        isLoadNextPage = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initial and initView closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        goodsList.clear();
    }

    private void showSelectSortDialog() {
        // Passes a y position 50 below the sort entry's top, in window coordinates, together with
        // defaultId so the last choice is marked.
        sortTypeDialogPosition = new int[2];
        actionSortType.getLocationInWindow(sortTypeDialogPosition);
        tvSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.icon_arrow_up_red), null);
        SelectSortTypeDialog dialog = SelectSortTypeDialog.newInstance(defaultId, sortTypeDialogPosition[1] + 50);
        dialog.show(getFragmentManager(), "SelectSortTypeDialog");
        dialog.setOnItemClickListener(new SelectSortTypeDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int id, String sortType, String sortTaobao, String sortPdd, String sortJD, String sortJDName) {
                tvSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.icon_arrow_down_red), null);
                defaultId = id;
                // The listener's parameters shadow the fields, so SearchGoodsActivity.this is
                // needed to store them; all four sort keys are replaced together before the
                // reload.
                SearchGoodsActivity.this.sortTaobao = sortTaobao;
                SearchGoodsActivity.this.sortPdd = sortPdd;
                tvSort.setText(sortType);
                SearchGoodsActivity.this.sortJD = sortJD;
                SearchGoodsActivity.this.sortJDName = sortJDName;
                refreshData();
            }

            @Override
            public void onDismiss() {
                tvSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.icon_arrow_down_red), null);
            }
        });
    }
}
