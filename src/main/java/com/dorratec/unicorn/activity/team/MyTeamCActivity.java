/*
 * Shows the signed-in user's team members as a paged list that can be filtered by grade, loading
 * pages of 10 from the backend through Retrofit. onCreate builds the toolbar, spinner and
 * RecyclerView, then shows a loading dialog and requests the first page with loadTeamList. Paging
 * state lives in nextPage, currentPage, countPage and lastVisibleItem: each successful page
 * updates them and appends to mList. Scrolling to the end asks for the next page, while a swipe
 * refresh or a new spinner choice resets that state and reloads. loadTeamStatistic fetches member
 * counts first, and through updateNum reloads the list only when either count is above zero.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.MemberAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.MemberBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTeamCActivity extends BaseActivity {

    /**
     * Tag for the request and error logs below.
     */
    private static final String TAG = "MyTeamActivity";
    private Context mContext;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    TextView emptyView;
    private Spinner spinner;
    /**
     * Member counts saved by updateNum from the TeamStatistic response.
     */
    private int commonNum = 0;
    private int agentNum = 0;
    /**
     * Page number sent in the next TeamList_C request. It is set to the server's current page plus
     * one after each non-empty page.
     */
    private int nextPage = 1;
    /**
     * Last page the server returned, compared with countPage to decide whether scrolling should
     * load more.
     */
    private int currentPage = 1;
    private int countPage = 0;
    /**
     * Adapter position of the last visible row, refreshed in onScrolled and read when scrolling
     * stops.
     */
    private int lastVisibleItem = 0;
    /**
     * Grade filter sent to the server: empty for all grades, otherwise the spinner position as
     * text, for example "2".
     */
    private String grade = "";
    List<MemberBean> mList;
    MemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team_c);

        // Runs before the views below are looked up, because it sets mContext, which initSpinner
        // and initRecyclerView pass to their adapters and decorations.
        initial();

        spinner = findViewById(R.id.spinner);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        // A pull to refresh drops all loaded rows and restarts from page 1 with the current grade
        // filter.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mList.clear();
                nextPage = 1;
                currentPage = 0;
                countPage = 0;
                lastVisibleItem = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                loadTeamList();
            }
        });

        initSpinner();
        // Creates mList and the member adapter, which the refresh listener and the first
        // loadTeamList response depend on.
        initRecyclerView();

        // loadTeamList's callbacks dismiss this dialog on success, error and failure alike.
        LoadingDialog.show(mContext);
        loadTeamList();
    }

    /**
     * 初始化配置
     */
    private void initial() {
        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的团队");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); //设置后退按钮可见性
        }
    }

    /**
     * 初始化行显示 RecyclerView、用户列表
     */
    private void initRecyclerView() {
        mList = new ArrayList<>();

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);//设置布局
        // 预先设定 item 高度，适用于RecyclerView的Item高度是固定高度的情况，以提升效率
        recyclerView.setHasFixedSize(true);
        // Draws a divider between rows.
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));

        recyclerView.setItemAnimator(new DefaultItemAnimator());//设置默认的Item动画
        adapter = new MemberAdapter(mList);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //判断RecyclerView的状态 是空闲时，同时，是最后一个可见的ITEM时才加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    //设置正在加载更多
                    if (currentPage < countPage && !swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                        loadTeamList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 等级筛选 小于等于最大等级
     */
    private void initSpinner() {
        List<String> list = new ArrayList<>();
        list.add("全部");
        // Builds one entry per grade up to maxGrade. For example, maxGrade 3 gives 全部, 1级, 2级, 3级.
        // If the extra is missing, only 全部 is listed.
        int maxGrade = getIntent().getIntExtra("maxGrade", 0);
        for (int i = 1; i <= maxGrade; i++) {
            list.add(i + "级");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports 全部 once when its adapter is set; onCreate already asks for it.
                if (position == 0 && grade.isEmpty()) return;
                // Position maps straight to the grade number because entry i is "i级".
                if (position == 0) {
                    grade = "";
                } else {
                    grade = String.valueOf(position);
                }
                mList.clear();
                nextPage = 1;
                currentPage = 0;
                countPage = 0;
                lastVisibleItem = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(true);
                loadTeamList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Resets paging and asks for team statistics. If either count is above zero, updateNum then
     * reloads the list from page 1.
     */
    private void initData() {
        swipeRefresh.setRefreshing(true);
        mList.clear();
        nextPage = 1;
        currentPage = 0;
        countPage = 0;
        lastVisibleItem = 0;
        loadTeamStatistic();
    }

    /**
     * 切换无数据、显示列表界面
     */
    private void updateUI(final boolean show) {
        // Posts to the main thread so the visibility switch can be called from any callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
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
     * 更新用户数量
     */
    private void updateNum(int commonNum, int agentNum) {
        this.commonNum = commonNum;
        this.agentNum = agentNum;
        // With no members of either kind, the list is never requested and the empty view is shown
        // instead.
        if (agentNum <= 0 && this.commonNum <= 0) {
            LoadingDialog.dismiss();
            updateUI(false);
        } else {
            nextPage = 1;
            currentPage = 0;
            countPage = 0;
            lastVisibleItem = 0;
            mList.clear();
            adapter.notifyDataSetChanged();
            loadTeamList();
        }
    }

    /**
     * 更新列表数据
     */
    private void updateListData(List<MemberBean> list) {
        // Appends rather than replaces, because each response is the next page of the same list.
        mList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 统计会员信息
     */
    private void loadTeamStatistic() {
        // Asks the server for member counts under the current grade filter.
        ParameterFactory factory = new ParameterFactory(User.session, "TeamStatistic");
        factory.putParam("grade", grade);
        Call<ResultJson> call = Api.getApiService().doPostApp(factory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    // A non-2xx HTTP reply stops the spinner and dialog and shows a network error.
                    if (!response.isSuccessful()) {
                        swipeRefresh.setRefreshing(false);
                        LoadingDialog.dismiss();
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson result = response.body();
                    Log.d(TAG, "请求返回  "+result.toJsonString(result));
                    if (result.isSuccess()) {
                        JsonParser parser = new JsonParser();
                        // The data field is parsed as a JSON object. A missing commoncount or
                        // agentcount key throws, and the catch below turns that into the generic
                        // error toast.
                        JsonObject jsonObject = parser.parse(result.getDataJson()).getAsJsonObject();
                        updateNum(jsonObject.get("commoncount").getAsInt(), jsonObject.get("agentcount").getAsInt());
                    } else {
                        swipeRefresh.setRefreshing(false);
                        LoadingDialog.dismiss();
                        ToastUtils.showCenter(result.getMsg());
                    }
                } catch (Exception e) {
                    swipeRefresh.setRefreshing(false);
                    LoadingDialog.dismiss();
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

    /**
     * 加载成员信息
     */
    private void loadTeamList() {
        ParameterFactory factory = new ParameterFactory(User.session, "TeamList_C");
        // Requests 10 rows per page. The page number comes from nextPage and the filter from
        // grade.
        factory.putParam("pageSize", 10);
        factory.putParam("currentPage", nextPage);
        factory.putParam("grade", grade);
        Call<ResultJson> call = Api.getApiService().doPostApp(factory.getParamMap());
        // Captures the grade this request was sent with, so the response can be matched against
        // the filter that is current when it arrives.
        final String level = grade;
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // A page of a grade left meanwhile is dropped; the new grade's request answers.
                if (!level.equals(grade)) return;
                // The indicators are cleared only for a response that matches the current grade,
                // so a newer request keeps its spinner.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson result = response.body();
                    Log.d(TAG, "请求返回  "+result.toJsonString(result));
                    if (result.isSuccess()) {
                        DataJson pageData = DataJson.objectFromData(result.getDataJson());
                        if (pageData.getLength() > 0) {
                            updateUI(true);
                            // Paging state comes from the server's reply. For example, page 2 of 5
                            // sets nextPage to 3, and scroll loads keep going until currentPage
                            // reaches 5.
                            currentPage = pageData.getCurrentPage();
                            countPage = pageData.getCountPage();
                            nextPage = pageData.getCurrentPage() + 1;
                            updateListData(MemberBean.arrayFromData(pageData.getDataJson()));
                        } else {
                            // An empty first page means no members match, so the empty view is
                            // shown. An empty later page leaves the rows already loaded in place.
                            if (pageData.getCurrentPage() <= 1) {
                                updateUI(false);
                            }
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
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Toolbar back arrow closes the activity. Returning true marks every menu event as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            finish();//返回
        }
        return true;
    }
}
