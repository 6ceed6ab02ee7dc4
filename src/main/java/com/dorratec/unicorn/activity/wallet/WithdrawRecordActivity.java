/*
 * Shows the user's withdrawal records as a list loaded page by page. loadData requests
 * "ExtractList" with 10 rows per page, starting from the page in nextPage. It appends the returned
 * beans to mList and records currentPage and countPage from the reply. Scrolling to the last row
 * while idle fetches the next page while pages remain. Pull-to-refresh clears the list and paging
 * state and starts again at page 1. A failed result or an empty first page shows the empty view
 * instead of the list.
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
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.WithdrawRecordAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.WithdrawRecordBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//提现记录
public class WithdrawRecordActivity extends BaseActivity {

    private static final String TAG = "WithdrawRecordActivity";

    private Context mContext;

    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so every change must be followed by a notify call.
     */
    List<WithdrawRecordBean> mList;
    WithdrawRecordAdapter adapter;
    /**
     * Page number sent in the next request; after each non-empty reply it is set to the server's
     * current page plus one.
     */
    private int nextPage = 1;
    /**
     * Both stay 0 until the first non-empty reply, which blocks scroll loading until then.
     */
    private int currentPage = 0;
    private int countPage = 0;
    /**
     * Updated in onScrolled and read when scrolling stops.
     */
    private int lastVisibleItem = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        initial();

        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        initRecyclerView();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset must happen before loadData; otherwise the page 1 reply would be
                // appended after the old rows.
                nextPage = 1;
                currentPage = 0;
                countPage = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });

        // Dismissed in both of loadData's callbacks.
        LoadingDialog.show( mContext );
        loadData();
    }

    private void initial() {
        mContext = WithdrawRecordActivity.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("提现记录");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        mList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Adds row dividers.
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator( new DefaultItemAnimator() );
        adapter = new WithdrawRecordAdapter( mList );
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, with 10 rows a last visible position of 9 gives 9+1 == 10, so the
                // end is reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem+1 == adapter.getItemCount()) {
                    // The refresh flag set here and cleared in the callbacks prevents a second
                    // request while one is pending. With currentPage 2 and countPage 3 page 3
                    // loads, and after that loading stops.
                    if (currentPage < countPage && !swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                        loadData();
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
     * Swaps which of the list and the empty view is visible, always on the UI thread.
     */
    private void updateUI(final boolean hasData) {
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
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "ExtractList");
        parameterFactory.putParam("pageSize", 10);
        parameterFactory.putParam("currentPage", nextPage);
        parameterFactory.putParam("type", null);
        Call<ResultJson> call = Api.getApiService().doPostApp(parameterFactory.getParamMap());
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Both indicators are cleared first, so every path, including errors, stops the
                // spinners.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }

                    ResultJson result = response.body();
                    Log.d(TAG, "请求返回  " + result.toJsonString(result));
                    if (result.isSuccess()) {
                        String data = result.getDataJson();
                        DataJson dataJson = DataJson.objectFromData(data);
                        // Paging moves forward only on a non-empty reply, so an empty reply leaves
                        // nextPage unchanged.
                        if (dataJson.getLength() > 0) {
                            updateUI( true );
                            currentPage = dataJson.getCurrentPage();
                            countPage = dataJson.getCountPage();
                            nextPage = currentPage + 1;
                            mList.addAll(WithdrawRecordBean.arrayFromData(dataJson.getDataJson()));
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty later page keeps the rows already shown. Only an empty
                            // first page switches to the empty view.
                            if (dataJson.getCurrentPage() <= 1) {
                                updateUI( false );
                            }
                        }
                    } else {
                        updateUI( false );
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
  
    /**
     * The toolbar up arrow finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
