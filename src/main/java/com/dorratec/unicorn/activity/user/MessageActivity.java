/*
 * Shows the user's messages as a paged list with pull-to-refresh and loading of the next page when
 * the list is scrolled to its end. loadData requests the page in nextPage, appends the results to
 * mList, and records currentPage and countPage from the reply. The scroll listener compares these
 * two numbers to decide whether more pages exist. A refresh resets all three counters and clears
 * the list before reloading from page 1. Tapping an item opens MessageContentActivity with that
 * message's id.
 */
package com.dorratec.unicorn.activity.user;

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
import com.dorratec.unicorn.adapter.MessageAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.MessageBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends BaseActivity {
    private static final String TAG = "MessageActivity";
    private Context mContext;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    TextView emptyView;
    List<MessageBean> mList;
    MessageAdapter adapter;
    /**
     * Page to request next, 1-based; set to currentPage + 1 after each non-empty page.
     */
    private int nextPage = 1;
    /**
     * Last page received and total page count from the server; 0/0 before the first reply, which
     * makes currentPage < countPage false and blocks scroll loading.
     */
    private int currentPage = 0;
    private int countPage = 0;
    /**
     * Adapter position of the last visible row, updated on each scroll and checked when scrolling
     * stops.
     */
    private int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        toolbar.setTitle("消息中心");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 刷新事件
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Counters and list are reset together so the reload starts at page 1 and does not
                // append onto old rows.
                nextPage = 1;
                currentPage = 0;
                countPage = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        initRecyclerView();
    }

    void initRecyclerView() {
        mList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The spinner of swipeRefresh doubles as a busy flag: it is set before every load and
        // cleared in both callbacks.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 给RecyclerView配置适配器
        adapter = new MessageAdapter(mList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped on the final row and pages remain;
                // e.g. with 20 rows, currentPage 2 and countPage 3, reaching position 19 requests
                // page 3.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && currentPage < countPage) {
                    // Skips the request while one is already running, so a pull-to-refresh and an
                    // end-of-list load never run together.
                    if (!swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                        loadData();
                    }
                }
            }

            // recyclerView.SCROLL_STATE_IDLE 初始状态(静止的时候)
            //recyclerView.SCROLL_STATE_DRAGGING 滚动状态
            //recyclerView.SCROLL_STATE_SETTLING 惯性滑动
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // linearLayoutManager is captured from initRecyclerView, which is why the listener
                // is added there.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        adapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, MessageContentActivity.class);
                // Position indexes mList directly, so the adapter must show mList in the same
                // order.
                intent.putExtra("gid", mList.get(position).getId());
                startActivity(intent);
            }
        });
        swipeRefresh.setRefreshing(true);
        loadData();
    }

    /**
     * Switches between the list and the empty view; the work is posted to the UI thread so callers
     * on any thread may use it.
     */
    private void updateUI(final boolean showRv) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showRv) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    // 获取数据
    private void loadData() {
        ParameterFactory factory = new ParameterFactory(User.session, "MessageGetList");
        // Each request asks for ten messages from page nextPage, the page number the server reply
        // is read against.
        factory.putParam("pageSize", 10);
        factory.putParam("currentPage", nextPage);
        factory.putParam("titleMax", 20);
        factory.putParam("suffix", null);
        Log.d(TAG, "loadData: page " + nextPage);
        Api.getApiService().doPost(factory.getParamMap()).enqueue(new Callback<ResultJson>() {

            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                swipeRefresh.setRefreshing(false);
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回  " + resultJson.toJsonString(resultJson));

                    if (resultJson.isSuccess()) {
                        DataJson dataJson = DataJson.objectFromData(resultJson.getDataJson());
                        // A non-empty page is appended; an empty reply hides the list only when it
                        // is the first page, so an empty later page keeps the rows already shown.
                        if (dataJson.getLength() > 0) {
                            updateUI(true);
                            currentPage = dataJson.getCurrentPage();
                            countPage = dataJson.getCountPage();
                            // Derived from the server's currentPage, not from the number that was
                            // sent, so the next request follows the page the server actually
                            // returned.
                            nextPage = currentPage + 1;
                            mList.addAll(MessageBean.arrayFromData(dataJson.getDataJson()));
                            adapter.notifyDataSetChanged();
                        } else if (dataJson.getCurrentPage() <= 1) {
                            updateUI(false);
                        }
                    }else {
                        updateUI(false);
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
                // Clearing the refresh spinner on failure also lets the next scroll or pull start
                // a new request.
                swipeRefresh.setRefreshing(false);
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
