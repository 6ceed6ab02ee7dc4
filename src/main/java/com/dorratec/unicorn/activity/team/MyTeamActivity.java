/*
 * Shows the signed-in user's downline members in two role tabs, filtered by grade from the options
 * menu, as a paged list with pull-to-refresh. Startup calls loadTeamStatistic for the per-role
 * counts; updateNum writes them into the tab labels and, if either is nonzero, resets paging and
 * calls loadTeamList, whose pages are appended through updateListData. Tab changes,
 * pull-to-refresh and grade choices each reset the shared paging fields before a fresh load. A
 * scroll listener asks for the next page, and a page answer whose role or grade is no longer
 * selected is dropped.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * 我的团队Activity
 */

public class MyTeamActivity extends BaseActivity {
    private static final String TAG = "MyTeamActivity";
    /**
     * Sent as the "userrole" request parameter and compared against memberRole to tell which tab
     * is active.
     */
    private static final String USER_TYPE_COMMON = "User_Common";//普通会员
    private static final String USER_TYPE_AGENT = "User_Agent";//代理会员
    private Context mContext;
    private RadioGroup radioGroup;
    private RadioButton rbCommon;//普通会员
    private RadioButton rbAgent;//代理会员
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;//显示会员列表的RecyclerView
    /**
     * Set only by updateNum from the TeamStatistic response; they feed the radio button labels.
     */
    private int commonNum = 0;
    private int agentNum = 0;
    /**
     * Page number sent with the next TeamList request; after each non-empty page it becomes the
     * server's currentPage plus one.
     */
    private int nextPage = 1;//下一页页数
    private int currentPage = 1;//当前页
    /**
     * Together with currentPage, decides whether scrolling to the bottom fetches another page; 0
     * after a reset, so no paging happens until a page arrives.
     */
    private int countPage = 0;//总页数
    /**
     * Adapter position of the last visible row, kept current by onScrolled and checked when
     * scrolling stops.
     */
    private int lastVisibleItem = 0;//最后一个Item位置
    private String memberRole = USER_TYPE_COMMON;//会员类型
    /**
     * An empty string is what the "all grades" menu item sets; otherwise "1" to "4", sent as the
     * "grade" parameter of both requests.
     */
    private String grade = "";//代数级别
    List<MemberBean> mList;
    MemberAdapter adapter;//我的会员列表适配器

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        // Must run before initRecyclerView and LoadingDialog.show, which both use the mContext it
        // sets.
        initial();//初始化
        radioGroup = findViewById(R.id.radioGroup);
        rbCommon = findViewById(R.id.rb_ordinaryMember);
        rbAgent = findViewById(R.id.rb_agentMember);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        // Switching tabs resets paging and empties the shown list before loading page 1 of the
        // other role; the counts are not reloaded because they already cover both roles.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                nextPage = 1;//下一页页数
                currentPage = 0;//当前页
                countPage = 0;//总页数
                lastVisibleItem = 0;//最后一个Item位置
                if (checkedId == R.id.rb_ordinaryMember) {//普通会员
                    memberRole = USER_TYPE_COMMON;
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(true);
                    loadTeamList();
                } else {//代理会员
                    memberRole = USER_TYPE_AGENT;
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(true);
                    loadTeamList();
                }
            }
        });
        // The listeners below use mList and adapter, which only exist once initRecyclerView has
        // run.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mList.clear();
                nextPage = 1;//下一页页数
                currentPage = 0;//当前页
                countPage = 0;//总页数
                lastVisibleItem = 0;//最后一个Item位置
                mList.clear();
                adapter.notifyDataSetChanged();
                loadTeamList();
            }
        });
        initRecyclerView();//初始化RecyclerView
        // The dialog is dismissed by whichever later step ends the load: an error path, updateNum
        // when both counts are zero, or the TeamList response.
        LoadingDialog.show(mContext);
        loadTeamStatistic();
    }

    /**
     * 初始化
     */
    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的团队");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 初始化RecyclerView，将Adapter附接到父RecyclerView
     */
    private void initRecyclerView() {
        mList = new ArrayList<>();//会员列表
        // Declared final because the scroll listener below reads it to find the last visible
        // position.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);//让RecyclerView内部的元素像ListView一样垂直排列
        recyclerView.setHasFixedSize(true);
        //设置分割线
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());//项目的动画
        adapter = new MemberAdapter(mList);//RecyclerView适配器
        recyclerView.setAdapter(adapter);//将Adapter附接到父RecyclerView
        // 向RecyclerView添加一个滚动监听器，滚动停止在最后一项且还有下一页时加载下一页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped on the last row, the server reported
                // more pages, and no load is running. Example: 10 rows, lastVisibleItem 9,
                // currentPage 1 and countPage 3, so 9 + 1 == 10 and 1 < 3, and page 2 is
                // requested. The isRefreshing check blocks a second request while one is in
                // flight.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()
                        && currentPage < countPage
                        && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                    loadTeamList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取当前显示最后一个Item的位置
                //LinearLayoutManager.findLastVisibleItemPosition():获取最后一个可见视图的适配器位置
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 页面重新获取数据，刷新UI
     */
    private void initData() {
        // Used after a grade change: counts differ per grade, so statistics are fetched again, and
        // they in turn trigger the list load.
        swipeRefresh.setRefreshing(true);
        mList.clear();
        nextPage = 1;//下一页页数
        currentPage = 0;//当前页
        countPage = 0;//总页数
        lastVisibleItem = 0;//最后一个Item位置
        adapter.notifyDataSetChanged();
        loadTeamStatistic();
    }

    /**
     * 更新UI
     */
    private void updateUI(final boolean hasData) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise; only the visibility of the list versus the empty view changes.
        runOnUiThread(new Runnable() {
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

    /**
     * 更新下级用户数量
     * @param commonCount 普通会员用户数量
     * @param agentCount 代理会员用户数量
     */
    private void updateNum(int commonCount, int agentCount) {
        this.commonNum = commonCount;//普通会员用户数量
        this.agentNum = agentCount;//代理会员用户数量
        // With commonCount 3 the label reads "普通会员(3)".
        rbCommon.setText(String.format("普通会员(%d)", commonNum));
        rbAgent.setText(String.format("代理会员(%d)", agentNum));
        // Either nonzero count starts a list load even if the active tab's own count is 0; that
        // tab then gets an empty first page and shows the empty view. With both zero no request is
        // made and the spinner and dialog are stopped here.
        if (agentNum > 0 || commonNum > 0) {
            nextPage = 1;//下一页页数
            currentPage = 0;//当前页
            countPage = 0;//总页数
            lastVisibleItem = 0;//最后一个Item位置
            mList.clear();
            adapter.notifyDataSetChanged();
            loadTeamList();
        } else {
            swipeRefresh.setRefreshing(false);
            LoadingDialog.dismiss();
            updateUI(false);
        }
    }

    /**
     * 更新mList（RecyclerView.Adapter的数据集）,刷新UI
     * @param newData 新数据
     */
    private void updateListData(List<MemberBean> newData) {
        // Both branches append the same way; a memberRole matching neither constant would add
        // nothing.
        if (USER_TYPE_COMMON.equals(memberRole)) {
            mList.addAll(newData);
            adapter.notifyDataSetChanged();
        }
        if (USER_TYPE_AGENT.equals(memberRole)) {
            mList.addAll(newData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 团队概况/TeamStatistic
     */
    private void loadTeamStatistic() {
        ParameterFactory factory = new ParameterFactory(User.session, "TeamStatistic");
        factory.putParam("grade", grade);
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // A null body, a non-object dataJson or a missing count field throws and ends in
                // the catch block, which stops the spinner and dialog just like the other error
                // paths.
                try {
                    if (!response.isSuccessful()) {
                        swipeRefresh.setRefreshing(false);
                        LoadingDialog.dismiss();
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        // dataJson is a JSON string holding an object with integer fields
                        // "commoncount" and "agentcount".
                        JsonObject jsonObject = new JsonParser().parse(resultJson.getDataJson()).getAsJsonObject();
                        int commoncount = jsonObject.get("commoncount").getAsInt();//普通会员用户数量
                        int agentcount = jsonObject.get("agentcount").getAsInt();//代理会员用户数量
                        updateNum(commoncount, agentcount);
                    } else {
                        swipeRefresh.setRefreshing(false);
                        LoadingDialog.dismiss();
                        ToastUtils.showCenter(resultJson.getMsg());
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
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * 下级会员列表/TeamList
     */
    private void loadTeamList() {
        ParameterFactory factory = new ParameterFactory(User.session, "TeamList");
        // Pages hold 10 members; the server's currentPage and countPage in the reply drive the
        // next request.
        factory.putParam("pageSize", 10);//每页条数
        factory.putParam("currentPage", nextPage);//下一页页数
        factory.putParam("userrole", memberRole);//会员类型 User_Common(普通会员) User_Agent(代理)
        factory.putParam("grade", grade);//代数级别
        // Role and grade are captured at request time so the response can be matched against what
        // is selected when it arrives.
        final String role = memberRole, level = grade;
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // A page of a role or grade left meanwhile is dropped; the new request answers.
                if (!role.equals(memberRole) || !level.equals(grade)) return;
                // Cleared before parsing, so a failure below still leaves the screen idle.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson.isSuccess()) {
                        DataJson dataJson = DataJson.objectFromData(resultJson.getDataJson());
                        if (dataJson.getLength() > 0) {
                            updateUI(true);
                            // Paging follows the server's numbers: a reply of currentPage 2 and
                            // countPage 5 sets nextPage to 3 and allows more loads until
                            // currentPage reaches 5.
                            currentPage = dataJson.getCurrentPage();
                            countPage = dataJson.getCountPage();
                            nextPage = currentPage + 1;
                            updateListData(MemberBean.arrayFromData(dataJson.getDataJson()));
                        } else {
                            // An empty first page shows the empty view; an empty later page leaves
                            // the rows already loaded on screen.
                            if (dataJson.getCurrentPage() <= 1) {
                                updateUI(false);
                            }
                        }
                    } else {
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // This path does not check role or grade, so any failure stops the spinner and
                // dialog.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * 初始化选项菜单的内容
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //填充一个菜单，这将填充到操作栏（若存在）
        getMenuInflater().inflate(R.menu.toolbar_screening, menu);
        return true;
    }

    /**
     * 选项菜单每次显示时调用，强制准备好更新菜单项
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        USER_TYPE_COMMON.equals(memberRole);
        USER_TYPE_AGENT.equals(memberRole);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 处理选项菜单项目点击事件
     * @param item 用户选择的菜单项目
     * @return 如果您在此处处理了菜单单击事件，则为true。
     * 不应考虑进一步的回调。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in initial, closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        switch (id) {
            // 各级全部
            case R.id.action_grade_0:
                // An empty grade asks the server for members of every grade.
                grade = "";
                initData();
                break;
            case R.id.action_grade_1:
                grade = "1";
                initData();
                break;
            case R.id.action_grade_2:
                grade = "2";
                initData();
                break;
            case R.id.action_grade_3:
                grade = "3";
                initData();
                break;
            case R.id.action_grade_4:
                grade = "4";
                initData();
                break;
        }
        // true is returned for every item, including ids no case matches, so none is passed on to
        // the base class.
        return true;
    }
}
