/*
 * Shows a paged list of share items fetched from the server, and lets the user copy an item's text
 * and share its first picture through a popup. When the list scrolls to its end, getExtensionData
 * loads the next page of 10 and appends it to dataList, which the adapter displays; a
 * pull-to-refresh clears the list and starts again at page 1. Tapping an item's share button
 * copies its text to the clipboard, stores its picture URLs in selectedItemImg and opens the
 * popup. A popup button calls share, which loads the bitmap on a worker thread and then posts to
 * mHandler, which shares it and closes the popup.
 */
package com.dorratec.unicorn.activity.coupon;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.ExtensionAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.customview.RecyclerViewDivider;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.model.ExtensionBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.BitmapUtils;
import com.dorratec.unicorn.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExtensionActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ExtensionActivity";
	private ExtensionAdapter mAdapter;
	private RecyclerView recyclerView;
	private Context mContext;
	/**
	 * Page number sent to the server, starting at 1; it is raised before a scroll-triggered load
	 * and lowered again when that load fails.
	 */
	private int currentPage = 1;
	private List<ExtensionBean.DBean> dataList;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Refreshed on every scroll callback and compared with the item count once scrolling stops, to
	 * tell whether the last row is on screen.
	 */
	private int lastVisibleItem = 0;
	private Toolbar toolbar;
	private PopupWindow mPopupWindow;
	/**
	 * Picture URLs of the item whose share button was tapped last; filled in onItemClick, read at
	 * index 0 by share, and cleared by mHandler after sharing.
	 */
	private ArrayList<String> selectedItemImg = new ArrayList<>();
	private ShareUtils mShareUtils;
	private Bitmap mBitmapByUrl;

	private SwipeRefreshLayout refreshLayout;
	private ArrayList<String> wxImg = new ArrayList<>();
	private String content;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					mShareUtils.sharePicByWx(mBitmapByUrl, 0);
					selectedItemImg.clear();
					mPopupWindow.dismiss();
					break;
				case 2:
					mShareUtils.sharePicByWx(mBitmapByUrl, 1);
					selectedItemImg.clear();
					mPopupWindow.dismiss();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		mContext = this;
		mShareUtils = new ShareUtils(mContext);
		initView();
		initData();
		setListener();
	}

	private void setListener() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d(TAG, "onRefresh: ");
				// A pull-to-refresh starts again at page 1 on an emptied list, so the response's
				// items are appended to nothing; the list shows no stale rows meanwhile.
				currentPage = 1;
				dataList.clear();
				mAdapter.notifyDataSetChanged();
				getExtensionData();
			}
		});
	}

	private void initData() {
		dataList = new ArrayList<>();
		linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		RecyclerViewDivider divider = new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL, 20, Color.parseColor("#fff6f6f6"));
		recyclerView.setHasFixedSize(true);
		mAdapter = new ExtensionAdapter(this,dataList);
		recyclerView.setAdapter(mAdapter);

		getExtensionData();

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				Log.d(TAG, "onScrollStateChanged: " + newState);
				// The next page is loaded only when scrolling has stopped, the last row is
				// visible, no request is showing the spinner, and the list holds at least one full
				// page of 10; with 7 rows, for example, nothing more is asked for.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter
						.getItemCount() && !refreshLayout.isRefreshing() && dataList.size() >= 10) {
					// Turning the spinner on here makes the isRefreshing check refuse a second
					// trigger until the response turns it off.
					refreshLayout.setRefreshing(true);
					currentPage++;
					Log.d(TAG, "onScrollStateChanged: 加载下一页" + currentPage);
					getExtensionData();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
			}
		});

		mAdapter.setOnItemShareClickListener(new ExtensionAdapter.OnItemShareClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The item's text goes to the clipboard and its picture URLs are kept for share
				// before the popup opens; the popup's buttons are then handled in onClick.
				if (dataList != null) {
					selectedItemImg.clear();
					content = dataList.get(position).getContent();
					selectedItemImg.addAll(dataList.get(position).getPictureurl());
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("content", content);
					if (cm != null) {
						cm.setPrimaryClip(mClipData);
						ToastUtils.showCenter("商品描述已复制到剪切板！");
					}
					showPop();
				}
			}
		});
	}

	private void showPop() {
		// A new popup is built on every tap; the transparent background together with
		// outside-touchable lets a touch outside the content close it.
		mPopupWindow = new PopupWindow();
		// 设置按钮的点击事件
		View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_share, null);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setContentView(popView);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 透明
		mPopupWindow.setOutsideTouchable(true);// 点外边可取消
		mPopupWindow.setFocusable(true);
		mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		LinearLayout ll_wx_friend = popView.findViewById(R.id.ll_wx_friend);
		LinearLayout ll_wx = popView.findViewById(R.id.ll_wx);
		Button btn_cancle = popView.findViewById(R.id.btn_cancle);

		ll_wx_friend.setOnClickListener(this);
		ll_wx.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);

		mPopupWindow.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The paging values are put into JSON and placed in the query string; for page 2 the request
	 * carries d={"pageSize":10,"currentPage":2} followed by t= and the session. A status of 1
	 * appends the items to dataList; any other status shows the server's message.
	 */
	private void getExtensionData() {
		refreshLayout.setRefreshing(true);
		JSONObject json = new JSONObject();
		try {
			json.put("pageSize", 10);
			json.put("currentPage", currentPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Api.BASE_URL + "AppApi?c=GetOnekeyExtension&d=" + json.toString() + "&t=" + User.session;
		Log.d(TAG, "getExtensionData: " + json.toString());
		Api.getApiService().getExtensionData(url).enqueue(new Callback<ExtensionBean>() {
			@Override
			public void onResponse(Call<ExtensionBean> call, Response<ExtensionBean> response) {
				refreshLayout.setRefreshing(false);
				ExtensionBean extensionBean = response.body();
				// A failed page is asked for again at the next scroll.
				if (extensionBean == null) {
					if (currentPage > 1) currentPage--;
					ToastUtils.showCenter("网络错误，请重试！");
					return;
				}
				if (extensionBean.getS() == 1) {
					// Items are appended, not replaced, so pages pile up in order; a refresh
					// empties the list before asking for page 1.
					dataList.addAll(extensionBean.getD());
					Log.d(TAG, "onResponse: " + dataList.size());
					mAdapter.notifyDataSetChanged();
				} else {
					if (currentPage > 1) currentPage--;
					ToastUtils.showCenter(extensionBean.getM().toString());
				}
			}

			@Override
			public void onFailure(Call<ExtensionBean> call, Throwable t) {
				refreshLayout.setRefreshing(false);
				// If page 3 fails, for example, currentPage drops to 2 and the next qualifying
				// scroll raises it to 3 again; page 1 is never lowered.
				if (currentPage > 1) currentPage--;
				Log.d(TAG, "onFailure: " + t.getMessage());
				ToastUtils.showCenter("网络错误，请重试！");
			}
		});
	}

	private void initView() {
		recyclerView = findViewById(R.id.recyclerView);
		refreshLayout = findViewById(R.id.swipeRefresh);
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("一键分享");
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no item reaches the superclass; only home has an action,
		// which closes the screen.
		return true;
	}

	@Override
	public void onClick(View v) {
		// ll_wx calls share(0), which posts what 1 and so calls sharePicByWx(bitmap, 0);
		// ll_wx_friend calls share(1), which posts what 2 and calls sharePicByWx(bitmap, 1).
		switch (v.getId()) {
			case R.id.btn_cancle:
				mPopupWindow.dismiss();
				break;
			case R.id.ll_wx:
				share(0, getString(R.string.app_name), "wchat");
				break;
			case R.id.ll_wx_friend:
				share(1, getString(R.string.app_name), "wchat");
				break;
		}
	}

	private void share(final int shareType, String appName, String platform) {
		// Only the first stored URL is used, so selectedItemImg must hold at least one entry. The
		// bitmap is fetched off the main thread and passed on through mHandler, which does the
		// sharing and the popup work on the main thread.
		if (shareType == 0) {
			wxImg.add(selectedItemImg.get(0));
			Log.d(TAG, "selectedItemImg: " + selectedItemImg.get(0));
			new Thread(new Runnable() {
				@Override
				public void run() {
					mBitmapByUrl = BitmapUtils.getBitmapByUrl(selectedItemImg.get(0));
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mBitmapByUrl = BitmapUtils.getBitmapByUrl(selectedItemImg.get(0));
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}
}
