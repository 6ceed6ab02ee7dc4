/*
 * Shows a paged, sortable list of coupons fetched from the app's POST API, with one or two items
 * per row. Creating the view wires up the widgets, listeners and RecyclerView, then fills the list
 * from a cached first page or from the network. Every fetch goes through loadCouponData, whose
 * reply is passed to handlerData. handlerData appends items to the shared goodsList and advances
 * the page counters; refreshing, resorting and scrolling to the end all reuse this path. The
 * paging fields and the sort pair are read both when a request is sent and when its asynchronous
 * reply arrives, and the reply compares them to drop outdated answers.
 */
package com.dorratec.unicorn.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.coupon.CouponDetailActivity;
import com.dorratec.unicorn.activity.coupon.SearchClassesActivity;
import com.dorratec.unicorn.adapter.GoodsAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.GridDividerItemDecoration;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.customview.SortBarView;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.MyConfig;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponFragment extends Fragment {

    private static final String TAG = "CouponFragment";
    private TextView etKeyword;

    /**
     * Created once in onCreate and handed to the adapter by reference, so items added or cleared
     * here are what the adapter shows after a notify call. It survives view recreation, which lets
     * loadData skip reloading.
     */
    private List<CouponBean> goodsList;

    private View rootView;
    private MainActivity activity;
    /**
     * Set lazily in initData. loadData reads it, so initData must run before loadData, as
     * onCreateView orders them.
     */
    private ACache cache;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    private SortBarView sortBarView;
    private ImageButton btnListMode;
    private RecyclerView recyclerView;

    private Context mContext;
    private GoodsAdapter goodsAdapter;
    private GridLayoutManager gridLayoutManager;
    private GridDividerItemDecoration gridDivider;
    private RecyclerViewDivider lineDivider;

    //1单列列表，2双列网格
    private int listMode = 2;
    /**
     * Sort code and direction sent with each request. The sort bar sets the direction to "0" when
     * the tapped item is checked and to "1" otherwise.
     */
    private String sort = "0";
    private String sortDirect="0";

    /**
     * nextPage is the page to ask for, and handlerData sets it to currentPage + 1 after each
     * non-empty reply. countPage is the server's page total; scrolling loads more only while
     * currentPage is below it. Example: a reply with currentPage 1 and countPage 3 leaves nextPage
     * at 2, so reaching the bottom requests page 2.
     */
    private int nextPage = 1;
    private int currentPage = 0;
    private int countPage = 0;
    /**
     * Written in onScrolled from the layout manager and read when scrolling stops, to tell whether
     * the last item is on screen.
     */
    private int lastVisibleItem = 0;


    public static CouponFragment newInstance() {
        return new CouponFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        goodsList = new ArrayList<>();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView finds the views that the listeners and the RecyclerView
        // setup use, and initData supplies the cache that loadData reads.
        rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
        initView();
        initListener();
        initRecyclerView();
        initData();
        loadData();
        return rootView;
    }

    private void loadData() {
        // The fragment outlives its view across tab switches; the list it holds is shown again.
        if (!goodsList.isEmpty()) return;

        // A cached string is shown without a request or loading dialog; only when nothing is
        // cached does the dialog appear and the network fetch start.
        String dataStr = cache.getAsString(MyConfig.CACHE_FRAGMENT_POSTAGE);

        if (dataStr == null) {
            LoadingDialog.show(getActivity());
            loadCouponData();
        }else{
            handlerData(dataStr);
        }

    }

    private void initData() {
        if (getActivity() != null) {
            // The cast assumes the host is MainActivity. The field is later used as the context
            // for server message toasts.
            activity = (MainActivity) getActivity();
        }
        if (cache == null) {
            cache = ACache.get(activity);
        }
    }

    private void initView() {
        etKeyword = rootView.findViewById(R.id.et_keyword);
        sortBarView = rootView.findViewById(R.id.sortBarView);
        btnListMode = rootView.findViewById(R.id.btn_list_mode);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        emptyView = rootView.findViewById(R.id.emptyView);
    }

    private void initListener(){

        etKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the keyword field opens a separate search screen rather than accepting
                // input here.
                startActivity(new Intent(getActivity(), SearchClassesActivity.class));
            }
        });

        btnListMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeListMode();
            }
        });

        sortBarView.setOnItemClickListener(new SortBarView.OnItemClickListener() {
            @Override
            public void onItem1Click(boolean checked) {
                // Each sort item sets its own code and direction, then refreshData discards the
                // current list and requests page 1 in the new order.
                sort = "0";
                sortDirect = checked ? "0" : "1";
                refreshData();
            }

            @Override
            public void onItem2Click(boolean checked) {
                sort = "3";
                sortDirect = checked ? "0" : "1";
                refreshData();
            }

            @Override
            public void onItem3Click(boolean checked) {
                sort = "1";
                sortDirect = checked ? "0" : "1";
                refreshData();
            }

            @Override
            public void onItem4Click(boolean checked) {
                sort = "4";
                sortDirect = checked ? "0" : "1";
                refreshData();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses the same reset as a sort change, keeping the current sort.
                refreshData();
            }
        });
    }

    private void changeListMode() {
        // Flips between 1 and 2; the icon then shows the mode the next tap would switch to.
        listMode = listMode == 1 ? 2 : 1;
        goodsAdapter.setItemViewType(listMode);
        btnListMode.setImageResource(listMode==1 ? R.mipmap.toolbar_right_icon:R.mipmap.ic_list_mode_one_line);
        changeListMode(listMode);
    }

    private void refreshData() {
        // Resetting the counters lets the reply's page check match page 1. It also stops the
        // scroll listener from requesting more until a reply sets countPage again. Clearing and
        // notifying first empties the screen while the spinner shows.
        nextPage = 1;
        currentPage = 0;
        countPage = 0;
        goodsList.clear();
        goodsAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        loadCouponData();
    }


    private void initRecyclerView() {

        // 创建一个两列的网格布局管理器
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        // 设置布局管理器
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Both dividers are built once so changeListMode can remove and add the same instances
        // when switching.
        gridDivider = new GridDividerItemDecoration(getActivity(), 20, Color.parseColor("#FAFAFA"));
        lineDivider = new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, 1, Color.parseColor("#FAFAFA"));

        // The adapter receives the same list instance, so later addAll and clear calls on
        // goodsList appear after notifyDataSetChanged.
        goodsAdapter = new GoodsAdapter(getActivity(), goodsList,"coupon");
        goodsAdapter.setItemViewType(listMode);
        recyclerView.setAdapter(goodsAdapter);


        // listMode starts at 2, so this call flips it to 1 and the screen opens with one item per
        // row (span size 2).
        changeListMode();



        // 为recyclerview设置滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // 在滑动过程中，判断RecyclerView滑动状态，来实现自动加载功能
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //SCROLL_STATE_IDLE，是当屏幕停止滚动时
                //SCROLL_STATE_DRAGGING 是当屏幕滚动且用户使用的触碰或手指还在屏幕上
                //SCROLL_STATE_SETTLING 是由于用户的操作，屏幕产生惯性滑动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        // 加载判断条件：最后可见条目的位置+1 == RecyclerView 目前条目数
                        && lastVisibleItem + 1 == goodsAdapter.getItemCount()
                        && currentPage < countPage) {
                    // The refresh spinner also acts as a busy flag, so no second page request
                    // starts while one is running.
                    if(!swipeRefresh.isRefreshing()){
                        swipeRefresh.setRefreshing(true);
                        loadCouponData();
                    }
                }
            }

            // 在滑动完成后，拿到最后一个可见的item的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        });

        //列表项点击事件
        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                //发送领取记录
                User.sendCollectCouponBroadcast(mContext,goodsList.get(position).getCoupon());
                // The tapped CouponBean is passed whole under "coupon_bean". The position indexes
                // goodsList, which is the adapter's own list.
                Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
                intent.putExtra("coupon_bean",goodsList.get(position));
                startActivity(intent);
            }
        });
    }




    //按模式切换列数和分割线
    private void changeListMode(int mode) {
        // Example: mode 1 gives span size 2 of 2, so one item per row; mode 2 gives span size 1,
        // so two per row. Removing one divider before adding the other keeps exactly one of them
        // attached.
        final int spanSize = mode == 1 ? 2 : 1;
        //1列或2列展示
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                    return spanSize;
            }
        });

        if(mode == 2){
            recyclerView.removeItemDecoration(gridDivider);
            recyclerView.addItemDecoration(lineDivider);
        }else{
            recyclerView.removeItemDecoration(lineDivider);
            recyclerView.addItemDecoration(gridDivider);
        }
        goodsAdapter.notifyDataSetChanged();
    }





    private void updateUI(final boolean hasData) {
        // Returns when the fragment is detached. Posting to the UI thread lets callers on any
        // thread use it.
        if (getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasData) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /*****
     * 从接口加载数据
     *
     */
    private void loadCouponData() {
        // Asks for 10 items of page nextPage in the current sort, with empty keyword and pack.
        ParameterFactory factory = new ParameterFactory("CouponSearch");
        factory.putParam("pageSize", 10);
        factory.putParam("currentPage", nextPage);
        factory.putParam("keyword", "");
        factory.putParam("sort", sort);
        factory.putParam("sortDirect", sortDirect);
        factory.putParam("pack", "");
        // Page and sort are copied at send time so the reply can tell whether the screen has moved
        // on since.
        final int page = nextPage;
        final String pageSort = sort;
        final String pageSortDirect = sortDirect;

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // A reply to a page asked before a new sort or refresh belongs to the old list; the
                // new request's reply ends the spinner.
                if (page != nextPage || !pageSort.equals(sort) || !pageSortDirect.equals(sortDirect)) return;
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();

                try {
                    // For a non-2xx reply only a toast is shown, and the body is not read.
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    // A body flagged unsuccessful shows the server's message; a null body shows
                    // nothing.
                    if (resultJson != null && resultJson.isSuccess()) {
                        handlerData(resultJson.getDataJson());
                        // The cache holds the first page of the default sort, which is what the
                        // screen opens with.
                        if (page == 1 && "0".equals(pageSort)) {
                            cache.put(MyConfig.CACHE_FRAGMENT_POSTAGE,resultJson.getDataJson());
                        }
                    } else if (resultJson != null) {
                        ToastUtils.showDef(activity, resultJson.getMsg());
                    }
                } catch (Exception e) {
                    // Any exception while parsing the reply or updating the list is logged and
                    // reported with a toast.
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // Failures skip the outdated-reply check, so the spinner and dialog are cleared
                // for any failed call.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    //处理服务器返回的数据
    private void handlerData(String dataStr) {
        // Null or empty strings are ignored and leave the list and counters unchanged.
        if (!"".equals(dataStr) && dataStr != null) {
            DataJson dataJson = DataJson.objectFromData(dataStr);
            int dataSize = dataJson.getLength();
            if (dataSize > 0) {
                updateUI(true);
                currentPage = dataJson.getCurrentPage();
                countPage = dataJson.getCountPage();
                nextPage = currentPage + 1;
                // Items are appended, so pages accumulate until refreshData clears the list.
                goodsList.addAll(CouponBean.arrayFromData(dataJson.getDataJson()));
                goodsAdapter.notifyDataSetChanged();
            }else{
                // An empty result shows the empty view only for the first page. An empty later
                // page keeps the items already shown and the current counters.
                if(dataJson.getCurrentPage() <= 1){
                    updateUI(false);
                }
            }
        }
    }



}
