/*
 * Shows one Taobao or Tmall item, passed in the launching intent as a serialized CouponBean, with
 * its title, price, sales, coupon amount, shop, commission lines, an image banner and a
 * description list. On creation it asks the server for a share token, the product images and the
 * description rows, and it fetches the description again when the app bar collapses. The copy and
 * collect buttons check login, convert the item through GoodsClient.getTBConvert and write the
 * returned token and URLs onto the bean. They then record a collect of type 4, which opens
 * CreatShareActivity with a share URL, or type 3, which opens the item through the Baichuan trade
 * SDK. A CopyCouponEvent instead copies the token to the clipboard and offers to launch the Taobao
 * app. bean, token, shareUrl and handleType carry results from one asynchronous callback to the
 * next.
 */
package com.dorratec.unicorn.activity.coupon;

import android.animation.StateListAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.GoodsDescAdapter;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.customview.AppBarStateChangeListener;
import com.dorratec.unicorn.customview.FontIconView;
import com.dorratec.unicorn.dialog.ConfirmDialog;
import com.dorratec.unicorn.dialog.LoadingDialog;
import com.dorratec.unicorn.global.MyConfig;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.httpclient.GoodsClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.model.GoodsDescBean;
import com.dorratec.unicorn.model.GoodsInfoBean;
import com.dorratec.unicorn.model.event.CopyCouponEvent;
import com.dorratec.unicorn.model.event.GoBackHomeEvent;
import com.dorratec.unicorn.tool.MyGlideImageLoader;
import com.dorratec.unicorn.tool.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.tauth.Tencent;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the share, copy and collect buttons, so all three pass the login
 * check in onClick.
 */
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CouponDetailActivity";
	private AppBarLayout appBarLayout;
	private FontIconView tvTitle;
	private Banner banner;
	private TextView tvPrePrice;
	private TextView tvMonthlySales;
	private TextView tvCouponMoney;
	private TextView tvCouponToken;
	private TextView btnCopy;
	private TextView btnCollect;
	private FontIconView tvShop;
	/**
	 * The item on screen, read from the intent in initialData; createGoodsToken and getTBShopInfo
	 * overwrite its token and URL fields, and those updated fields are what later requests and the
	 * share screen receive.
	 */
	private CouponBean bean;
	private RecyclerView recyclerView;
	private GoodsDescAdapter goodsDescAdapter;
	private List<GoodsDescBean> goodsDescBeans;
	private Tencent mTencent;
	/**
	 * App id passed to Tencent.createInstance in initial.
	 */
	public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
	/**
	 * Intent extra key under which the caller puts the CouponBean.
	 */
	public static final String COUPON_BEAN = "coupon_bean";
	private String mSharewrite;
	private String mShareTitle;
	private RelativeLayout btnShare;
	private TextView goodsDetailPurchase;
	private TextView goodsDetailShare;
	private TextView goodsDetailEstimate;
	private ImageView ivIcon;
	/**
	 * Becomes true once the handler has bound the first description list; until then collapsing
	 * the app bar fetches nothing.
	 */
	private boolean isLoad = false;
	private List<String> urlList;
	/**
	 * Values for handleType; onClick stores the share or purchase value before calling
	 * getTBShopInfo, and its success callback reads it back to pick the collect type.
	 */
	private static final String SHARE_HANDLE = "share_handle";
	private static final String PURCHASE_HANDLE = "purchase_handle";
	private static final String SHOP_HANDLE = "shop_handle";
	private String handleType;
	/**
	 * Share link returned by postShareCoupon or by a type 4 collect; shareHandle sends a request
	 * only while this is empty.
	 */
	private String shareUrl;
	/**
	 * Counts successful description fetches; collapse-triggered fetches stop once it reaches 3.
	 */
	private int loadCount = 0;
	private Context mContext;
	/**
	 * Token (tpwd) from the last verifyAuthorityAndCopy result; copyCouponHandle prefers it over
	 * the shown token text.
	 */
	private String token;


	/**
	 * Built while the activity is constructed, so it runs on that thread's looper;
	 * getGoodsDescInfo posts what=1 here, and the adapter is rebuilt on that thread over the
	 * latest goodsDescBeans.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				goodsDescAdapter = new GoodsDescAdapter(getBaseContext(), goodsDescBeans);
				recyclerView.setAdapter(goodsDescAdapter);
				isLoad = true;
			}
			// Returning false lets Handler.handleMessage also run after this callback.
			return false;
		}
	});

	/**
	 * EventBus subscriber with the default thread mode, so it runs on the thread that posted the
	 * CopyCouponEvent.
	 */
	@Subscribe
	public void onCopy (CopyCouponEvent copyCouponEvent) {
		verifyAuthorityAndCopy();
	}

	/**
	 * Kept in a field as the Glide target for the item picture; the bitmap lands in ivIcon, which
	 * onCreate makes visible only for Tmall items.
	 */
	private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
		@Override
		public void onResourceReady (@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
			ivIcon.setImageBitmap(resource);
		}
	};

	/**
	 * The init calls run in this order because initial sets mContext, which later steps use, and
	 * initView fills the view fields that the others touch. initialData may call finish() with
	 * bean still null, which is why everything after it is guarded.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		initial();
		initView();
		initRecyclerView();
		initListener();
		initialData();
		if (bean != null) {
			// The origin picks the icon text put in front of the name: "Tmall" gets the Tmall
			// icon, shows ivIcon and hides the banner, and any other origin gets the Taobao icon.
			if ("TaoBao".equals(bean.getOrigin())) {
				tvTitle.setText(String.format(mContext.getResources().getString(R.string.ic_taobao) + "%s", bean.getName()));
			} else if ("Tmall".equals(bean.getOrigin())) {
				tvTitle.setText(String.format(mContext.getResources().getString(R.string.ic_tmall) + "%s", bean.getName()));
				ivIcon.setVisibility(View.VISIBLE);
				banner.setVisibility(View.GONE);
			} else {
				tvTitle.setText(String.format(mContext.getResources().getString(R.string.ic_taobao) + "%s", bean.getName()));
			}
			// Colours only the first character red, which is the start of the icon text placed in
			// front of the name.
			SpannableString spannableString = new SpannableString(tvTitle.getText());
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tvTitle.setText(spannableString);
			tvPrePrice.setText(String.format("￥%s", bean.getPrePrice()));
			// Type "优惠" hides the coupon amount and relabels the collect button as a buy button.
			// An amount of 0 does the same. Otherwise the amount is cast to int for display, so
			// 5.8 shows as "5元券".
			if ("优惠".equals(bean.getType())) {
				//优惠券
				tvCouponMoney.setVisibility(View.GONE);
				btnCollect.setText("立即购买");
			} else {
				//无金额时不显示券额
				if (bean.getAmount() == 0) {
					tvCouponMoney.setVisibility(View.GONE);
					btnCollect.setText("立即购买");
				} else {
					tvCouponMoney.setVisibility(View.VISIBLE);
					tvCouponMoney.setText(String.format("%s元券", (int) bean.getAmount()));
				}
			}

			tvMonthlySales.setText(String.format("月销%s件", bean.getSales()));
			// The token line stays hidden until createGoodsToken's response fills it in and shows
			// it.
			tvCouponToken.setVisibility(View.INVISIBLE);
			//activity一旦显示就去生成优惠券口令
			createGoodsToken();
			//加载商品图片
			Glide.with(mContext)
					.asBitmap()
					.load(bean.getPictureUrl())
					.into(simpleTarget);
		}
	}

	/**
	 * Sets mContext before anything else uses it. The toolbar's up arrow is handled in
	 * onOptionsItemSelected.
	 */
	private void initial () {
		mContext = this;
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Creates the Tencent instance with TENCENT_APP_ID and the application context.
		mTencent = Tencent.createInstance(TENCENT_APP_ID, this.getApplicationContext());
	}

	private void initView () {
		appBarLayout = findViewById(R.id.appbarLayout);
		goodsDetailPurchase = findViewById(R.id.tv_goods_detail_purchase);
		goodsDetailEstimate = findViewById(R.id.tv_goods_detail_estimate);
		goodsDetailShare = findViewById(R.id.tv_goods_detail_share);
		tvTitle = findViewById(R.id.title);
		ivIcon = findViewById(R.id.icon);
		banner = findViewById(R.id.banner);
		tvPrePrice = findViewById(R.id.pre_price);
		tvMonthlySales = findViewById(R.id.monthly_sales);
		tvCouponMoney = findViewById(R.id.coupon_money);
		tvCouponToken = findViewById(R.id.couponToken);
		btnCopy = findViewById(R.id.btn_copy);
		btnCollect = findViewById(R.id.btn_collect);
		btnShare = findViewById(R.id.btn_share);
		tvShop = findViewById(R.id.tv_shop);
		recyclerView = findViewById(R.id.recyclerView10);
	}

	private void initListener () {

		// An empty StateListAnimator replaces the app bar's default one, so its state changes run
		// no animation.
		appBarLayout.setStateListAnimator(new StateListAnimator());
		appBarLayout.setExpanded(true);
		appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
			@Override
			public void onStateChanged (AppBarLayout appBarLayout, State state) {
				if (state == State.COLLAPSED) {
					//折叠状态，加载商品详情（最多3次）
					if (isLoad && loadCount < 3) {
						getGoodsDescInfo();
					}
				}
			}
		});

		btnShare.setOnClickListener(this);
		btnCopy.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
	}

	/**
	 * Every button needs User.isLogin; without it a toast appears and nothing else happens.
	 */
	@Override
	public void onClick (View view) {
		if (!User.isLogin) {
			ToastUtils.showCenter("请先登录");
			return;
		}
		switch (view.getId()) {
			case R.id.btn_share:
				// The share button does not share here; it posts GoBackHomeEvent for other
				// subscribers.
				EventBus.getDefault().post(new GoBackHomeEvent());
				break;
			// The copy button starts the share flow: getTBShopInfo followed by a type 4 collect.
			case R.id.btn_copy:
				handleType = SHARE_HANDLE;
				getTBShopInfo();
				break;
			case R.id.btn_collect:
				handleType = PURCHASE_HANDLE;
				getTBShopInfo();
				break;
		}
	}

	/**
	 * Called only after getTBConvert succeeds in verifyAuthorityAndCopy, so token holds that
	 * response's tpwd, and tvCouponToken's text is used only when tpwd was empty.
	 */
	private void copyCouponHandle () {
		String couponToken;
		if (TextUtils.isEmpty(token)) {
			couponToken = tvCouponToken.getText().toString();
		} else {
			couponToken = token;
		}

		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip holds the token that getTBConvert returned, or the shown token line when it
		// returned none. The confirm dialog appears only when the clipboard service is available.
		ClipData clip = ClipData.newPlainText("taoToken", couponToken);
		if (clipboard != null) {
			clipboard.setPrimaryClip(clip);
			showConfirmDialog(String.format("成功复制口令：%s", couponToken));
		}
		// Records the collect by coupon id when the bean has one, and otherwise sends the whole
		// bean. isOpenApp is false on both paths, so neither response opens the trade page.
		if (TextUtils.isEmpty(bean.getCoupon())) {
			postCollectCoupon(bean, false);
		} else {
			postCollectCoupon(bean.getCoupon(), false);
		}
	}

	/**
	 * Reuses a share URL already obtained; otherwise requests one, and postShareCoupon opens the
	 * share screen when the request succeeds.
	 */
	private void shareHandle () {
		if (TextUtils.isEmpty(shareUrl)) {
			postShareCoupon(bean);
		} else {
			goToCreateShare();
		}
	}

	private void initialData () {
		urlList = new ArrayList<>();
		// The intent carries a CouponBean under COUPON_BEAN. A push for goods that were not found
		// opens this screen without one, and then there is nothing to show.
		bean = (CouponBean) getIntent().getSerializableExtra(COUPON_BEAN);
		if (bean == null) {
			finish();
			return;
		}

		// The shop icon text is prefixed to the shop name, as the origin icon is to the title.
		tvShop.setText(String.format(getResources().getString(R.string.ic_shop) + "%s", bean.getShop()));


		// The estimate line is hidden when the value is null or empty, but its text is still set
		// below, so the view holds the formatted text with "null" or nothing after the label.
		if (bean.getEstimateCommission() == null || "".equals(bean.getEstimateCommission())) {
			goodsDetailEstimate.setVisibility(View.GONE);
		}
		goodsDetailPurchase.setText(String.format("  代购赚  %s", bean.getOuterCommission()));
		goodsDetailEstimate.setText(String.format("  预估赚  %s", bean.getEstimateCommission()));
		goodsDetailShare.setText(String.format("  分享赚  %s", bean.getShareCommission()));
		// Role code "100" makes the purchase line visible; for other roles its visibility is left
		// as the layout sets it.
		if ("100".equals(User.roleCode)) {
			goodsDetailPurchase.setVisibility(View.VISIBLE);
		}

		// Both requests start here. The image list fills urlList and builds the banner, and the
		// description list reaches the RecyclerView through the handler.
		getProductImgList();
		getGoodsDescInfo();

	}

	/**
	 * urlList is created in initialData before the image request that calls this, so the banner
	 * shows whatever URLs have been appended so far.
	 */
	private void initBanner () {
		if (urlList == null) {
			return;
		}
		banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
		//设置图片加载器
		banner.setImageLoader(new MyGlideImageLoader());
		//设置图片集合
		banner.setImages(urlList);
		//设置自动轮播
		banner.isAutoPlay(true);
		//设置轮播时间
		banner.setDelayTime(5000);
		//设置指示器位置（当banner模式中有指示器时）
		banner.setIndicatorGravity(BannerConfig.CENTER);
		//设置banner动画效果
		banner.setBannerAnimation(Transformer.ZoomOutSlide);
		//设置点击事件
		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick (int position) {
			}
		});
		//banner设置方法全部调用完毕时最后调用
		banner.start();
	}

	/**
	 * Stores the returned list, hands it to the handler as message 1 so the adapter is rebuilt
	 * there, and then counts the success. Failures are ignored, and only a later collapse tries
	 * again.
	 */
	private void getGoodsDescInfo () {
		GoodsClient.getGoodsDescInfo(bean.getId(), new DataResultCient() {
			@Override
			public <T> void onSuccessByT (Object object, List<T> list, int code) {
				goodsDescBeans = (ArrayList<GoodsDescBean>) list;
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
				loadCount++;
			}

			@Override
			public void onFailure (Object object, int code) {

			}

			@Override
			public void onSuccess (Object object, List<Object> list, int code) {

			}
		});
	}


	/**
	 * Maps error codes to toasts: 0 means a server or network error, -2 a data handling error, and
	 * -1 shows the given message. Any other code shows nothing.
	 */
	private void showReasonError (String msg, int code) {
		if (code == 0) {
			ToastUtils.showCenter("服务器或者网络异常，请重试");
		} else if (code == -2) {
			ToastUtils.showCenter("处理数据异常");
		} else if (code == -1) {
			ToastUtils.showCenter(msg);
		}
	}

	/**
	 * The share screen gets the flag "other", the fetched share URL and the bean with its updated
	 * token and URL fields.
	 */
	private void goToCreateShare () {
		Intent intent = new Intent(mContext, CreatShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("flag", "other");
		bundle.putString("share_url", shareUrl);
		bundle.putSerializable("CouponData", bean);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Starts with an empty adapter; the handler later swaps in a new one once the description
	 * arrives. Nested scrolling is turned off on the list, so scrolling is left to the enclosing
	 * layout.
	 */
	private void initRecyclerView () {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setHasFixedSize(true);
		goodsDescBeans = new ArrayList<>();
		GoodsDescAdapter adapter = new GoodsDescAdapter(mContext, goodsDescBeans);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Confirming the dialog tries to launch the Taobao app through startApp.
	 */
	private void showConfirmDialog (String content) {
		ConfirmDialog confirmDialog = ConfirmDialog.newInstance("是否要打开手机淘宝", content, "打开");
		confirmDialog.show(getFragmentManager(), "ConfirmDialog");
		confirmDialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
			@Override
			public void OnConfirm () {
				startApp();
			}
		});
	}

	private void startApp () {
		PackageManager packageManager = getPackageManager();
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and that case shows a "not installed" toast.
		Intent intent = packageManager.getLaunchIntentForPackage("com.taobao.taobao");
		if (intent != null) {
			startActivity(intent);
		} else {
			ToastUtils.showCenter("未安装淘宝");
		}
	}

	private void goTaoBaoApp () {

		Map<String, String> exParams = new HashMap<>();
		exParams.put("tid", User.uid);

		// The coupon URL is preferred, and the detail URL is used when it is empty. exParams
		// passes User.uid under "tid".
		String itemUrl = bean.getCouponUrl();
		if (TextUtils.isEmpty(bean.getCouponUrl())) {
			itemUrl = bean.getDetailUrl();
		}
		// Opens the page as OpenType.Native. The success callback shows a login-success toast and
		// the failure callback a "maybe not installed" toast.
		AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
		AlibcTrade.show
				(
						CouponDetailActivity.this,
						new AlibcPage(itemUrl),
						showParams,
						null,
						exParams,
						new AlibcTradeCallback() {
							@Override
							public void onTradeSuccess (TradeResult tradeResult) {
								//交易成功回调
								ToastUtils.showCenter("淘宝登录成功");
							}

							@Override
							public void onFailure (int code, String msg) {
								//交易失败回调
								ToastUtils.showCenter("你可能未安装淘宝");
							}
						}
				);
	}

	/**
	 * Asks for the images of this origin and id, with 2 as the third argument. Only code 1 is
	 * used: each element is cast to String, appended to urlList, and the banner is then built.
	 */
	private void getProductImgList () {
		GoodsClient.getGetProductImgList(bean.getOrigin(), bean.getId(), 2, new DataResultCient() {
			@Override
			public void onSuccess (Object object, List<Object> list, int code) {
				if (code != 1) {
					return;
				}
				for (Object o : list) {
					urlList.add((String) o);
				}
				initBanner();
			}

			@Override
			public <T> void onSuccessByT (Object object, List<T> list, int code) {

			}

			@Override
			public void onFailure (Object object, int code) {

			}
		});
	}

	/**
	 * Sends SetCollect with type "3" and the coupon id. The trade page opens only when isOpenApp
	 * is true and the response body reports success; a body that cannot be read is logged through
	 * the catch.
	 */
	private void postCollectCoupon (String couponId, final boolean isOpenApp) {
		ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect");
		parameterFactory.putParam("type", "3");
		parameterFactory.putParam("coupon", couponId);
		Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
			@Override
			public void onResponse (Call<ResultJson> call, Response<ResultJson> response) {
				try {
					if (!response.isSuccessful()) {
						return;
					}
					ResultJson resultJson = response.body();
					if (resultJson.isSuccess()) {
						if (isOpenApp) {
							goTaoBaoApp();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure (Call<ResultJson> call, Throwable t) {

			}
		});
	}

	/**
	 * Same as the coupon-id overload, but sends SetCollect2 with the bean's full fields, so the
	 * server can record an item that has no coupon id.
	 */
	private void postCollectCoupon (CouponBean couponBean, final boolean isOpenApp) {
		ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect2");
		parameterFactory.putParam("type", "3");
		parameterFactory.putParam("name", couponBean.getName());
		parameterFactory.putParam("origin", couponBean.getOrigin());
		parameterFactory.putParam("sales", couponBean.getSales());
		parameterFactory.putParam("couponType", couponBean.getType());
		parameterFactory.putParam("price", couponBean.getPrice());
		parameterFactory.putParam("amount", couponBean.getAmount());
		parameterFactory.putParam("discount", couponBean.getDiscount());
		parameterFactory.putParam("couponurl", couponBean.getCouponUrl());
		parameterFactory.putParam("pictureurl", couponBean.getPictureUrl());
		parameterFactory.putParam("shop", couponBean.getShop());
		parameterFactory.putParam("id", couponBean.getId());
		parameterFactory.putParam("detailurl", couponBean.getDetailUrl());
		parameterFactory.putParam("validstart", couponBean.getValidstart());
		parameterFactory.putParam("validend", couponBean.getValidEnd());
		parameterFactory.putParam("commissionrate", couponBean.getCommissionRate());
		parameterFactory.putParam("seller", couponBean.getSeller());
		parameterFactory.putParam("shelfdtt", couponBean.getShelfdtt());
		Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
			@Override
			public void onResponse (Call<ResultJson> call, Response<ResultJson> response) {
				try {
					if (!response.isSuccessful()) {
						return;
					}
					ResultJson resultJson = response.body();
					if (resultJson.isSuccess()) {
						if (isOpenApp) {
							goTaoBaoApp();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure (Call<ResultJson> call, Throwable t) {

			}
		});
	}

	/**
	 * Sends the same SetCollect2 fields with type "4", a fixed couponType "满减" and the bean's
	 * current token. A successful body's data becomes shareUrl and opens the share screen;
	 * otherwise the server message is shown as a toast.
	 */
	private void postShareCoupon (CouponBean couponBean) {
		ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect2");
		parameterFactory.putParam("type", "4");
		parameterFactory.putParam("name", couponBean.getName());
		parameterFactory.putParam("origin", couponBean.getOrigin());
		parameterFactory.putParam("sales", couponBean.getSales());
		parameterFactory.putParam("couponType", "满减");
		parameterFactory.putParam("price", couponBean.getPrice());
		parameterFactory.putParam("amount", couponBean.getAmount());
		parameterFactory.putParam("discount", couponBean.getDiscount());
		parameterFactory.putParam("couponurl", couponBean.getCouponUrl());
		parameterFactory.putParam("pictureurl", couponBean.getPictureUrl());
		parameterFactory.putParam("shop", couponBean.getShop());
		parameterFactory.putParam("id", couponBean.getId());
		parameterFactory.putParam("detailurl", couponBean.getDetailUrl());
		parameterFactory.putParam("validstart", couponBean.getValidstart());
		parameterFactory.putParam("validend", couponBean.getValidEnd());
		parameterFactory.putParam("commissionrate", couponBean.getCommissionRate());
		parameterFactory.putParam("seller", couponBean.getSeller());
		parameterFactory.putParam("shelfdtt", couponBean.getShelfdtt());
		parameterFactory.putParam("coupontoken", couponBean.getCouponToken());
		Log.d(TAG, "postShareCoupon: " + parameterFactory.getParamMap());
		Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
			@Override
			public void onResponse (Call<ResultJson> call, Response<ResultJson> response) {
				try {
					if (!response.isSuccessful()) {
						return;
					}
					ResultJson resultJson = response.body();
					if (resultJson.isSuccess()) {
						shareUrl = resultJson.getData();
						Log.d(TAG, "获取分享url: " + shareUrl);
						goToCreateShare();
					} else {
						ToastUtils.showCenter(resultJson.getMsg());
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure (Call<ResultJson> call, Throwable t) {
				Log.e(TAG, "", t);
			}
		});
	}

	private void createGoodsToken () {
		// Built without a session, unlike the collect requests; it sends the item id, picture,
		// name and account.
		ParameterFactory parameterFactory = new ParameterFactory("Tpwd2");
		parameterFactory.putParam("id", bean.getId());
		parameterFactory.putParam("pictureurl", bean.getPictureUrl());
		parameterFactory.putParam("couponname", bean.getName());
		parameterFactory.putParam("account", User.account);
		Log.d(TAG, "createGoodsToken: " + parameterFactory.getParamMap());
		Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
			@Override
			public void onResponse (Call<ResultJson> call, Response<ResultJson> response) {
				try {
					if (!response.isSuccessful()) {
						return;
					}
					ResultJson resultJson = response.body();
					Log.d(TAG, "请求返回淘口令: " + resultJson.toJsonString(resultJson));
					// The token and URL are taken only when the result is both a success and
					// isH(). The data JSON's "token" and "url" then overwrite the bean's fields.
					if (resultJson.isSuccess() && resultJson.isH()) {
						JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
						//口令:jsonObject.getString("token")
						bean.setCouponToken(jsonObject.getString("token"));
						//链接:jsonObject.getString("url")
						bean.setCouponUrl(jsonObject.getString("url"));
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					tvCouponToken.setText(String.format("点击按钮复制口令后,打开手机淘宝领券购物%s", bean.getCouponToken()));
					tvCouponToken.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
				// Runs after the try, including after the catch has already set the same text, so
				// the line shows whatever token the bean holds, possibly the one it arrived with.
				// An unsuccessful HTTP response returns earlier and leaves the line hidden.
				tvCouponToken.setText(String.format("点击按钮复制口令后,打开手机淘宝领券购物%s", bean.getCouponToken()));
				tvCouponToken.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure (Call<ResultJson> call, Throwable t) {
				Log.e(TAG, "", t);
			}
		});
	}

	// 监听导航栏事件
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// The toolbar's up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		// Shuts down the trade SDK and removes any handler messages still queued, then clears both
		// lists.
		AlibcTradeSDK.destory();
		handler.removeCallbacksAndMessages(null);
		urlList.clear();
		goodsDescBeans.clear();
	}

	/**
	 * Needs a session. getTBConvert's result is handled in three ways: success stores tpwd and
	 * copies it; onSuccessByT with code 1 shows the SDK login and, when that succeeds, opens the
	 * authorization page in WebActivity; failure shows the reason through MyConfig. Every branch
	 * dismisses the loading dialog.
	 */
	private void verifyAuthorityAndCopy () {
		if (TextUtils.isEmpty(User.session)) {
			ToastUtils.showCenter("请先登录");
			return;
		}
		LoadingDialog.show(this);
		GoodsClient.getTBConvert(bean, new DataResultCient() {
			@Override
			public void onSuccess (Object object, List<Object> list, int code) {
				LoadingDialog.dismiss();
				GoodsInfoBean goodsInfoBean = (GoodsInfoBean) object;
				token = goodsInfoBean.getTpwd();
				Log.e("HHH", "the token is " + token);
				copyCouponHandle();
			}

			@Override
			public <T> void onSuccessByT (Object object, List<T> list, int code) {
				LoadingDialog.dismiss();
				if (code == 1) {
					AlibcLogin alibcLogin = AlibcLogin.getInstance();
					alibcLogin.showLogin(CouponDetailActivity.this, new AlibcLoginCallback() {
						@Override
						public void onSuccess () {
							Intent intent = new Intent(mContext, WebActivity.class);
							intent.putExtra("url", "https://oauth.taobao.com/authorize?response_type=token&client_id=YOUR_TAOBAO_APP_KEY&state=1212&view=wap");
							startActivity(intent);
						}

						@Override
						public void onFailure (int code, String msg) {
						}
					});
				}
			}

			@Override
			public void onFailure (Object object, int code) {
				LoadingDialog.dismiss();
				MyConfig.showReasonError(String.valueOf(object), code);
			}
		});
	}

	/**
	 * Needs a session. The loading dialog shown here is not dismissed on success; the follow-up
	 * postCollectCoupon callbacks dismiss it.
	 */
	private void getTBShopInfo () {
		if (TextUtils.isEmpty(User.session)) {
			ToastUtils.showCenter("请先登录");
			return;
		}
		LoadingDialog.show(this);

		GoodsClient.getTBConvert(bean, new DataResultCient() {
			@Override
			public void onSuccess (Object object, List<Object> list, int code) {
				// Writes the converted tpwd, coupon_url, short_url and share text onto the bean,
				// so the trade page and the share screen use the converted values.
				GoodsInfoBean goodsInfoBean = (GoodsInfoBean) object;
				bean.setCouponToken(goodsInfoBean.getTpwd());
				bean.setCouponUrl(goodsInfoBean.getCoupon_url());
				bean.setShortUrl(goodsInfoBean.getShort_url());
				mSharewrite = goodsInfoBean.getSharewrite();
				mShareTitle = goodsInfoBean.getSharetitle();
				bean.setSharewrite(mSharewrite);

				// handleType was set by onClick just before this request; share maps to collect
				// type 4 and purchase to type 3.
				if (handleType.equals(SHARE_HANDLE)) {
					postCollectCoupon(bean, 4);
				} else if (handleType.equals(PURCHASE_HANDLE)) {
					postCollectCoupon(bean, 3);
				}
			}

			@Override
			public <T> void onSuccessByT (Object object, List<T> list, int code) {
				LoadingDialog.dismiss();
				// Same handling as in verifyAuthorityAndCopy: code 1 starts the SDK login, and on
				// success the authorization page opens in WebActivity.
				if (code == 1) {
					AlibcLogin alibcLogin = AlibcLogin.getInstance();
					alibcLogin.showLogin(CouponDetailActivity.this, new AlibcLoginCallback() {
						@Override
						public void onSuccess () {
							Intent intent = new Intent(mContext, WebActivity.class);
							intent.putExtra("url", "https://oauth.taobao.com/authorize?response_type=token&client_id=YOUR_TAOBAO_APP_KEY&state=1212&view=wap");
							startActivity(intent);
						}

						@Override
						public void onFailure (int i, String s) {
							// 授权失败
						}
					});
				}
			}

			@Override
			public void onFailure (Object object, int code) {
				LoadingDialog.dismiss();
				MyConfig.showReasonError(String.valueOf(object), code);
			}
		});
	}


	/**
	 * Records the collect through GoodsClient.collectGoods. Type 3 then opens the trade page. For
	 * type 4 the result object is parsed as a JSON string whose "url" becomes shareUrl before the
	 * share screen opens, and a parse error is only printed.
	 */
	private void postCollectCoupon (CouponBean couponBean, final int type) {
		GoodsClient.collectGoods(couponBean, type, new DataResultCient() {
			@Override
			public void onSuccess (Object object, List<Object> list, int code) {
				LoadingDialog.dismiss();
				try {
					if (type == 3) {
						goTaoBaoApp();
					} else if (type == 4) {
						JSONObject jsonObject = new JSONObject((String) object);
						shareUrl = jsonObject.getString("url");
						Log.d(TAG, "postCollectCoupon: " + shareUrl);
						goToCreateShare();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public <T> void onSuccessByT (Object object, List<T> list, int code) {
				LoadingDialog.dismiss();
			}

			@Override
			public void onFailure (Object object, int code) {
				// Each of the three callbacks dismisses the loading dialog that getTBShopInfo left
				// open.
				LoadingDialog.dismiss();
			}
		});
	}
}
