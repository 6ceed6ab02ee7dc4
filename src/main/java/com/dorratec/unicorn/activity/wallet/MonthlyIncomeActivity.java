/*
 * Shows yearly and monthly income as one scrolling list, with a floating bar that names the year
 * of the top visible row. loadData posts an IncomeStatistic request, and the reply's years are
 * flattened into mList as one group row per year followed by one child row per month. The adapter
 * shares mList, so it is notified after each rebuild. The scroll listener keeps the bar's text and
 * offset in step with the first visible row. Tapping a month row opens MonthlyIncomeDetailActivity
 * for that month. initRecyclerView must run before loadData or a refresh, since it creates the
 * lists the callbacks fill.
 */
package com.dorratec.unicorn.activity.wallet;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.MonthlyIncomeAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.IncomeStatisticBean;
import com.dorratec.unicorn.model.MonthlyIncomeBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MonthlyIncomeActivity extends BaseActivity {

    private static final String TAG = "MonthlyIncomeActivity";
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;
    RelativeLayout suspensionBar;
    TextView tvTotalMoney;
    LinearLayoutManager linearLayoutManager;
    /**
     * Bar height in pixels, read from the bar on each scroll-state change; it stays 0 until the
     * first one.
     */
    int mSuspensionHeight;
    /**
     * Adapter position of the first visible row as last seen by the scroll listener; the bar's
     * text is taken from this row.
     */
    int mCurrentPosition = 0;
    MonthlyIncomeAdapter adapter;
    List<MonthlyIncomeBean> groupList = new ArrayList<>();
    int mCurrentGroup = 0;
    /**
     * Flattened rows the adapter shows: for each year a group row, then its month rows. The
     * adapter holds this same list, so it is cleared and refilled in place rather than replaced.
     */
    List<MonthlyIncomeBean> mList;

    /**
     * Parsed per-year results; loadData appends to it, so it must be cleared before a reload or
     * years would repeat.
     */
    private List<IncomeStatisticBean> incomeList;
    private Context mContext;
    private String years;  //从2017开始到当前年的时间间距

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_income);
        initial();
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        suspensionBar = findViewById(R.id.suspensionBar);
        tvTotalMoney = findViewById(R.id.tv_totalMoney);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are emptied first because onResponse appends to them, and the adapter
                // is told at once so it does not bind rows that are gone.
                mList.clear();
                incomeList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        initRecyclerView();
        years = getYears();
        // The dialog covers only the first load; a pull-to-refresh shows the swipe indicator
        // instead, and both callbacks dismiss it.
        LoadingDialog.show(mContext);
        loadData();
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("月收入");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        //ActionBar可以看成toolbar的操作类
        if (actionBar != null) {
            //getSupportActionBar代表在兼容版本中使用ActionBar，若要使用Actionbar的功能，则需要动用getSupportActionBar
            actionBar.setDisplayHomeAsUpEnabled(true);//显示Home界面（注意是getSupportActionBar才有）
        }
    }

    //初始化
    private void initRecyclerView() {
        incomeList = new ArrayList<>(); //初始化月收入表
        mList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);//添加Item不改变RecyclerView大小
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MonthlyIncomeAdapter(mList);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MonthlyIncomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped month, e.g. "2024年5月", which the detail screen loads and shows.
                String months = mList.get(position).getYear() + "年" + mList.get(position).getMonth() + "月";
                Intent intent = new Intent(mContext, MonthlyIncomeDetailActivity.class);
                intent.putExtra(MonthlyIncomeDetailActivity.PARAM_MONTH, months);
                startActivity(intent);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mSuspensionHeight = suspensionBar.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With one row or none there is no following header that could push the bar.
                if (mList.size() <= 1) {
                    return;
                }

                // Push-up effect: when the row after the first visible one is the next year's
                // header, the bar moves up by as much as that header overlaps it. With a 40px bar
                // and the header's top at 25px, the bar sits at y = -15; once the header's top is
                // below 40 the bar goes back to 0.
                if (adapter.getItemViewType(mCurrentPosition + 1) == MonthlyIncomeAdapter.ITEM_VIEW_TYPE_GROUP) { // 获取的当前第一个的下一个是否是Group.
                    View view = linearLayoutManager.findViewByPosition(mCurrentPosition + 1);  // 找到当前第一个的下一个的View.
                    if (view != null) {
                        if (view.getTop() <= mSuspensionHeight) {
                            suspensionBar.setY(-(mSuspensionHeight - view.getTop()));
                        } else {
                            suspensionBar.setY(0);
                        }
                    }
                }
                // When the first visible row changes, the bar is put back at 0 and takes that
                // row's year text. Every row carries its year's total string, so this works for
                // header and month rows alike.
                if (mCurrentPosition != linearLayoutManager.findFirstVisibleItemPosition()) {
                    mCurrentPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    suspensionBar.setY(0);
                    updateSuspensionBar();
                    adapter.getItemViewType(mCurrentPosition);
                }
            }
        });
    }

    /**
     * Counts years from 2017 to now inclusive, e.g. 2024 - 2017 + 1 = 8, returned as a string.
     */
    private String getYears() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return String.valueOf(year - 2017 + 1);
    }

    private int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }


    /**
     * Shows the year text of the row at mCurrentPosition, so mList must hold that position; it is
     * called only after rows are added or when the first visible row changes.
     */
    private void updateSuspensionBar() {
        tvTotalMoney.setText(mList.get(mCurrentPosition).getTotalMoney());
    }

    /**
     * Switches between the list with its bar and the empty view. The change goes through
     * runOnUiThread, which runs it straight away when already on the UI thread.
     */
    private void updateUI(boolean hasData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasData) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    suspensionBar.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    suspensionBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * API请求
     */
    private void loadData() {
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "IncomeStatistic");
        // Sends the current year minus 2017, e.g. 7 in 2024.
        parameterFactory.putParam("years", getYear() - 2017); //请求返回从2017到年指定年
        Log.d(TAG, "loadData");
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Both the swipe indicator and the loading dialog stop first, so they end on every
                // outcome, including the early returns and the exception path below.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        ResultJson resultJson = response.body();
                        Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));
                        if (resultJson.isSuccess()) {
                            incomeList.addAll(IncomeStatisticBean.arrayFromData(resultJson.getDataJson()));
                            if (incomeList.size() > 0) {
                                updateUI(true);
                                // Each year becomes a group row whose title and bar text are the
                                // same string: 2024 with 1234.5 gives "2024年（总收入￥1234.50）". %2.2f
                                // keeps two decimals; its width of 2 never pads, since two
                                // decimals already make the text longer.
                                for (IncomeStatisticBean bean : incomeList) {
                                    MonthlyIncomeBean headerBean = new MonthlyIncomeBean();
                                    headerBean.setTitle(String.format(Locale.SIMPLIFIED_CHINESE,
                                            "%s年（总收入￥%2.2f）", bean.getYearNum(), bean.getYearTotal()));
                                    headerBean.setTotalMoney(String.format(Locale.SIMPLIFIED_CHINESE,
                                            "%s年（总收入￥%2.2f）", bean.getYearNum(), bean.getYearTotal()));
                                    headerBean.setItemType(MonthlyIncomeAdapter.ITEM_VIEW_TYPE_GROUP);
                                    mList.add(headerBean);
                                    // A year without a month list still gets its header row but no
                                    // child rows.
                                    if(bean.getMonthList()!=null)
                                    for (int i = 0; i < bean.getMonthList().size(); i++) {
                                        MonthlyIncomeBean monthBean = new MonthlyIncomeBean();
                                        monthBean.setYear(bean.getYearNum());
                                        monthBean.setMonth(bean.getMonthList().get(i).getMonthNum());
                                        // Month rows also keep year and month as separate values,
                                        // which the click handler joins into the detail screen's
                                        // month string.
                                        monthBean.setTitle(String.format("%s月收入", bean.getMonthList().get(i).getMonthNum()));
                                        monthBean.setMoney(String.format(Locale.SIMPLIFIED_CHINESE, "￥%2.2f", bean.getMonthList().get(i).getMonthTotal()));
                                        monthBean.setTotalMoney(String.format(Locale.SIMPLIFIED_CHINESE,
                                                "%s年（总收入￥%2.2f）", bean.getYearNum(), bean.getYearTotal()));
                                        monthBean.setItemType(MonthlyIncomeAdapter.ITEM_VIEW_TYPE_CHILD);
                                        mList.add(monthBean);
                                    }
                                }
                                // Fills the bar from the row at mCurrentPosition once rows exist.
                                updateSuspensionBar();
                                adapter.notifyDataSetChanged();
                            } else {
                                updateUI(false);
                            }

                        } else {
                            ToastUtils.showCenter(resultJson.getMsg());//请求状态返回异常
                            return;
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试"); //请求状态异常
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }

            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                // On a transport failure only the indicators stop and a toast is shown; the lists
                // keep what they held, which is nothing after a refresh.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen; the search action only shows its title in a toast.
        if (id == android.R.id.home) { //点击Home键
            finish();
            return true;
        } else if (id == R.id.action_search) { //右上角按钮
            ToastUtils.showCenter(item.getTitle());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
