package com.dorratec.unicorn.activity.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.MonthlyIncomeDetailAdapter;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.model.MonthlyIncomeBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one month. Its rows are currently filled locally, and the floating bar is set
 * once.
 */
public class MonthlyIncomeDetailActivity extends BaseActivity {

    private static final String TAG = "MonthlyIncomeDetailActi";
    /**
     * Intent extra key. Its value is read into totalMoney and used as the prefix of the bar text.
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
    List<MonthlyIncomeBean> mList;
    private Context mContext;
    String totalMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_income_detail);
        initial();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        emptyView = (TextView) findViewById(R.id.emptyView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        suspensionBar = (RelativeLayout) findViewById(R.id.suspensionBar);
        tvTotalMoney = (TextView) findViewById(R.id.tv_totalMoney);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh does not fetch any rows; it only runs the delayed view toggle in
                // loadData.
                loadData();
            }
        });
        initRecyclerView();
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("月收入明细");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        //ActionBar可以看成toolbar的操作类
        if (actionBar != null) {
            //getSupportActionBar代表在兼容版本中使用ActionBar，若要使用Actionbar的功能，则需要动用getSupportActionBar
            actionBar.setDisplayHomeAsUpEnabled(true);//显示Home界面（注意是getSupportActionBar才有）
        }
        // Null when the extra is missing; the string concatenation in updateSuspensionBar then
        // shows "null".
        totalMoney=getIntent().getStringExtra(PARAM_MONTH);
    }

    void initRecyclerView() {
        mList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, 0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MonthlyIncomeDetailAdapter(mList);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MonthlyIncomeDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ToastUtils.showCenter(mList.get(position).getMoney());
            }
        });

        // 示例数据
        for (int i = 1; i < 10; i++) {
            MonthlyIncomeBean bean = new MonthlyIncomeBean();
            bean.setTitle("佣金收入" );
            bean.setMoney("￥122.33");
            bean.setTime("2017-12-12 12:12:23");
            bean.setItemType(2);
            bean.setTotalMoney("2017年（总收入￥2233.44）");
            mList.add(bean);
        }
        // Set only here; this screen has no scroll listener, so the bar text never changes while
        // scrolling.
        updateSuspensionBar();
    }

    private void updateSuspensionBar() {
        tvTotalMoney.setText(totalMoney+"（总收入￥2233.44）");
    }

    private void updateUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Flips the current visibility instead of setting it from data, so successive
                // refreshes alternate between the list and the empty view.
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    suspensionBar.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    suspensionBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The spinner is stopped inside the UI runnable because updateUI is called from a
                // worker thread.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void loadData() {
        // The sleep runs on its own thread so the UI thread is not blocked; view changes go back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // An interrupt only prints the stack trace; updateUI still runs.
                    e.printStackTrace();
                }
                updateUI();
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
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
