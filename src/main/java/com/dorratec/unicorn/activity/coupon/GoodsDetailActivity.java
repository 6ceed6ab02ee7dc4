/*
 * Shows one coupon or product handed in through the launching intent: labels for price, sales,
 * commission and shop, plus either an image carousel or a single image. onCreate binds the views,
 * reads the bean in initialData, and, when the bean has no share token, asks the server for one. A
 * successful reply stores the token on the bean, shows it and records a history entry. Button
 * clicks are gated on User.isLogin and can copy the token and launch the shopping app, open the
 * share-creation screen, or post a GoBackHomeEvent. The bean and shareUrl fields are shared state
 * that the network callbacks write and the click handlers read.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.httpclient.GoodsClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.model.GoodsDescBean;
import com.dorratec.unicorn.model.event.GoBackHomeEvent;
import com.dorratec.unicorn.tool.MyGlideImageLoader;
import com.dorratec.unicorn.tool.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description: 优惠券 商品详情页面 <BR>
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to every Log call in this class.
     */
    private static final String TAG = "CouponDetailActivity";

    private Context mContext;

    private ImageView ivIcon;
    private Banner banner;
    private TextView tvShop, goodsDetailPurchase, goodsDetailEstimate, goodsDetailShare;
    private TextView btnCopy;
    private TextView btnCollect;
    private RelativeLayout btnShare;
    private TextView tvCouponToken;
    /**
     * Intent extra key under which the caller must put a Serializable CouponBean. initialData
     * reads it and uses it at once, so starting this screen without it fails.
     */
    public static final String COUPON_BEAN = "coupon_bean";
    /**
     * The item being shown. The token callbacks write its coupon token, and the collect, share and
     * history requests read its fields.
     */
    private CouponBean bean;
    /**
     * Carousel image URLs. initialData creates the list empty, and the getProductImgList callback
     * fills it before calling initBanner.
     */
    private List<String> urlList;
    /**
     * Starts true and is set to false the first time the app bar reports the collapsed state.
     */
    private boolean isLoad = true;
    private RecyclerView recyclerView;
    /**
     * Glide target that receives the decoded picture as a Bitmap and puts it into ivIcon. ivIcon
     * is made visible only for the Tmall origin in onCreate.
     */
    private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            ivIcon.setImageBitmap(resource);
        }
    };


    /**
     * App id handed to Tencent.createInstance in onCreate.
     */
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    private Tencent mTencent;
    /**
     * Receives QQ share results routed through onActivityResult and shows a toast for cancel,
     * success or error.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtils.showCenter("分享取消");
        }

        @Override
        public void onComplete(Object response) {
            ToastUtils.showCenter("分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showCenter("分享失败");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initial, because initial looks up the toolbar in this
        // layout.
        setContentView(R.layout.activity_goods_detail);
        // initial also sets mContext. The title and coupon code below and initRecyclerView read
        // mContext, so this call must come first.
        initial();
        mTencent = Tencent.createInstance(TENCENT_APP_ID, getApplicationContext());

        AppBarLayout appBarLayout = findViewById(R.id.appbarLayout);
        goodsDetailPurchase = findViewById(R.id.tv_goods_detail_purchase);
        goodsDetailEstimate = findViewById(R.id.tv_goods_detail_estimate);
        goodsDetailShare = findViewById(R.id.tv_goods_detail_share);
        FontIconView titleView = findViewById(R.id.title);
         ivIcon = findViewById(R.id.icon);
        banner = findViewById(R.id.banner);
        TextView prePriceView = findViewById(R.id.pre_price);
        TextView monthlySalesView = findViewById(R.id.monthly_sales);
        TextView couponMoneyView = findViewById(R.id.coupon_money);
        tvShop = findViewById(R.id.tv_shop);
        tvCouponToken = findViewById(R.id.couponToken);
        btnCopy = findViewById(R.id.btn_copy);
        btnCollect = findViewById(R.id.btn_collect);
        btnShare = findViewById(R.id.btn_share);
        recyclerView = findViewById(R.id.recyclerView10);
        // Needs recyclerView from the line above, so it cannot move above the view lookups.
        initRecyclerView();
        // A StateListAnimator with no states replaces the app bar's default one, so its elevation
        // no longer animates between states.
        appBarLayout.setStateListAnimator(new StateListAnimator());
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Only the COLLAPSED state is acted on. Expanded and idle states change nothing.
                if (state == State.COLLAPSED) {
                    if (isLoad) {
                        isLoad = false;
                    }
                }
            }
        });

        initListener();

        // initialData assigns bean from the intent, so the bean check below must come after it.
        initialData();
        if (bean != null) {
            // The origin picks the icon glyph resource that is prefixed to the name. Tmall also
            // swaps the carousel for the single image. Any other origin, including null, gets the
            // same prefix as TaoBao and keeps the carousel.
            if ("TaoBao".equals(bean.getOrigin())) {
                titleView.setText(String.format(mContext.getResources().getString(R.string.ic_taobao) + "%s", bean.getName()));
            } else if ("Tmall".equals(bean.getOrigin())) {
                titleView.setText(String.format(mContext.getResources().getString(R.string.ic_tmall) + "%s", bean.getName()));
                ivIcon.setVisibility(View.VISIBLE);
                banner.setVisibility(View.GONE);
            } else {
                titleView.setText(String.format(mContext.getResources().getString(R.string.ic_taobao) + "%s", bean.getName()));
            }

            // The span colours characters 0 to 1 red, which is the first character of the prefixed
            // resource string, not of the product name.
            SpannableString spannableString = new SpannableString(titleView.getText());
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
            prePriceView.setText(String.format("￥%s", bean.getPrePrice()));
            // A "优惠" type or a zero amount hides the coupon label and relabels the collect button
            // "立即购买". Otherwise the amount is cast to int, so a fractional value such as 5.8 shows
            // as "5元券".
            if ("优惠".equals(bean.getType())) {
                couponMoneyView.setVisibility(View.GONE);
                btnCollect.setText("立即购买");
            } else if (bean.getAmount() == 0) {
                couponMoneyView.setVisibility(View.GONE);
                btnCollect.setText("立即购买");
            } else {
                couponMoneyView.setVisibility(View.VISIBLE);
                couponMoneyView.setText(String.format("%s元券", (int) bean.getAmount()));
            }
            monthlySalesView.setText(String.format("月销%s件", bean.getSales()));

            // Without a token, the label is made INVISIBLE (it keeps its layout space) and the
            // share URL is copied into couponUrl. A token is then requested: Tpwd2 for the "优惠"
            // type, Tpwd3 for anything else. Both requests are asynchronous, so the setText below
            // runs before any reply arrives.
            if (TextUtils.isEmpty(bean.getCouponToken())) {
                tvCouponToken.setVisibility(View.INVISIBLE);
                if ("优惠".equals(bean.getType())) {
                    bean.setCouponUrl(bean.getShareUrl());
                    createGoodsToken();
                } else {
                    bean.setCouponUrl(bean.getShareUrl());
                    createCouponToken();
                }
            }
            // The token callbacks overwrite this text and make the label visible once a token
            // comes back.
            tvCouponToken.setText(String.format("点击下方按钮复制口令后,打开手机淘宝领券购物%s", bean.getCouponToken()));
            // Loads the picture into simpleTarget, which sets ivIcon when the bitmap is ready.
            Glide.with(mContext).asBitmap().load(bean.getPictureUrl()).into(simpleTarget);
        }
    }

    /**
     * All three buttons route to onClick, which switches on the view id.
     */
    private void initListener() {
        btnShare.setOnClickListener(this);
        btnCopy.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
    }

    /**
     * Reads the bean and fills the shop line and the three commission labels. The estimate label
     * is hidden when its value is null or empty. The purchase label is made visible only when
     * User.roleCode is "100"; otherwise it keeps its layout visibility. The image-list request is
     * started last.
     */
    private void initialData() {
        urlList = new ArrayList<>();
        bean = (CouponBean) getIntent().getSerializableExtra(COUPON_BEAN);
        tvShop.setText(String.format(getResources().getString(R.string.ic_shop) + "%s", bean.getShop()));
        if (bean.getEstimateCommission() == null || "".equals(bean.getEstimateCommission())) {
            goodsDetailEstimate.setVisibility(View.GONE);
        }
        goodsDetailPurchase.setText(String.format("  代购赚  %s", bean.getOuterCommission()));
        goodsDetailEstimate.setText(String.format("  预估赚  %s", bean.getEstimateCommission()));
        goodsDetailShare.setText(String.format("  分享赚  %s", bean.getShareCommission()));
        if ("100".equals(User.roleCode)) {
            goodsDetailPurchase.setVisibility(View.VISIBLE);
        }
        // Asynchronous. The carousel is configured only when the reply arrives.
        getProductImgList();
    }


    /**
     * 初始化
     */
    private void initial() {
        // Set first because the rest of onCreate and initRecyclerView use mContext.
        mContext = this;
        //初始化 Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title stops the toolbar from showing the activity label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected turns into
        // finish().
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * 初始化Banner
     */
    private void initBanner() {
        // Called from the image-list callback after urlList is filled. The null guard only
        // protects against a call before initialData.
        if (urlList == null)
            return;

        //设置图片加载器
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new MyGlideImageLoader());
        banner.setImages(urlList);
        banner.isAutoPlay(true);
        // Auto-play interval in milliseconds: one slide every 5 seconds.
        banner.setDelayTime(5000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setBannerAnimation(Transformer.ZoomOutSlide);

        // The click listener is set with an empty body, so tapping a slide does nothing.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        // start applies the settings above, so it must stay after them.
        banner.start();
    }

    /**
     * Null until postShareCoupon succeeds. shareHandle reuses it so later share taps skip the
     * server request.
     */
    private String shareUrl;

    /**
     * 进入制作分享界面
     */
    private void goToCreateShare() {
        // Passes the mode flag "other", the share URL and the whole bean under "CouponData".
        Intent intent = new Intent(mContext, CreatShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", "other");
        bundle.putString("share_url", shareUrl);
        bundle.putSerializable("CouponData", bean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * RecyclerView初始化
     */
    private void initRecyclerView() {
        // A grid with one span lays rows out as a list. Vertical scrolling is turned off so the
        // page's outer scroll container moves the content instead.
        LinearLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };


        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is disabled for the same reason, so scroll events are not claimed by
        // this list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        List<GoodsDescBean> listData = new ArrayList<>();
        // The adapter starts with an empty list.
        GoodsDescAdapter adapter = new GoodsDescAdapter(mContext, listData);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 确认弹窗
     *
     * @param tip
     */
    private void showConfirmDialog(String tip) {
        // The title asks whether to open the shopping app, the tip is the message, and "打开" labels
        // the confirm button. Confirming calls startApp.
        ConfirmDialog dialog = ConfirmDialog.newInstance("是否要打开手机淘宝", tip, "打开");
        dialog.show(getFragmentManager(), "ConfirmDialog");
        // The listener is attached after show; it is in place before the user can tap the button.
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                startApp();
            }
        });
    }

    /**
     * 启动淘宝
     */
    private void startApp() {
        // getLaunchIntentForPackage returns null when the package is not installed, which leads to
        // the "未安装淘宝" toast instead of a crash.
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.taobao.taobao");
        if (intent != null) {
            startActivity(intent);
        } else {
            ToastUtils.showCenter("未安装淘宝");
        }
    }

    /**
     * 唤醒淘宝
     */
    private void goTaoBaoApp() {
        // Opens the item's share URL natively through AlibcTrade.show and passes User.uid as the
        // "tid" extra parameter. Success and failure each show a toast. It is reached only from
        // the postCollectCoupon callbacks when isOpenApp is true.
        Map<String, String> exParams = new HashMap<>();
        exParams.put("tid", User.uid);
        String itemUrl = bean.getShareUrl();

        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
        AlibcPage alibcPage = new AlibcPage(itemUrl);

        AlibcTrade.show(this, alibcPage, showParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                ToastUtils.showCenter("淘宝登录成功");
            }

            @Override
            public void onFailure(int i, String s) {
                ToastUtils.showCenter("你可能未安装淘宝");
            }
        });
    }

    /**
     * 获取商品详情图片列表
     */
    private void getProductImgList() {
        // Asks for the image list for this origin and item id. Only result code 1 is handled: each
        // element is cast to String, appended, and then the carousel starts. Any other code or a
        // failure leaves the carousel unstarted.
        GoodsClient.getGetProductImgList(bean.getOrigin(), bean.getId(), 2, new DataResultCient() {
            @Override
            public void onSuccess(Object o, List<Object> objectList, int code) {
                if (code != 1) {
                    return;
                }
                for (Object object : objectList) {
                    urlList.add((String) object);
                }
                initBanner();
            }

            @Override
            public <T> void onSuccessByT(Object o, List<T> objectList, int code) {

            }

            @Override
            public void onFailure(Object o, int code) {

            }
        });
    }


    /**
     * 商品领券入库
     */
    private void postCollectCoupon(String coupon, final boolean isOpenApp) {
        // Returns silently without a session. Posts "SetCollect" with type "3" and the bean's
        // coupon string. A non-2xx response is ignored, and an exception from the body, such as a
        // null body, is only logged.
        if (TextUtils.isEmpty(User.session)) {
            return;
        }
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect");
        parameterFactory.putParam("type", "3");
        parameterFactory.putParam("coupon", coupon);
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson.isSuccess() && isOpenApp) {
                        goTaoBaoApp();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                Log.e(TAG, "", t);
            }
        });
    }

    /**
     * 商品领券入库
     */
    private void postCollectCoupon(CouponBean bean, final boolean isOpenApp) {
        // Same flow as the string overload, but posts "SetCollect2" with the bean's fields spread
        // into parameters, including its own coupon type. The coupon token is not sent here.
        if (TextUtils.isEmpty(User.session)) {
            return;
        }
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect2");
        parameterFactory.putParam("type", "3");
        parameterFactory.putParam("name", bean.getName());
        parameterFactory.putParam("origin", bean.getOrigin());
        parameterFactory.putParam("sales", bean.getSales());
        parameterFactory.putParam("couponType", bean.getType());
        parameterFactory.putParam("price", bean.getPrice());
        parameterFactory.putParam("amount", bean.getAmount());
        parameterFactory.putParam("discount", bean.getDiscount());
        parameterFactory.putParam("couponurl", bean.getCouponUrl());
        parameterFactory.putParam("pictureurl", bean.getPictureUrl());
        parameterFactory.putParam("shop", bean.getShop());
        parameterFactory.putParam("id", bean.getId());
        parameterFactory.putParam("detailurl", bean.getDetailUrl());
        parameterFactory.putParam("validstart", bean.getValidstart());
        parameterFactory.putParam("validend", bean.getValidEnd());
        parameterFactory.putParam("commissionrate", bean.getCommissionRate());
        parameterFactory.putParam("seller", bean.getSeller());
        parameterFactory.putParam("shelfdtt", bean.getShelfdtt());
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson.isSuccess() && isOpenApp) {
                        goTaoBaoApp();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                Log.e(TAG, "", t);
            }
        });
    }

    /**
     * 分享商品领券入库
     */
    private void postShareCoupon(CouponBean bean) {
        // Unlike the collect requests, a missing session shows "请先登录" instead of returning
        // silently. It sends type "4" with a fixed coupon type of "满减" and includes the coupon
        // token.
        if (TextUtils.isEmpty(User.session)) {
            ToastUtils.showCenter("请先登录");
            return;
        }
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect2");
        parameterFactory.putParam("type", "4");
        parameterFactory.putParam("name", bean.getName());
        parameterFactory.putParam("origin", bean.getOrigin());
        parameterFactory.putParam("sales", bean.getSales());
        parameterFactory.putParam("couponType", "满减");
        parameterFactory.putParam("price", bean.getPrice());
        parameterFactory.putParam("amount", bean.getAmount());
        parameterFactory.putParam("discount", bean.getDiscount());
        parameterFactory.putParam("couponurl", bean.getCouponUrl());
        parameterFactory.putParam("pictureurl", bean.getPictureUrl());
        parameterFactory.putParam("shop", bean.getShop());
        parameterFactory.putParam("id", bean.getId());
        parameterFactory.putParam("detailurl", bean.getDetailUrl());
        parameterFactory.putParam("validstart", bean.getValidstart());
        parameterFactory.putParam("validend", bean.getValidEnd());
        parameterFactory.putParam("commissionrate", bean.getCommissionRate());
        parameterFactory.putParam("seller", bean.getSeller());
        parameterFactory.putParam("shelfdtt", bean.getShelfdtt());
        parameterFactory.putParam("coupontoken", bean.getCouponToken());
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    ResultJson resultJson = response.body();
                    Log.d(TAG, "请求返回[分享]  " + resultJson.toJsonString(resultJson));
                    if (resultJson.isSuccess()) {
                        // The data field of a successful reply becomes the share URL that
                        // goToCreateShare hands to the next screen.
                        shareUrl = resultJson.getData();
                        goToCreateShare();
                    } else {
                        // A server-side refusal is shown to the user with the server's own
                        // message.
                        ToastUtils.showCenter(resultJson.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                Log.e(TAG, "", t);
            }
        });
    }

    /**
     * 生成淘口令
     */
    private void createCouponToken() {
        // Built without a session, so it runs even when logged out. Sends the coupon id, item id,
        // share URL, picture and name. On success, the data is parsed as JSON and the "pwd" key
        // becomes the token. A missing key makes getString throw, which is caught and logged and
        // leaves the token unset. Network failures are ignored.
        ParameterFactory parameterFactory = new ParameterFactory("Tpwd3");
        parameterFactory.putParam("couponid", bean.getCouponId());
        parameterFactory.putParam("itemid", bean.getId());
        parameterFactory.putParam("couponurl", bean.getShareUrl());
        parameterFactory.putParam("pictureurl", bean.getPictureUrl());
        parameterFactory.putParam("couponname", bean.getName());
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    ResultJson resultJson = response.body();

                    if (resultJson.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        bean.setCouponToken(jsonObject.getString("pwd"));
                        tvCouponToken.setText(String.format("点击按钮复制口令后,打开手机淘宝领券购物%s", bean.getCouponToken()));
                        tvCouponToken.setVisibility(View.VISIBLE);
                        // History is posted only after a token is obtained, so the record carries
                        // the token.
                        postHistory(bean);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
            }
        });
    }

    /**
     * 生成商品淘口令
     */
    private void createGoodsToken() {
        // Differs from createCouponToken: it sends User.account, needs both isSuccess and isH to
        // be true, and reads the token from the "token" key instead of "pwd".
        ParameterFactory parameterFactory = new ParameterFactory("Tpwd2");
        parameterFactory.putParam("id", bean.getId());
        parameterFactory.putParam("pictureurl", bean.getPictureUrl());
        parameterFactory.putParam("couponname", bean.getName());
        parameterFactory.putParam("account", User.account);
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    ResultJson resultJson = response.body();
                    if (resultJson.isSuccess() && resultJson.isH()) {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        bean.setCouponToken(jsonObject.getString("token"));
                        tvCouponToken.setText(String.format("点击按钮复制口令后,打开手机淘宝领券购物%s", bean.getCouponToken()));
                        tvCouponToken.setVisibility(View.VISIBLE);
                        postHistory(bean);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                Log.e(TAG, "", t);
            }
        });
    }

    /**
     * 历史入库
     *
     * @param bean
     */
    private void postHistory(CouponBean bean) {
        // Fire-and-forget record with type "2": both callbacks are empty, so failures go
        // unnoticed. Skipped without a session.
        if (TextUtils.isEmpty(User.session)) {
            return;
        }
        ParameterFactory parameterFactory = new ParameterFactory(User.session, "SetCollect2");
        parameterFactory.putParam("type", "2");
        parameterFactory.putParam("name", bean.getName());
        parameterFactory.putParam("origin", bean.getOrigin());
        parameterFactory.putParam("sales", bean.getSales());
        parameterFactory.putParam("couponType", bean.getType());
        parameterFactory.putParam("price", bean.getPrice());
        parameterFactory.putParam("amount", bean.getAmount());
        parameterFactory.putParam("discount", bean.getDiscount());
        parameterFactory.putParam("couponurl", bean.getCouponUrl());
        parameterFactory.putParam("pictureurl", bean.getPictureUrl());
        parameterFactory.putParam("shop", bean.getShop());
        parameterFactory.putParam("id", bean.getId());
        parameterFactory.putParam("detailurl", bean.getDetailUrl());
        parameterFactory.putParam("validstart", bean.getValidstart());
        parameterFactory.putParam("validend", bean.getValidEnd());
        parameterFactory.putParam("commissionrate", bean.getCommissionRate());
        parameterFactory.putParam("seller", bean.getSeller());
        parameterFactory.putParam("shelfdtt", bean.getShelfdtt());
        parameterFactory.putParam("coupontoken", bean.getCouponToken());
        Api.getApiService().doPostApp(parameterFactory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen. Other menu items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the trade SDK and the QQ share resources when the screen is destroyed.
        AlibcTradeSDK.destory();
        if (mTencent != null) {
            mTencent.releaseResource();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every result to the Tencent SDK with qqShareListener. The block below
        // additionally hands the intent to handleResultData for the listed codes.
        Tencent.onActivityResultData(requestCode, resultCode, intent, qqShareListener);
        // QQ 分享的请求码与结果码
        if (requestCode == 10100) {
            if (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(intent, qqShareListener);
            }
        }
    }

    private void shareHandle() {
        // The first tap requests a share URL from the server. Later taps reuse the stored one and
        // open the share screen directly.
        if (TextUtils.isEmpty(shareUrl)) {
            postShareCoupon(bean);
        } else {
            goToCreateShare();
        }
    }

    /**
     * 复制口令
     */
    private void copyCouponHandle() {
        // Falls back to the label text when the bean has no token, so the copied text is then the
        // whole label sentence. After copying, it shows a confirm dialog. The collect request uses
        // the bean-based overload when the bean has no coupon string, and the string overload
        // otherwise.
        String couponToken;
        if (TextUtils.isEmpty(bean.getCouponToken())) {
            couponToken = tvCouponToken.getText().toString();
        } else {
            couponToken = bean.getCouponToken();
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("taoToken", couponToken);
        if (cm != null) {
            cm.setPrimaryClip(mClipData);
            showConfirmDialog(String.format("成功复制口令：%s", couponToken));
        }

        //入库
        if (TextUtils.isEmpty(bean.getCoupon())) {
            postCollectCoupon(bean, false);
        } else {
            postCollectCoupon(bean.getCoupon(), false);
        }
    }

    /**
     * 点击事件监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // All three buttons require User.isLogin. postShareCoupon also checks the session on its
        // own.
        if (!User.isLogin) {
            ToastUtils.showCenter("请先登录");
            return;
        }
        switch (view.getId()) {

            case R.id.btn_share:
                shareHandle();
                break;
            case R.id.btn_copy:
                // Posts a GoBackHomeEvent to the default EventBus for any subscriber.
                EventBus.getDefault().post(new GoBackHomeEvent());
                break;
            case R.id.btn_collect:
                // Same copy-and-collect steps as copyCouponHandle, but it launches the shopping
                // app directly instead of asking first. startApp runs only if the clipboard
                // service was obtained. The collect request is sent in either case, with isOpenApp
                // false.
                String couponToken;
                if (TextUtils.isEmpty(bean.getCouponToken())) {
                    couponToken = tvCouponToken.getText().toString();
                } else {
                    couponToken = bean.getCouponToken();
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("taoToken", couponToken);
                if (cm != null) {
                    cm.setPrimaryClip(mClipData);
                    startApp();
                }

                //入库
                if (TextUtils.isEmpty(bean.getCoupon())) {
                    postCollectCoupon(bean, false);
                } else {
                    postCollectCoupon(bean.getCoupon(), false);
                }
                break;
            default:
                break;
        }

    }


}
