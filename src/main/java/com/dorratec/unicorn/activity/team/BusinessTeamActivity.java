/*
 * Shows a team list at one of three levels chosen by the "type" extra: 0 for city agents, 1 for
 * county agents and 2 for the business team. Each load posts "BusinessStatistic_G", or
 * "SwitchBusinessStatistic_G" with regionID and type when type is non-zero and isFirst is false.
 * The response is parsed with Gson into a BusinessTeamBean, which gets a fresh
 * BusinessTeamAdapter, the three summary counters from setTotal and the list-or-empty toggle.
 * Tapping an item at level 0 or 1 opens this same activity one level deeper with that item's
 * region id, so the screens stack as a drill-down.
 */
package com.dorratec.unicorn.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.dorratec.unicorn.adapter.BusinessTeamAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.BusinessTeamBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessTeamActivity extends BaseActivity {
    private static final String TAG = "BusinessTeamActivity";
    /**
     * Created in initRecyclerView; onRefresh clears it before each reload.
     */
    List<BusinessTeamBean> mList;
    private Context mContext;
    BusinessTeamAdapter adapter;
    /**
     * Paging counters that onRefresh resets to 1, 0, 0 and 0.
     */
    private int nextPage = 1;
    private int currentPage = 1;
    private int countPage = 0;
    private int lastVisibleItem = 0;
    /**
     * The level from the intent. Values other than 0, 1 and 2 keep the toolbar's default title,
     * and setTotal writes no labels for them.
     */
    private int type;
    private int regionId;
    /**
     * When true, even a non-zero type sends the plain "BusinessStatistic_G" request without region
     * parameters.
     */
    private boolean isFirst;
    private String grade = "";
    private boolean isRefresh = false;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    RecyclerView recyclerView;
    private TextView tvTotal, localTotal, partnerTotal;
    private int partnernum;
    /**
     * Replaced on every successful response, together with teamlist below.
     */
    private BusinessTeamBean businessTeamBean;
    private List<BusinessTeamBean.TeamlistBean> teamlist;

    /**
     * Intent extra keys, read in initial() and written by setListener when opening the next level.
     */
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_REGION_ID = "regionId";
    public static final String PARAM_FIRST = "isFirst";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_team);
        initial();
        tvTotal = findViewById(R.id.tv_total);
        localTotal = findViewById(R.id.tv_local_total);
        partnerTotal = findViewById(R.id.tv_partner_total);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mList.clear();
                nextPage = 1;
                currentPage = 0;
                countPage = 0;
                lastVisibleItem = 0;
                // 首次加载失败时适配器尚未创建
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadTeamList();
            }
        });
        // Creates mList, which the refresh listener registered above clears.
        initRecyclerView();
        LoadingDialog.show(mContext);
        loadTeamList();
    }

    private void initial() {
        this.mContext = BusinessTeamActivity.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        type = getIntent().getIntExtra(PARAM_TYPE, 0);
        // Defaults to region 1 when the caller passes no region.
        regionId = getIntent().getIntExtra(PARAM_REGION_ID, 1);
        isFirst = getIntent().getBooleanExtra(PARAM_FIRST, false);
        if (type == 0) {
            toolbar.setTitle("我的城市代理");
        } else if (type == 1) {
            toolbar.setTitle("我的区县代理");
        } else if (type == 2) {
            toolbar.setTitle("我的招商团队");
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        mList = new ArrayList<>();
        // Vertical, non-reversed list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext,LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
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
     * For types 0 and 1, an entry whose nick is not "空缺" counts as filled and the rest count as
     * vacant, shown as filled/vacant. For example, five entries with two vacant give "3/2". For
     * type 2, entries named "合伙人" are counted in the first label and all others in the second, and
     * the third label is cleared. The member and partner figures for types 0 and 1 come straight
     * from the bean.
     */
    private void setTotal(BusinessTeamBean bean) {
        int firstCount = 0;
        int secondCount = 0;
        if (bean.getTeamlist() != null) {
            for (int i = 0; i < bean.getTeamlist().size(); i++) {
                if (type == 0) {
                    if (!bean.getTeamlist().get(i).getNick().equals("空缺")) {
                        firstCount++;
                    } else {
                        secondCount++;
                    }
                } else if (type == 1) {
                    if (!bean.getTeamlist().get(i).getNick().equals("空缺")) {
                        firstCount++;
                    } else {
                        secondCount++;
                    }
                } else if (type == 2) {
                    if ("合伙人".equals(bean.getTeamlist().get(i).getName())) {
                        firstCount++;
                    } else {
                        secondCount++;
                    }
                }
            }
        }
        if (type == 0) {
            tvTotal.setText(String.format("城市代理\n %s/%s", firstCount, secondCount));
            localTotal.setText(String.format("区域会员\n %s", bean.getMemberStaticas()));
            partnerTotal.setText(String.format("合伙人\n %s", bean.getPartnerStaticas()));
        } else if (type == 1) {
            tvTotal.setText(String.format("区县代理\n%s/%s", firstCount, secondCount));
            localTotal.setText(String.format("区域会员\n %s", bean.getMemberStaticas()));
            partnerTotal.setText(String.format("合伙人\n %s", bean.getPartnerStaticas()));
        } else if (type == 2) {
            tvTotal.setText(String.format("合伙人\n%s", firstCount));
            localTotal.setText(String.format("高级合伙人\n%s", secondCount));
            partnerTotal.setText("");
        }
    }

    private void updateUI(final boolean hasData) {
        // Posts to the UI thread. True shows the list and hides the empty view, and false does the
        // reverse.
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

    private void updateListData(List<BusinessTeamBean> newList) {
        mList.addAll(newList);
        adapter.notifyDataSetChanged();
    }

    private void loadTeamList() {
        ParameterFactory factory = new ParameterFactory(User.session, "BusinessStatistic_G");
        // Level 0 always uses the plain request; deeper levels opened by setListener never pass
        // isFirst, so they default to false and send the switch request for their region.
        if (type != 0 && !isFirst) {
            factory.setC("SwitchBusinessStatistic_G");
            factory.putParam("regionID", regionId);
            factory.putParam("type", type);
        }
        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // Stopping the refresh spinner and the dialog before parsing ensures both clear
                // even if parsing throws.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "onResponse: "+resultJson.getDataJson());
                    if (resultJson != null && resultJson.isSuccess() && resultJson.isH()) {
                        Gson gson = new Gson();
                        businessTeamBean = gson.fromJson(resultJson.getDataJson(),BusinessTeamBean.class);
                        teamlist = businessTeamBean.getTeamlist();
                        // A new adapter is built for every response and replaces the previous one,
                        // so setListener must attach the click handler again each time.
                        adapter = new BusinessTeamAdapter(businessTeamBean,type);
                        recyclerView.setAdapter(adapter);
                        setListener(adapter);
                        adapter.notifyDataSetChanged();
                        setTotal(businessTeamBean);
                        // A null team list leaves the list and empty-view visibility as they were.
                        if (teamlist != null) {
                            if (teamlist.size() > 0) {
                                updateUI(true);
                            } else {
                                updateUI(false);
                            }
                        }
                    } else {
                        ToastUtils.showCenter(resultJson == null ? "系统异常" : resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG,e.toString());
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
     * Only levels 0 and 1 navigate: 0 opens level 1 and 1 opens level 2, each with the tapped
     * item's region id. Taps at level 2 do nothing.
     */
    private void setListener(BusinessTeamAdapter adapter) {
        adapter.setOnItemClickListener(new BusinessTeamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BusinessTeamBean.TeamlistBean info) {
                if (type == 0) {
                    Intent intent = new Intent(mContext, BusinessTeamActivity.class);
                    intent.putExtra(PARAM_TYPE, 1);
                    intent.putExtra(PARAM_REGION_ID, info.getRegionid()); //父类的regionId
                    startActivity(intent);
                } else if (type == 1) {
                    Intent intent = new Intent(mContext, BusinessTeamActivity.class);
                    intent.putExtra(PARAM_TYPE, 2);
                    intent.putExtra(PARAM_REGION_ID, info.getRegionid()); //父类的regionId
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so unhandled items are consumed without any action.
        return true;
    }
}
