/*
 * Shows coupon goods from the CouponSearch API in a two-column grid that pages in ten at a time,
 * filtered by category tabs built from the CouponPackList API or from a cached copy of its reply.
 * Coupon requests go through loadCouponData, which sends nextPage and the current pack, appends
 * the reply to goodsList and stores the list with its paging state in dataMap under the tab index.
 * Selecting a tab sets pack and currentIndex, then either restores that stored list or clears the
 * list and fetches page one. The first fetches run in lazyLoad, which is reached only through
 * onHiddenChanged, so onCreateView must already have set isPrepared.
 */
package com.dorratec.unicorn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.CouponDetailActivity;
import com.dorratec.unicorn.activity.coupon.SearchCouponActivity;
import com.dorratec.unicorn.adapter.GoodsAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.dialog.SwitchPackDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.model.DataBean;
import com.dorratec.unicorn.model.PackBean;
import com.dorratec.unicorn.tool.ACache;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostageFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    private static final String TAG = "PostageFragment";
    private ImageButton btnSearch;
    private ImageButton btnListMode;
    private ImageButton btnPullDown;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private GoodsAdapter goodsAdapter;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    private List<CouponBean> goodsList;
    /**
     * Per-tab cache keyed by tab position; each entry holds every item loaded so far for that tab
     * plus its currentPage and countPage, so switching back to a tab shows it again without a
     * request.
     */
    private SparseArray<DataBean> dataMap;
    /**
     * Index 0 is always the fixed "全部" entry added in onCreate, so tab positions index straight
     * into this list.
     */
    private List<PackBean> titles;
    /**
     * Tab names in the same order as the tabs, handed to SwitchPackDialog so a chosen dialog
     * position is also a tab position.
     */
    private ArrayList<String> packList = new ArrayList<>();
    /**
     * Equals the number of items per row: it starts at 2 because the grid has two columns and,
     * with no span lookup set, each item spans one.
     */
    private int listMode = 2;
    private String keyword = "";
    private String sort = "0";
    private String sortDirect = "0";
    private String pack = "";   //分类关联码，默认“”
    /**
     * Sent as the request's currentPage; after a reply it is the returned currentPage plus one,
     * e.g. reply page 2 of 5 gives nextPage 3, and scroll loading goes on only while currentPage <
     * countPage.
     */
    private int nextPage = 1;
    private int currentPage = 0;
    private int countPage = 0;
    /**
     * Adapter position of the last visible item, refreshed in onScrolled and read when scrolling
     * stops.
     */
    private int lastVisibleItem = 0;

    private boolean isPrepared = false;
    /**
     * Cleared after the first successful coupon reply, even an empty one, so later calls to
     * lazyLoad skip the initial fetch.
     */
    private boolean isLoad = true;
    /**
     * Cleared after the first successful category reply, so lazyLoad asks for categories at most
     * until one succeeds.
     */
    private boolean isLoadNav = true;
    /**
     * Position of the selected tab; keys dataMap and lets loadCouponData drop replies for a tab no
     * longer shown.
     */
    private int currentIndex = 0;

    private Context mContext;
    private ACache mCache;

    public static PostageFragment newInstance() {
        return new PostageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the collect broadcast sent when an item is clicked.
        mContext = getContext();
        titles = new ArrayList<>();
        PackBean bean = new PackBean();
        // With only this entry present, titles.size() is 1, which lazyLoad reads as "no categories
        // loaded yet".
        bean.setName("全部");
        titles.add(bean);
        goodsList = new ArrayList<>();
        mCache = ACache.get(getActivity());
        dataMap = new SparseArray<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_postage, container, false);
        btnSearch = view.findViewById(R.id.btn_search);
        btnListMode = view.findViewById(R.id.btn_list_mode);
        btnPullDown = view.findViewById(R.id.btn_pull_down);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        emptyView = view.findViewById(R.id.emptyView);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchCouponActivity.class));
            }
        });
        btnListMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between two per row and one per row: going to two per row sets each item's
                // span to 1 of the 2 columns, going to one per row sets it to 2.
                if (listMode == 1) {
                    listMode = 2;
                    goodsAdapter.setItemViewType(2);// 切换viewType
                    btnListMode.setImageResource(R.mipmap.ic_list_mode_one_line);
                    changeListMode(1);
                } else {
                    listMode = 1;
                    goodsAdapter.setItemViewType(1);// 切换viewType
                    btnListMode.setImageResource(R.mipmap.toolbar_right_icon);
                    changeListMode(2);
                }
            }
        });
        btnPullDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangedPack();
            }
        });
        // 下拉刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging so the next request asks for page 1 and the list is rebuilt from
                // empty; the tab's dataMap entry is replaced only when the reply arrives.
                nextPage = 1;
                countPage = 0;
                currentPage = 0;
                goodsList.clear();
                goodsAdapter.notifyDataSetChanged();
                loadCouponData();
            }
        });
        tabLayout = view.findViewById(R.id.tabLayout);
        // A cached category list lets the tabs appear at once, and it also keeps titles above one
        // entry so lazyLoad will not request categories again.
        String packListJson = mCache.getAsString("pack_list_json");
        if (packListJson != null) {
            titles.addAll(PackBean.arrayFromData(packListJson));
            initTabLayout();// 先布局导航条，可以在加载时先浏览
        }
        initRecyclerView();// 初始化RecyclerView
        // Marks the views and adapter as ready; lazyLoad does nothing until this is set.
        isPrepared = true;
        return view;
    }

    /**
     * 初始化导航条
     */
    private void initTabLayout() {
        // Tabs, titles and packList are filled in the same order, which onTabSelected and the
        // dialog rely on.
        for (PackBean bean : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(bean.getName()));
            packList.add(bean.getName());
        }
        // Added after the loop, so the automatic selection of the first added tab does not reach
        // onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Two columns; changeListMode alters only how many of them each item spans.
        gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL));
        goodsAdapter = new GoodsAdapter(getActivity(), goodsList, "coupon");
        recyclerView.setAdapter(goodsAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState是当前RecyclerView滑动状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == goodsAdapter.getItemCount() &&
                        currentPage < countPage && !swipeRefresh.isRefreshing()) {
                    // Turning the spinner on before the request also marks a load in flight; both
                    // callbacks of loadCouponData turn it off.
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
        goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sends the collect broadcast with the clicked coupon before opening its detail
                // screen with the whole CouponBean as the "coupon_bean" extra.
                User.sendCollectCouponBroadcast(mContext,goodsList.get(position).getCoupon());
                Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
                intent.putExtra("coupon_bean", goodsList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * 切换列表与空视图的显示
     */
    private void updateUI(final boolean hasItem) {
        // When the fragment is detached there is no activity to post to, so the call is dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasItem) {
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
     * 下拉，切换分类
     */
    private void showChangedPack() {
        int[] location = new int[2];
        btnPullDown.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        // The dialog is placed just below the button: its window y coordinate plus its height.
        SwitchPackDialog dialog = SwitchPackDialog.newInstance(packList, location[1] + btnPullDown.getHeight());
        if (getActivity() == null) {
            return;
        }
        dialog.show(getActivity().getFragmentManager(), "SwitchPackDialog");
        dialog.setOnItemSelectedListener(new SwitchPackDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                // Selecting a different tab runs onTabSelected; choosing the tab already selected
                // goes to the empty onTabReselected and changes nothing.
                tabLayout.getTabAt(position).select();
            }
        });
    }

    /**
     * 加载 切换分类的商品
     */
    private void changeCouponData() {
        // A missing entry means this tab has never loaded successfully, so paging restarts from
        // page 1; otherwise the stored items and paging are restored and nextPage continues after
        // the stored page.
        final DataBean bean = dataMap.get(currentIndex);
        if (bean == null) {
            nextPage = 1;
            currentPage = 0;
            countPage = 0;
            goodsList.clear();
            goodsAdapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(true);
            loadCouponData();
        } else {
            updateUI(true);
            currentPage = bean.getCurrentPage();
            countPage = bean.getCountPage();
            nextPage = currentPage + 1;
            goodsList.clear();
            goodsList.addAll(bean.getData());
            goodsAdapter.notifyDataSetChanged();
        }
    }

    private void lazyLoad() {
        // Categories are requested only while titles holds just the "全部" entry, i.e. no cached
        // list was found in onCreateView.
        if (isPrepared && isLoadNav && titles.size() == 1) {
            loadCouponNav(); // 加载导航标题
        }
        if (isPrepared && isLoad) {
            // The loading dialog is dismissed in both callbacks of loadCouponData.
            LoadingDialog.show(getActivity());
            loadCouponData();
        }
    }

    /**
     * 获取导航标题栏
     */
    private void loadCouponNav() {
        // Asks for the first layer of type 0 categories with no parent.
        ParameterFactory factory = new ParameterFactory("CouponPackList");
        factory.putParam("type", 0);
        factory.putParam("parent", "");
        factory.putParam("layer", 1);

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (response.isSuccessful()) {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            isLoadNav = false;
                            JSONArray packArray = new JSONArray(json.getDataJson());
                            // Tabs are built only when the reply has at least one category; the
                            // same JSON is cached under the key read in onCreateView, with 300
                            // passed to ACache as its time argument.
                            if (packArray.length() > 0) {
                                mCache.put("pack_list_json", json.getDataJson(), 300);
                                titles.addAll(PackBean.arrayFromData(json.getDataJson()));
                                initTabLayout();// 先布局导航条，可以在加载时先浏览
                            }
                        } else {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * 加载商品数据
     */
    private void loadCouponData() {
        ParameterFactory factory = new ParameterFactory("CouponSearch");
        factory.putParam("pageSize", 10);
        factory.putParam("currentPage", nextPage);
        factory.putParam("keyword", keyword);
        factory.putParam("sort", sort);
        factory.putParam("sortDirect", sortDirect);
        factory.putParam("channel", "channel99");
        factory.putParam("pack", pack);
        // Captured at send time and compared with currentIndex in the reply, since the tab may
        // change while the request is running.
        final int index = currentIndex;

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // The spinner and dialog are cleared before the tab check, so a dropped reply
                // still ends the loading state.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                // a reply for a tab the user has since left belongs to neither list
                if (index != currentIndex) return;
                try {
                    if (response.isSuccessful()) {
                        ResultJson json = response.body();
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            // Set on any successful reply, including an empty one, so lazyLoad
                            // does not fetch again.
                            isLoad = false;
                            final DataJson dataJson = DataJson.objectFromData(json.getDataJson());
                            if (dataJson.getLength() > 0) {
                                updateUI(true);
                                // Paging follows the server's reply, not the requested page.
                                currentPage = dataJson.getCurrentPage();
                                countPage = dataJson.getCountPage();
                                nextPage = currentPage + 1;
                                goodsList.addAll(CouponBean.arrayFromData(dataJson.getDataJson()));
                                goodsAdapter.notifyDataSetChanged();
                                DataBean bean = new DataBean();
                                bean.setCurrentPage(dataJson.getCurrentPage());
                                bean.setCountPage(dataJson.getCountPage());
                                bean.setCount(dataJson.getCount());
                                bean.setLength(dataJson.getLength());
                                // The stored entry gets a copy of the whole accumulated list, e.g.
                                // after pages 1 and 2 of ten items it holds 20, and it replaces
                                // the tab's previous entry.
                                bean.getData().addAll(goodsList);
                                dataMap.put(currentIndex, bean); // 保存
                            } else {
                                // An empty first page shows the empty view; an empty later page
                                // leaves the items already shown in place.
                                if (dataJson.getCurrentPage() <= 1) {
                                    updateUI(false);
                                }
                            }
                        } else {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Loading is triggered only when the fragment becomes visible through show or hide.
        if (!hidden) {
            lazyLoad();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentIndex = tab.getPosition();
        // Tab 0 is "全部" and sends an empty pack; other tabs use their category's pack code from
        // titles at the same position.
        if (tab.getPosition() == 0) {
            pack = "";
        } else {
            pack = titles.get(tab.getPosition()).getPack();
        }
        changeCouponData();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * 列表显示方式
     */
    private void changeListMode(final int spanSize) {

        // Every item gets the same span: 1 of the 2 columns gives two per row, 2 gives one per
        // row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSize;
            }
        });

        // Rebinds all items so the view type set on the adapter just before this call is applied.
        goodsAdapter.notifyDataSetChanged();
    }
}
