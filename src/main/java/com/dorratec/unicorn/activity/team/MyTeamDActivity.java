/*
 * Shows the signed-in user's team members as a paged, pull-to-refresh list with a grade filter and
 * a headcount line above it. onCreate finds the views, builds the spinner from the "maxGrade"
 * extra and sets up the list, then shows a loading dialog and starts both the TeamStatistic_D
 * headcount request and the first TeamList_D page request. The paging fields are shared by the
 * refresh listener, the spinner listener, the scroll listener and the TeamList_D response handler.
 * Each reset path clears mList and sets nextPage back to 1 before calling loadTeamList. Scrolling
 * to the last row requests the next page while pages remain, and each non-empty response appends
 * its rows and advances nextPage.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的团队
 */
public class MyTeamDActivity extends BaseActivity {

    private static final String TAG = "MyTeamDActivity";

    private Context mContext;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    TextView emptyView;
    MemberAdapter adapter;
    List<MemberBean> mList;
    /**
     * Page number sent as "currentPage" in the next TeamList_D request; after each non-empty
     * response it becomes the returned page plus one.
     */
    private int nextPage = 1;
    /**
     * Page and page count as last reported by the server; the scroll listener loads more only
     * while currentPage < countPage, so after a reset (countPage 0) scrolling triggers nothing
     * until the first response arrives.
     */
    private int currentPage = 1;
    private int countPage = 0;
    /**
     * Adapter position of the last visible row, refreshed on every onScrolled call and read when
     * scrolling stops.
     */
    private int lastVisibleItem = 0;
    /**
     * Grade filter sent to both requests: an empty string for the "全部" entry, otherwise the
     * spinner position as text, e.g. "2" for "2级".
     */
    private String grade = "";
    /**
     * The first onItemSelected call only sets this flag, so the selection the spinner reports when
     * first laid out does not start a second load on top of the one onCreate already starts.
     */
    private boolean spinnerReady = false;

    private TextView tvTotal;
    private Spinner spinner;
    private ArrayAdapter<String> spAdapter;
    private ArrayList<String> spData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team_d);

        // Must run first: it sets mContext, which initSpinner, initRecyclerView and
        // LoadingDialog.show below all use.
        initial();

        tvTotal = findViewById(R.id.tv_total);
        spinner = findViewById(R.id.spinner);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh empties the list and paging state and reloads from page 1; the
                // headcount is not requested again here.
                mList.clear();
                nextPage = 1;
                currentPage = 0;
                countPage = 0;
                lastVisibleItem = 0;
                adapter.notifyDataSetChanged();
                loadTeamList();
            }
        });

        // initRecyclerView creates mList and adapter, which the refresh and spinner listeners use
        // only when they fire later, after setup has finished.
        initSpinner();
        initRecyclerView();

        // The dialog is dismissed only by the loadTeamList callbacks, whether the request succeeds
        // or fails.
        LoadingDialog.show(mContext);
        loadTeamStatistic_D();
        loadTeamList();
    }

    private void initial() {
        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的团队");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        mList = new ArrayList<>();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MemberAdapter(mList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, MemberBean bean) {
                // Tapping a member opens ChildOrderActivity with the member's nick, and the bean's
                // title passed under "account".
                Intent intent = new Intent(mContext, ChildOrderActivity.class);
                intent.putExtra("nick", bean.getNick());
                intent.putExtra("account", bean.getTitle());
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped, the last row is visible
                // (lastVisibleItem + 1 == item count, e.g. position 9 of 10 rows), more pages
                // remain and no load is running. Turning the indicator on before the request makes
                // isRefreshing the in-flight guard, so a second idle event does not send a
                // duplicate page request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()
                        && currentPage < countPage && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                    loadTeamList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initSpinner() {
        spData = new ArrayList<>();
        spData.add("全部");
        // One entry per grade after "全部": maxGrade 3 gives ["全部", "1级", "2级", "3级"]; a missing
        // extra (0) leaves only "全部".
        int maxGrade = getIntent().getIntExtra("maxGrade",0);
        for (int i =1 ; i <= maxGrade; i++) {
            spData.add(i + "级");
        }
        spAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, spData);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinnerReady) {
                    // Position maps straight to grade: 0 means no filter, and position n sends
                    // "n", matching the "n级" label at that index.
                    if (position == 0) {
                        grade = "";
                    } else {
                        grade = String.valueOf(position);
                    }
                    // Unlike pull-to-refresh, a grade change also reloads the headcount, because
                    // that request is filtered by the same grade.
                    mList.clear();
                    nextPage = 1;
                    currentPage = 0;
                    countPage = 0;
                    lastVisibleItem = 0;
                    adapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(true);
                    loadTeamStatistic_D();
                    loadTeamList();
                } else {
                    spinnerReady = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initData() {
        swipeRefresh.setRefreshing(true);
        mList.clear();
        nextPage = 1;
        currentPage = 0;
        countPage = 0;
        lastVisibleItem = 0;
    }

    /**
     * Posted to the UI thread; exactly one of the list and the empty view is left visible.
     */
    private void updateUI(final boolean isShowContent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowContent) {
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
     * Appends rather than replaces, so pages accumulate in scroll order.
     */
    private void updateListData(List<MemberBean> list) {
        mList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    //团队成员列表
    private void loadTeamList() {
        // Requests ten members per page for the page in nextPage, filtered by the current grade.
        ParameterFactory factory = new ParameterFactory(User.session,"TeamList_D");
        factory.putParam("pageSize",10);
        factory.putParam("currentPage",nextPage);
        factory.putParam("grade",grade);
        factory.putParam("isvalid",null);
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Indicator and dialog are cleared before any early return, so they stop on every
                // outcome, including HTTP errors and exceptions.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回团队成员列表  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        DataJson dataJson = DataJson.objectFromData(resultJson.getDataJson());
                        // For a non-empty page the server's paging numbers are taken over and the
                        // rows appended; e.g. currentPage 2 and countPage 5 give nextPage 3 and
                        // leave further scroll loads enabled.
                        if (dataJson.getLength() > 0) {
                            updateUI(true);
                            currentPage = dataJson.getCurrentPage();
                            countPage = dataJson.getCountPage();
                            nextPage = currentPage + 1;
                            updateListData(MemberBean.arrayFromData(dataJson.getDataJson()));
                        } else {
                            // An empty result hides the list only for the first page; an empty
                            // later page leaves the rows already shown.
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
            public void onFailure(Call<ResultJson> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    // 获取等级服务器数据
    private void loadLevelData() {
        ParameterFactory factory = new ParameterFactory( "GetGradeCode");
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        JSONArray jsonArray = jsonObject.getJSONArray("gradeList");
                        for (int i=1; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            spData.add(item.getString("remark"));
                        }
                        spAdapter.notifyDataSetChanged();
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
            public void onFailure(Call<ResultJson> call, Throwable t) {
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    // 获取团队人数统计
    private void loadTeamStatistic_D() {
        // Counts are requested for the same grade filter the list uses.
        ParameterFactory factory = new ParameterFactory(User.session,"TeamStatistic_D");
        factory.putParam("grade",grade);
        factory.putParam("isvalid",null);
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回[团队人数]  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        // Missing keys count as 0 rather than failing the parse.
                        int count = jsonObject.optInt("count", 0);
                        int validCount = jsonObject.optInt("validcount", 0);
                        // E.g. count 12 and validcount 5 show "共12人（用券人数：5人）".
                        tvTotal.setText(String.format("共%s人（用券人数：%s人）", count, validCount));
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button closes the screen; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
