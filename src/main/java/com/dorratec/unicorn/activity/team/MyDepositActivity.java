/*
 * Lists the user's deposits from the DepositList request in a RecyclerView, with a count header
 * and a view shown when there are none. onCreate builds the toolbar, views and adapter and shows a
 * loading dialog, then onResume runs the request, so the list reloads each time the screen comes
 * back to the foreground. Pulling down to refresh clears the list and loads it again. The adapter
 * shares mList with the activity, so each response refills that same list in place. Tapping a row
 * opens DepositDetailsActivity with the row's type code, gid and state.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.DepositAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.DepositBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的保证金
 */

public class MyDepositActivity extends BaseActivity {
    private static final String TAG = MyDepositActivity.class.getSimpleName();
    private TextView tvTotal;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private Context mContext;
    private RecyclerView recyclerView;
    private DepositAdapter adapter;
    private List<DepositBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deposit);
        // initial has to run first because it sets mContext, which the layout manager, the
        // divider, the click handler and the loading dialog all use.
        initial();
        tvTotal = findViewById(R.id.tv_total);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears first so the old rows vanish while the request runs; loadData then
                // refills this same list.
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        initRecyclerView();
        LoadingDialog.show(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的保证金");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        mList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds mList itself, so clear and addAll on mList followed by
        // notifyDataSetChanged update what it shows; assigning a new list to mList would leave the
        // adapter on the old one.
        adapter = new DepositAdapter(mList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DepositAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                Intent intent = new Intent(mContext, DepositDetailsActivity.class);
                // Example: a type text containing "合伙人" sends type 1, and any other text sends 3.
                if (mList.get(position).getType().contains("合伙人")) {
                    //type 1是合伙人
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("type", 3);
                }
                intent.putExtra("gid", mList.get(position).getGid());
                intent.putExtra("state", mList.get(position).getState());
                startActivity(intent);
            }
        });
    }

    private void updateUI(final boolean hasData) {
        // Posts the visibility change through runOnUiThread, which runs it at once when already on
        // the UI thread.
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

    private void loadData() {
        // Builds the request from the current session and the action name DepositList.
        ParameterFactory param = new ParameterFactory(User.session, "DepositList");
        Api.getApiService().doPostApp(param.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // The dialog and the refresh spinner stop on every reply, whether it holds data,
                // an error message or leads to an exception.
                LoadingDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                try {
                    if (response.isSuccessful()) {
                        ResultJson resultJson = response.body();
                        if (resultJson != null) {
                            // Both flags must be true for the list to be replaced; otherwise the
                            // server's message is shown and the old rows stay.
                            if (resultJson.isSuccess() && resultJson.isH()) {
                                mList.clear();
                                mList.addAll(DepositBean.arrayFromData(resultJson.getDataJson()));
                                adapter.notifyDataSetChanged();
                                // Example: three deposits give "您有3笔保证金", and an empty result
                                // gives a count of 0 and shows the empty view.
                                tvTotal.setText(String.format("您有%s笔保证金", mList.size()));
                                if (mList.size() > 0) {
                                    updateUI(true);
                                } else {
                                    updateUI(false);
                                }
                            } else {
                                ToastUtils.showCenter(resultJson.getMsg());
                            }
                        } else {
                            ToastUtils.showCenter("网络异常");
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as one from arrayFromData, is
                    // printed and shown as a generic message.
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                // A failure with no reply at all also stops both indicators and keeps the current
                // rows.
                LoadingDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

}
