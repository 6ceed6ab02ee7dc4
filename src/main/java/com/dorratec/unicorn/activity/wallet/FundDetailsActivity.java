/*
 * Shows one month's fund records as a paged list whose first row is a month header. loadData asks
 * the server for pages of ten and appends each non-empty page to mList, which the adapter renders.
 * A scroll listener loads the next page at the bottom and moves a floating bar that shows the
 * month of the first visible row. Pull-to-refresh and the date picker both cut mList back to the
 * header row and restart from page 1. The list, paging counters, year, month and first-visible
 * position are shared across these paths.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.FundDetailsAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.dialog.MyDatePickerDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.FundDetailBean;
import com.dorratec.unicorn.model.MonthlyIncomeBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FundDetailsActivity extends BaseActivity {

    private static final String TAG = "FundDetailsActivity";
    private Context mContext;

    RecyclerView recyclerView;

    FundDetailsAdapter adapter;
    List<FundDetailBean> mList;
    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;

    /**
     * Adapter position of the first visible row. updateSuspensionBar reads mList at this index, so
     * it must stay inside the list whenever the list shrinks.
     */
    int mCurrentPosition = 0;
    List<MonthlyIncomeBean> groupList = new ArrayList<>();
    int mCurrentGroup = 0;
    /**
     * Read from the bar on each scroll-state change, so it stays 0 until the first one.
     */
    int mSuspensionHeight;

    /**
     * Sent as request parameters and used to build the header label. getCurrMonth gives the month
     * without a leading zero, for example "3".
     */
    private String year;
    private String month;
    RelativeLayout suspensionBar;
    TextView  tvMonth;
    ImageButton  btnSelectDate;


    /**
     * nextPage is 1 after a reset and currentPage+1 after a non-empty page. currentPage and
     * countPage come from the server and gate bottom loading. lastVisibleItem is refreshed in
     * onScrolled.
     */
    private int nextPage = 1;
    private int currentPage = 1;
    private int countPage = 0;
    private int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_details);
        // Sets mContext, which initRecyclerView and LoadingDialog.show rely on, so it runs before
        // them.
        initial();
        swipeRefresh=findViewById(R.id.swipeRefresh);
        emptyView=findViewById(R.id.emptyView);
        recyclerView=findViewById(R.id.recyclerView);
        suspensionBar = findViewById(R.id.suspensionBar);
        tvMonth = findViewById(R.id.tv_month);
        btnSelectDate = findViewById(R.id.btn_selectDate);

        //选择年月
        btnSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        //下拉刷新数据
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Leaves only the header for the current month, so page 1 appends after it exactly
                // as on first load.
                mList.clear();
                mList.add(new FundDetailBean(year+"年"+month+"月", FundDetailsAdapter.ITEM_VIEW_TYPE_GROUP, year+"年"+month+"月"));
                nextPage =1;
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        initRecyclerView();
        // Dismissed by either callback in loadData.
        LoadingDialog.show(mContext);
        loadData();
    }

    /**
     * 初始化基础视图
     */
    private void initial() {
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("资金明细");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FundDetailsAdapter(mList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FundDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        //RecyclerView设置滚动监听(滚动到底部监听，分组停靠效果监听)
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Measured here rather than in onCreate, where the layout may not have given the
                // bar a height yet.
                mSuspensionHeight = suspensionBar.getHeight();
                // 当不滚动时，并且最后一个可见Item是Adapter中的最后一项时，说明滑到了底部，还有分页时加载下一个分页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem+1 == adapter.getItemCount() && currentPage<countPage && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                    loadData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //RecyclerView滚动事件监听(滚动到底部监听，分组停靠效果监听)
                if (mList.size() <= 1) return;
                //找到当前页面可见的最后一个position
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                //获取当前第一个可见位置的下一位是否是分组
                int viewType = adapter.getItemViewType(mCurrentPosition + 1);
                // Pushes the bar up as the next group row reaches it. With a bar height of 40 and
                // a row top of 25, Y becomes -15. Once the row is below the bar, Y returns to 0.
                if (viewType == FundDetailsAdapter.ITEM_VIEW_TYPE_GROUP) {
                    View nextView = linearLayoutManager.findViewByPosition(mCurrentPosition + 1);
                    if (nextView != null) {
                        if (nextView.getTop() <= mSuspensionHeight) {
                            //设置Y值使其随着手指滚动而偏移
                            suspensionBar.setY(-(mSuspensionHeight- nextView.getTop()));
                        } else {
                            suspensionBar.setY(0);
                        }
                    }
                }
                //当前第一个可见位置改变时才调用
                if (mCurrentPosition != linearLayoutManager.findFirstVisibleItemPosition()) {
                    //更新当前第一个可见位置
                    mCurrentPosition =linearLayoutManager.findFirstVisibleItemPosition();
                    //重置停靠View的Y值
                    suspensionBar.setY(0);
                    // The first visible row changed, so the label is taken from the new row's
                    // month.
                    updateSuspensionBar();
                    adapter.getItemViewType(mCurrentPosition);
                }
            }
        });

        // The list first opens on the current year and month.
        year=getCurrYear();
        month=getCurrMonth();
        mList.add(new FundDetailBean(year+"年"+month+"月", FundDetailsAdapter.ITEM_VIEW_TYPE_GROUP, year+"年"+month+"月"));
        // The bar is shown from the start so it labels the header row even before any data
        // arrives.
        suspensionBar.setVisibility(View.VISIBLE);
        updateSuspensionBar();
    }

    private String getCurrYear(){
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    private String getCurrMonth(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January gives "1" after the +1.
        return String.valueOf(calendar.get(Calendar.MONTH)+1);
    }
    private void showDatePickerDialog(){
        MyDatePickerDialog myDatePickerDialog= new MyDatePickerDialog();
        myDatePickerDialog.setOnClickListener(new MyDatePickerDialog.OnClickListener(){
            @Override
            public void OnConfirmClick(View view, String date) {
                // The picked date is split on "-": the first part is the year and the second is
                // the month.
                String[] arr=date.split("-");
                year=arr[0];
                month=arr[1];
                mList.clear();
                // The list now holds one item, so the position is reset to keep
                // updateSuspensionBar's index valid.
                mCurrentPosition = 0;
                mList.add(new FundDetailBean(year+"年"+month+"月", FundDetailsAdapter.ITEM_VIEW_TYPE_GROUP, year+"年"+month+"月"));
                updateSuspensionBar();
                nextPage=1;
                //开始加载数据
                swipeRefresh.setRefreshing(true);
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        myDatePickerDialog.show(getFragmentManager(),"MyDatePickerDialog");
    }
    /**
     * 更新停靠视图的显示数据
     */
    private void updateSuspensionBar() {
        //更新停靠View的组显示名称
        tvMonth.setText(mList.get(mCurrentPosition).getMonth());
    }
    private void updateUI(final boolean flag){
        // Toggles which of the list and the empty view is visible. The work is posted to the UI
        // thread because it touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag){
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadData(){
        // Builds the request for one page of ten records in the chosen year and month, numbered by
        // nextPage.
        ParameterFactory params=new ParameterFactory(User.session, "FundDetails");
        params.putParam("pageSize", 10);
        params.putParam("currentPage", nextPage);
        params.putParam("type", "");
        params.putParam("year", year);
        params.putParam("month", month);
        Call<ResultJson> call = Api.getApiService().doPostApp(params.getParamMap());
        // Snapshots the month this request is for, so the callback can compare it with the fields,
        // which the picker may change before the answer arrives.
        final String askedYear = year, askedMonth = month;
        call.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // A page of a month left meanwhile is dropped; the new month's request answers.
                if (!askedYear.equals(year) || !askedMonth.equals(month)) return;
                // A dropped response skips this, leaving the spinner and dialog to the newer
                // request's callback.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                try{
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    }else {
                        ResultJson data = response.body();
                        Log.d(TAG, "请求返回  "+data.toJsonString(data));
                        if (data.isSuccess()){
                            // The payload is nested: a JSON string whose "DataList" holds paging
                            // info plus the records.
                            JSONObject dataObject = new JSONObject(data.getDataJson());
                            String dataList =dataObject.getString("DataList");
                            DataJson dataJson= DataJson.objectFromData(dataList);
                            // Paging is taken from the server. For example, currentPage 2 with
                            // countPage 3 gives nextPage 3 and still allows one more bottom load.
                            if (dataJson.getLength()>0){
                                updateUI(true);
                                currentPage=dataJson.getCurrentPage();
                                countPage=dataJson.getCountPage();
                                nextPage=currentPage+1;
                                mList.addAll(FundDetailBean.arrayFromData(dataJson.getDataJson()));
                                // Starts at 1 to skip the header. It relabels every row, earlier
                                // pages included, as a child row of the selected month.
                                for (int i = 1; i < mList.size(); i++) {
                                    mList.get(i).setMonth(year+"年"+month+"月");
                                    mList.get(i).setItemType(FundDetailsAdapter.ITEM_VIEW_TYPE_CHILD);
                                    mList.get(i).setMoneyColor("#333333");
                                }
                                adapter.notifyDataSetChanged();
                            }else if(dataJson.getCurrentPage()<=1){
                                updateUI(false);
                            }
                        }else {
                            ToastUtils.showCenter(data.getMsg());
                        }
                    }
                }catch (Exception ex){
                    Log.e(TAG, ex.toString());
                    ex.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                // Clears the spinner and dialog so that pulling or scrolling can start a new
                // request.
                swipeRefresh.setRefreshing(false);
                LoadingDialog.dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen. The search item only shows its own title as a
        // toast.
        if(id == android.R.id.home){
            this.finish();
            return true;
        }else if(id == R.id.action_search){
            ToastUtils.showCenter(item.getTitle());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
