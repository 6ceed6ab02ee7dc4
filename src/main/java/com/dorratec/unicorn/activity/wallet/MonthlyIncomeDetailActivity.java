/*
 * Loads one month's income items and shows them as a flat list, with the month's total on a bar
 * above it. The month string from the intent is split into year and month for an
 * IncomeStatisticDetail request. The reply's DataList rows become child rows in mList, which the
 * adapter shares, and MonTotal sets the bar. The first load and each pull-to-refresh both go
 * through loadData, which clears and refills the list in place on success.
 */
package com.dorratec.unicorn.activity.wallet;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.MonthlyIncomeDetailAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.MonthlyIncomeBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail screen for one month: its income items from the server, and the month's total on the
 * floating bar.
 */
public class MonthlyIncomeDetailActivity extends BaseActivity {

    private static final String TAG = "MonthlyIncomeDetailActi";
    /**
     * Intent extra key: the month, e.g. "2024年5月". Its value is read into month, sent as
     * year and month, and used as the prefix of the bar text.
     */
    public static final String PARAM_MONTH = "month";
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;
    RelativeLayout suspensionBar;
    TextView tvTotalMoney;
    int mSuspensionHeight;
    int mCurrentPosition = 0;
    MonthlyIncomeDetailAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Shared with the adapter, so it is cleared and refilled rather than reassigned.
     */
    List<MonthlyIncomeBean> mList;
    private Context mContext;
    /**
     * Read in initial, so it is set before the first loadData.
     */
    String month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_income_detail);
        initial();
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        suspensionBar = findViewById(R.id.suspensionBar);
        tvTotalMoney = findViewById(R.id.tv_totalMoney);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        initRecyclerView();
        // This screen uses no loading dialog: the swipe indicator is turned on by hand for the
        // first load, and both callbacks turn it off.
        swipeRefresh.setRefreshing(true);
        loadData();
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("月收入明细");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        //ActionBar可以看成toolbar的操作类
        if (actionBar != null) {
            //getSupportActionBar代表在兼容版本中使用ActionBar，若要使用Actionbar的功能，则需要动用getSupportActionBar
            actionBar.setDisplayHomeAsUpEnabled(true);//显示Home界面（注意是getSupportActionBar才有）
        }
        month=getIntent().getStringExtra(PARAM_MONTH);
    }

    void initRecyclerView() {
        mList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MonthlyIncomeDetailAdapter(mList);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MonthlyIncomeDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row only shows its formatted amount in a toast.
                ToastUtils.showCenter(mList.get(position).getMoney());
            }
        });
    }

    /**
     * This screen has no scroll listener, so the bar text never changes while scrolling.
     */
    private void updateSuspensionBar(double total) {
        // Month "2024年5月" with a total of 800 gives "2024年5月（总收入￥800.00）".
        tvTotalMoney.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%s（总收入￥%2.2f）", month, total));
    }

    /**
     * Runs after the rows are rebuilt, so a month with no items shows the empty view instead of
     * the list and bar.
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
     * API请求: the month's income items, which replace the rows shown.
     */
    private void loadData() {
        // Splitting "2024年5月" on either character gives ["2024", "5"]. String.split drops the
        // trailing empty piece after 月, and both parts are sent as strings.
        String[] yearMonth = month.split("[年月]");
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "IncomeStatisticDetail");
        parameterFactory.putParam("year", yearMonth[0]);
        parameterFactory.putParam("month", yearMonth[1]);
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // The indicator stops first, so every path below, including the early returns,
                // ends the refresh.
                swipeRefresh.setRefreshing(false);
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (!resultJson.isSuccess()) {
                        ToastUtils.showCenter(resultJson.getMsg());
                        return;
                    }
                    // Expected data: DataList rows with remark, value and dtt, plus MonTotal. A
                    // missing key or wrong type throws JSONException and lands in the catch.
                    JSONObject data = new JSONObject(resultJson.getDataJson());
                    JSONArray rows = data.getJSONArray("DataList");
                    // Cleared only after DataList has been found, so a successful refresh replaces
                    // the rows rather than appending to them.
                    mList.clear();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        MonthlyIncomeBean bean = new MonthlyIncomeBean();
                        bean.setTitle(row.getString("remark"));
                        // A value of 56.5 shows as "￥56.50".
                        bean.setMoney(String.format(Locale.SIMPLIFIED_CHINESE, "￥%2.2f", row.getDouble("value")));
                        bean.setTime(row.getString("dtt"));
                        bean.setItemType(MonthlyIncomeDetailAdapter.ITEM_VIEW_TYPE_CHILD);
                        mList.add(bean);
                    }
                    // The bar total is MonTotal from the server; it is not summed from the rows.
                    updateSuspensionBar(data.getDouble("MonTotal"));
                    adapter.notifyDataSetChanged();
                    updateUI(mList.size() > 0);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            // On a transport failure the current rows stay on screen and only a toast is shown.
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen; the search action only shows its title in a toast.
        if (id == android.R.id.home) {//点击Home键
            finish();
            return true;
        } else if (id == R.id.action_search) { //右上角按钮
            ToastUtils.showCenter(item.getTitle());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
