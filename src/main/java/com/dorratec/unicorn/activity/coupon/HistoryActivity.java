/*
 * Shows the user's browsing records as a paged list of coupons that grows while scrolling.
 * loadCouponData posts a "CollectList" request for nextPage with type "2", takes the current and
 * total page counts from the reply, and appends the coupons to mList, which GoodsAdapter displays.
 * Scroll-triggered loads continue only while the reported current page is below the page count. A
 * pull-to-refresh resets the counters and empties the list before loading again, and updateUI
 * switches between the list and an empty view.
 */
package com.dorratec.unicorn.activity.coupon;

import android.content.Context;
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
import com.dorratec.unicorn.adapter.GoodsAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.DataJson;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryActivity extends BaseActivity {

	private static final String TAG = "HistoryActivity";

	private Context mContext;
	List<CouponBean> mList;
	GoodsAdapter adapter;
	private String type = "2";
	RecyclerView recyclerView;
	SwipeRefreshLayout swipeRefresh;
	TextView emptyView;

	/**
	 * nextPage is the page to request; currentPage and countPage are the server's last reported
	 * values. Starting at 1, 0 and 0 means the first load asks for page 1 and scroll loading stays
	 * off until a reply sets the counts.
	 */
	private int nextPage = 1;
	private int currentPage = 0;
	private int countPage = 0;

	private int lastVisibleItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		initial();

		swipeRefresh = findViewById(R.id.swipeRefresh);
		emptyView = findViewById(R.id.emptyView);
		recyclerView = findViewById(R.id.recyclerView);

		// This listener uses mList and adapter, which exist only once initRecyclerView below has
		// run.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Returns to the starting values so that the reload asks for page 1 and adopts the
				// page count afresh.
				nextPage = 1;
				currentPage = 0;
				countPage = 0;
				mList.clear();
				adapter.notifyDataSetChanged();
				loadCouponData();
			}
		});

		initRecyclerView();
	}

	/**
	 * 初始化
	 */
	private void initial() {
		mContext = this;
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("浏览记录");
		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		if (bar != null)
			bar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * 初始化RecyclerView
	 */
	void initRecyclerView() {
		mList = new ArrayList<>();
		final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new GoodsAdapter(mContext, mList, "history");
		adapter.setItemViewType(1);
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// 滑动状态停止，且处于最后一项，且last_visPos停留在count-1的位置。
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem + 1 == adapter.getItemCount()
						&& currentPage < countPage
						&& !swipeRefresh.isRefreshing()) {
					// The spinner blocks repeat triggers while a request is out; for example, with
					// currentPage 2 of countPage 3 this loads page 3, and after that 3 < 3 is
					// false, so loading stops.
					swipeRefresh.setRefreshing(true);
					loadCouponData();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				//获取最后一个可见的ItemPosition
				lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			}
		});

		adapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
			}
		});

		// The dialog covers only the first load; both callbacks dismiss it, along with the refresh
		// spinner.
		LoadingDialog.show(mContext);

		loadCouponData();
	}

	/**
	 * 更新UI
	 *
	 * @param haveData True-有数据，false-没数据
	 */
	private void updateUI(final boolean haveData) {
		// Visibility changes are posted to the UI thread, so updateUI works from whichever thread
		// calls it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (haveData) {
					emptyView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				} else {
					recyclerView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 获取优惠券信息
	 */
	private void loadCouponData() {
		// The session and the request name go into ParameterFactory, and the paging and type
		// values are added as parameters of the posted map.
		ParameterFactory mParameterFactory = new ParameterFactory(User.session, "CollectList");
		mParameterFactory.putParam("pageSize", 10);
		mParameterFactory.putParam("currentPage", nextPage);
		mParameterFactory.putParam("type", type);
		Api.getApiService().doPostCollect(mParameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
			@Override
			public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
				swipeRefresh.setRefreshing(false);
				LoadingDialog.dismiss();
				try {
					if (!response.isSuccessful()) {
						ToastUtils.showCenter("网络异常，请重试");
						return;
					}
					ResultJson mResultJson = response.body();
					if (mResultJson != null && mResultJson.isSuccess()) {
						DataJson mDataJson = DataJson.objectFromData(mResultJson.getDataJson());
						// The server's own page numbers are taken over; if the reply says page 2
						// of 5, nextPage becomes 3 and scroll loading stays on.
						if (mDataJson.getLength() > 0) {
							updateUI(true);
							currentPage = mDataJson.getCurrentPage();
							countPage = mDataJson.getCountPage();
							nextPage = currentPage + 1;
							mList.addAll(CouponBean.arrayFromData(mDataJson.getDataJson()));
							adapter.notifyDataSetChanged();
						} else{
							// The empty view appears only when nothing came back for page 1 or
							// below; an empty later page leaves the rows already shown.
							if(mDataJson.getCurrentPage() <= 1)
							updateUI(false);
						}

					} else {
						ToastUtils.showCenter(mResultJson.getMsg());
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Items other than home go to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
