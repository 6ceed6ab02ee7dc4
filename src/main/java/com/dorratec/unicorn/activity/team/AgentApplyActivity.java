/*
 * Lets the user drill down through a region hierarchy loaded from the server and apply to become
 * the agent of a chosen region. On create, loadData fetches the top-level list, which is stored as
 * the list for tab 0 and shown through the shared curList that backs the adapter. Each tab stands
 * for one depth level: picking a region that has children calls addTab, which drops deeper tabs,
 * renames the current tab and adds a new tab holding the children. Selecting that tab makes the
 * listener swap its list into view. The apply action opens a confirm dialog, then postApply sends
 * the request and finishes the screen on success.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.RegionAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.ConfirmDialog;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.RegionBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentApplyActivity extends BaseActivity {

    private Context mContext;

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    /**
     * Maps tab position to the region list for that level; index 0 is filled by loadData and
     * deeper indices by addTab, and stale deeper entries are overwritten rather than removed.
     */
    private SparseArray<List<RegionBean>> mapList = new SparseArray<>();
    private int curTabIndex = 0;   // 当前索引
    private List<RegionBean> mList = new ArrayList<>();
    /**
     * The adapter is built on this exact list object, so changeList must mutate it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<RegionBean> curList = new ArrayList<>();
    private RegionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_apply);
        // Must run before initRecyclerView and LoadingDialog.show, because it sets mContext, which
        // both of them use.
        initial();
        tabLayout = findViewById(R.id.tabLayout);
        recyclerView = findViewById(R.id.recyclerView);

        // The first tab is added before the listener is registered, so its automatic selection on
        // add does not trigger changeList while mapList is still empty.
        initTabLayout();
        initRecyclerView();

        LoadingDialog.show(mContext);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so all menu selections are consumed here.
        return true;
    }

    // 初始化
    private void initial() {
        mContext = this;
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("申请区域代理");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // 初始化TabLayout
    private void initTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText("请选择"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                curTabIndex = tabLayout.getSelectedTabPosition();
                changeList(mapList.get(curTabIndex));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // 初始化RecyclerView
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RegionAdapter(curList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RegionAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int index, RegionBean region) {
                // Only regions with children open a new level; applying happens through onApply.
                if (region.hasChild()) {
                    addTab(region);
                }
            }

            @Override
            public void onApply(int index, RegionBean region) {
                showConfirmDialog(region);
            }
        });
    }

    // 添加TabLayout节点
    private void addTab(RegionBean region) {
        // Removes from the last tab down to the one after the current tab so indices stay valid
        // while removing; e.g. with tabs [A, B, 请选择] and curTabIndex 0, tabs 2 and 1 are removed
        // before tab 0 is renamed.
        for (int i = tabLayout.getTabCount() - 1; i > curTabIndex; i--) {
            tabLayout.removeTabAt(i);
        }
        tabLayout.getTabAt(curTabIndex).setText(region.getName());
        tabLayout.addTab(tabLayout.newTab().setText("请选择"));
        // The children must be stored before selecting the new tab, because select() fires
        // onTabSelected, which reads mapList at the new position.
        mapList.put(curTabIndex + 1, region.getChildList());
        // Selecting the new tab updates curTabIndex and the shown list through the tab listener.
        tabLayout.getTabAt(curTabIndex + 1).select();
    }

    // 切换列表
    private void changeList(List<RegionBean> list) {
        curList.clear();
        curList.addAll(list);
        adapter.notifyDataSetChanged();
    }


    // 展示确定对话框
    private void showConfirmDialog(final RegionBean region) {
        ConfirmDialog dialog = ConfirmDialog.newInstance("提示", String.format("您确认要申请成为【%s】代理吗？", region.getName()), "确认");
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                doApply(region);
            }
        });
        dialog.show(getFragmentManager(), "ConfirmDialog");
    }

    // 执行申请
    private void doApply(RegionBean region) {
        // The loading dialog opened here is dismissed in either postApply callback.
        LoadingDialog.show(mContext);
        postApply(region.getRegionId());
    }

    // 请求数据
    private void loadData() {
        ParameterFactory postRequest = new ParameterFactory(User.session, "AgentRegionList");
        Api.getApiService().doPostApp(postRequest.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // The loading dialog is dismissed first on every response, whatever its outcome.
                LoadingDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        ResultJson resultJson = response.body();
                        // Regions are taken only when the body is non-null and both checks pass; a
                        // null body shows a generic network message, otherwise the server's
                        // message is shown.
                        if (resultJson != null && resultJson.isSuccess() && resultJson.isH()) {
                            mList.addAll(RegionBean.arrayFromData(resultJson.getDataJson()));
                            // curTabIndex is still 0 when the first load completes, so the
                            // top-level list becomes tab 0's entry.
                            mapList.put(curTabIndex, mList);
                            changeList(mList);
                        } else {
                            ToastUtils.showCenter(resultJson == null ? "网络异常" : resultJson.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    // 申请
    private void postApply(final int regionId) {
        ParameterFactory postRequest = new ParameterFactory(User.session, "AddApply");
        // The request carries type 3 together with the chosen region's id.
        postRequest.putParam("type", 3);
        postRequest.putParam("regionId", regionId);
        Api.getApiService().doPostApp(postRequest.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        ResultJson resultJson = response.body();
                        if (resultJson != null && resultJson.isSuccess() && resultJson.isH()) {
                            // Falls back to a fixed "submitted" text when the server returns no
                            // message.
                            if (TextUtils.isEmpty(resultJson.getMsg())) {
                                ToastUtils.showCenter("已提交申请");
                            } else {
                                ToastUtils.showCenter(resultJson.getMsg());
                            }
                            // The screen closes only after a successful submission; every failure
                            // path leaves it open so the user can try again.
                            finish();
                        } else {
                            ToastUtils.showCenter(resultJson == null ? "系统异常" : resultJson.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

}
