/*
 * Lists the commission percentage for each agent level and opens CommissionSettingActivity for a
 * tapped row, passing that row's level. Eight fixed rows are shown first. loadData then asks the
 * back office for "CommissionSetList", and a successful answer replaces those rows.
 * Pull-to-refresh repeats the same request. mList is the adapter's backing list, so every update
 * changes it in place and then notifies the adapter.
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
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.CommissionsAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.CommissionBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommissionsActivity extends BaseActivity {
    private static final String TAG = "CommissionsActivity";
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;
    CommissionsAdapter adapter;
    /**
     * Always the list given to the adapter. It is changed with clear/add, never reassigned, so the
     * adapter keeps seeing it.
     */
    List<CommissionBean> mList;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissions);
        initial();

        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The rows stay until loadData's answer replaces them.
                loadData();
            }
        });

        // Called after the views are found because it configures recyclerView and then starts the
        // first load.
        initRecyclerView();
    }
    private void initial(){
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("佣金管理");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    void initRecyclerView() {
        mList = new ArrayList<>();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext
                , LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true); // 不改变个数
        // Adds a divider between the rows.
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CommissionsAdapter(mList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new CommissionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes mList directly, which matches the adapter because both use the
                // same list.
                Intent intent = new Intent(mContext, CommissionSettingActivity.class);
                // The row's level string is passed on. The setting screen shows it as the label
                // and posts it back as "level".
                intent.putExtra("level",mList.get(position).getLevel());
                startActivity(intent);
            }
        });

        // These eight rows are what the user sees before the first successful answer arrives. A
        // failed or unsuccessful answer leaves them in place.
        mList.add(new CommissionBean("一级代理佣金比例","50%"));
        mList.add(new CommissionBean("二级代理佣金比例","30%"));
        mList.add(new CommissionBean("三级代理佣金比例","25%"));
        mList.add(new CommissionBean("四级代理佣金比例","20%"));
        mList.add(new CommissionBean("五级代理佣金比例","18%"));
        mList.add(new CommissionBean("六级代理佣金比例","未设置"));
        mList.add(new CommissionBean("七级代理佣金比例","未设置"));
        mList.add(new CommissionBean("八级代理佣金比例","未设置"));
        // 开始加载数据
        LoadingDialog.show(mContext);
        loadData();
    }

    private void updateUI(final boolean isVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadData(){
        // Only the session and the method name are sent; this request takes no paging or filter
        // parameters.
        ParameterFactory params = new ParameterFactory(User.session,"CommissionSetList");

        Call<ResultJson> call = Api.getApiService().doPostBack(params.getParamMap());

        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Both indicators are stopped before any parsing, so they stop on every answer,
                // including failed ones.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                try {
                    if(!response.isSuccessful()){
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson result =response.body();
                    Log.d(TAG, "请求返回  "+result.toJsonString(result));
                    if (result.isSuccess()){
                        JSONObject json = new JSONObject(result.getDataJson());
                        // D.list holds every level with its saved percentage, so it replaces the
                        // fixed rows.
                        JSONArray rows = json.getJSONArray("list");
                        // Example: an answer whose list has three entries leaves exactly three
                        // rows, whatever was shown before.
                        mList.clear();
                        for (int i = 0; i < rows.length(); i++) {
                            // Each entry must have string fields "level" and "percentage". A
                            // missing key throws a JSONException, which the catch below handles,
                            // and rows added before it stay in the list.
                            mList.add(new CommissionBean(rows.getJSONObject(i).getString("level"),
                                    rows.getJSONObject(i).getString("percentage")));
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showCenter(result.getMsg());
                    }
                }catch (Exception e){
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }
}
