/*
 * Shows the detail page for one coupon product whose CouponBean a caller passes as an intent extra
 * under COUPON_BEAN. onCreate sets up the toolbar, views, description list and button listeners,
 * then fills the header straight from the bean and starts two async requests. The image-list
 * request fills urlList and starts the banner. The description request hands its list to the main
 * thread through the handler, which attaches a new adapter. The copy and collect buttons need
 * User.isLogin: copy gets or reuses a share link and opens CreatShareActivity, and collect gets a
 * link and opens it in WebActivity.
 */
package com.dorratec.unicorn.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.BaseActivity;
import com.dorratec.unicorn.adapter.GoodsDescAdapter;
import com.dorratec.unicorn.customview.FontIconView;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PddGoodsDetailActivity extends BaseActivity {

    private Banner banner;
    private Context mContext;
    private TextView goodsDetailPurchase;
    private TextView goodsDetailEstimate;
    private TextView goodsDetailShare;
    private ImageView ivIcon;
    private FontIconView tvTitle,tvShop;
    private TextView tvPrePrice, tvMonthlySales, tvCouponMoney,tvCouponToken;
    private TextView btnCopy;
    private TextView btnCollect;
    private RelativeLayout btnShare;

    /**
     * Intent extra key under which the starting screen must put a Serializable CouponBean;
     * initialData reads it back with getSerializableExtra.
     */
    public static final String COUPON_BEAN = "coupon_bean";

    private List<String> urlList;
    private CouponBean bean;
    /**
     * Short share link cached after the first successful postShareCoupon call; while empty, the
     * copy button requests it instead of opening the share screen.
     */
    private String shareUrl;

    //get goods description info
    private RecyclerView recyclerView;
    private List<GoodsDescBean> goodsDescBeans;
    private GoodsDescAdapter goodsDescAdapter;

    /**
     * Becomes true once the handler has attached an adapter holding the fetched description list.
     */
    private boolean isLoad = false;

    /**
     * Incremented after each description response has been handed to the handler.
     */
    private int loadCount = 0;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread
     * whatever thread the GoodsClient callback uses; what == 1 means goodsDescBeans now holds the
     * fetched description list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // goodsDescBeans was reassigned to the response list, so a fresh adapter is built
                // around that list.
                goodsDescAdapter = new GoodsDescAdapter(getBaseContext(), goodsDescBeans);
                recyclerView.setAdapter(goodsDescAdapter);
                isLoad = true;
            }
            // Returning false lets Handler also run its own handleMessage, which a plain Handler
            // leaves empty.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_goods_detail);

        initial();
        initView();
        initRecyclerView();
        initListener();
        initialData();
    }

    private void initView() {
        banner = findViewById(R.id.banner);
        tvTitle = findViewById(R.id.title);
        goodsDetailPurchase = findViewById(R.id.tv_goods_detail_purchase);
        goodsDetailEstimate = findViewById(R.id.tv_goods_detail_estimate);
        goodsDetailShare = findViewById(R.id.tv_goods_detail_share);

        ivIcon = findViewById(R.id.icon);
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

    private void initListener() {
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button only posts the event on the default EventBus; whatever
                // subscribes to GoBackHomeEvent decides what happens.
                EventBus.getDefault().post(new GoBackHomeEvent());
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!User.isLogin) {
                    ToastUtils.showCenter("请先登录");
                    return;
                }
                // The first tap has no link, so postShareCoupon fetches it, stores it in shareUrl
                // and opens the share screen itself. Later taps reuse the cached link.
                if (TextUtils.isEmpty(shareUrl)){
                    postShareCoupon(bean);
                }else {
                    goToCreateShare();
                }
            }
        });

        btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!User.isLogin) {
                    ToastUtils.showCenter("请先登录");
                    return;
                }
                // No request is made when the product id is empty, so the tap does nothing.
                if (!TextUtils.isEmpty(bean.getId())) {
                    postPddCollectCoupon(2);
                }
            }
        });
    }

    private void initialData() {
        urlList = new ArrayList<>();
        // Null when the extra is missing; loadView checks for this before touching the bean.
        bean = (CouponBean) getIntent().getSerializableExtra(COUPON_BEAN);
        getProductImgList();
        loadView();
        getGoodsDescInfo();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        goodsDescBeans = new ArrayList<>();
        // The list starts with an adapter over the empty list so the view can lay out before data
        // arrives; the handler later replaces this adapter.
        GoodsDescAdapter descAdapter = new GoodsDescAdapter(mContext, goodsDescBeans);
        recyclerView.setAdapter(descAdapter);
    }



    private void loadView() {
        if (bean == null) {
            return;
        }
        setGoodsTitle();
        setGoodsCoupon();
        // INVISIBLE hides the token label but keeps its space in the layout; with no token, the
        // coupon URL falls back to the bean's share URL.
        if (TextUtils.isEmpty(bean.getCouponToken())){
            tvCouponToken.setVisibility(View.INVISIBLE);
            if ("优惠".equals(bean.getType())){
                bean.setCouponUrl(bean.getShareUrl());
            }else {
                bean.setCouponUrl(bean.getShareUrl());
            }
        }
        // The main picture is loaded as a Bitmap into simpleTarget, which sets it on ivIcon once
        // Glide delivers it.
        Glide.with(mContext).asBitmap()
                .load(bean.getPictureUrl()).into(simpleTarget);
        goodsDetailPurchase.setText(String.format("  代购赚  %s", bean.getOuterCommission()));
        goodsDetailEstimate.setText(String.format("  预估赚  %s", bean.getEstimateCommission()));
        goodsDetailShare.setText(String.format("  分享赚  %s", bean.getShareCommission()));
        // The purchase commission line is made visible only for roleCode "100"; for other roles it
        // keeps the visibility set in the layout.
        if ("100".equals(User.roleCode)){
            goodsDetailPurchase.setVisibility(View.VISIBLE);
        }
        btnCopy.setText(getResources().getString(R.string.btn_web));
        btnCollect.setText(getResources().getString(R.string.btn_app));
    }

    private void setGoodsCoupon() {
        // The coupon label is hidden when the type is "优惠" or the amount is exactly 0.0. Otherwise
        // the amount is cast to int, so 5.8 shows as "5元券".
        if ("优惠".equals(bean.getType())){
            tvCouponMoney.setVisibility(View.GONE);
            btnCollect.setText("立即购买");
        }else if (bean.getAmount()==0.0){
            tvCouponMoney.setVisibility(View.GONE);
            btnCollect.setText("立即购买");
        }else {
            tvCouponMoney.setVisibility(View.VISIBLE);
            tvCouponMoney.setText(String.format("%s元券",(int) bean.getAmount()));
        }
    }

    private void setGoodsTitle() {
        tvTitle.setTTF(getBaseContext());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // The R.string.ic_pdd text is placed in front of the product name in one string so that a
        // single span can colour the prefix.
        SpannableString ss = new SpannableString(getResources().getString(R.string.ic_pdd)+bean.getName());
        // Only index 0 up to 1 is coloured red, which is the first character of the ic_pdd prefix;
        // the name keeps the default colour.
        ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTitle.setText(ss);
        tvShop.setText(new SpannableString(getResources().getString(R.string.ic_shop)+bean.getShop()));
        tvPrePrice.setText(String.format("￥%s", bean.getPrePrice()));
        tvMonthlySales.setText(String.format("月销%s件", bean.getSales()));
    }

    private void initBanner() {
        // The banner is not started if the list was never created.
        if (urlList == null) {
            return;
        }
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new MyGlideImageLoader());
        banner.setImages(urlList);
        banner.isAutoPlay(true);
        // Auto play turns pages every 5000 ms.
        banner.setDelayTime(5000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setBannerAnimation(Transformer.ZoomOutSlide);
        banner.start();
    }


    /**
     * Kept in a field so the same target receives the picture that loadView asks Glide for.
     */
    private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>(){
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            ivIcon.setImageBitmap(resource);
        }
    };

    private void initial() {
        mContext = this;
        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    private void goToCreateShare() {
        Intent intent = new Intent(mContext,CreatShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag","pdd");
        bundle.putString("share_url",shareUrl);
        bundle.putSerializable("CouponData",bean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void postPddCollectCoupon(int type) {
        // The type argument is passed through unchanged (2 from the collect button). On success,
        // msg is cast to String and opened in WebActivity. The generic callback is ignored, and
        // failure codes other than -1 and -2 show nothing.
        GoodsClient.createPddShotUrl(bean.getId(), false, type, new DataResultCient() {
            @Override
            public <T> void onSuccessByT(Object t, List<T> data, int statusCode) {

            }

            @Override
            public void onFailure(Object message, int statusCode) {

                if (statusCode == -1) {
                    ToastUtils.showCenter("服务器异常");
                } else if (statusCode == -2) {
                    ToastUtils.showCenter("处理网络数据异常");
                }
            }

            @Override
            public void onSuccess(Object msg, List<Object> urlList, int statusCode) {
                goWeb((String) msg);
            }
        });
    }

    private void getProductImgList() {
        // Asks for the product's images with platform "PinDuoDuo" and 2. Only statusCode 1 is
        // accepted: the URLs are appended to the field list and the banner is started.
        GoodsClient.getGetProductImgList("PinDuoDuo", bean.getId(), 2, new DataResultCient() {
            @Override
            public void onSuccess(Object msg, List<Object> urlList, int statusCode) {

                if (statusCode != 1) {
                    return;
                }
                for (Object url : urlList) {
                    // The callback parameter is also named urlList, so the field has to be reached
                    // through PddGoodsDetailActivity.this.
                    PddGoodsDetailActivity.this.urlList.add((String) url);
                }
                initBanner();
            }

            @Override
            public void onFailure(Object msg, int statusCode) {
                if (statusCode == -1) {
                    ToastUtils.showCenter("服务器异常");
                } else if (statusCode == -2) {
                    ToastUtils.showCenter("处理网络数据异常");
                }
            }

            @Override
            public <T> void onSuccessByT(Object t, List<T> data, int statusCode) {

            }
        });
    }

    private void goWeb(String url) {
        Intent intent = new Intent(PddGoodsDetailActivity.this, WebActivity.class);
        intent.putExtra("type",1);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The parameter shadows the field; the copy button passes the field itself, so both refer to
     * the same bean.
     */
    private void postShareCoupon(final CouponBean bean) {
        GoodsClient.createPddShotUrl(bean.getId(), true, 3, new DataResultCient() {
            @Override
            public void onSuccess(Object msg, List<Object> urlList, int statusCode) {
                // Caching the link here means the next copy tap goes straight to goToCreateShare
                // without another request.
                shareUrl = (String) msg;
                goToCreateShare();
            }

            @Override
            public void onFailure(Object msg, int statusCode) {
                if (statusCode == -1) {
                    ToastUtils.showCenter("服务器异常");
                } else if (statusCode == -2) {
                    ToastUtils.showCenter("处理网络数据异常");
                }
            }

            @Override
            public <T> void onSuccessByT(Object t, List<T> data, int statusCode) {

            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlibcTradeSDK.destory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the Tencent SDK first so that it can report through
        // qqShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        // QQ SDK request and share/favorite result codes
        if (requestCode == 10100) {
            if (resultCode == 10103 ||
                    resultCode == 10104 ||
                    resultCode == 11103) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow, enabled in initial, closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a toast for each QQ share outcome (cancelled, succeeded, failed); the response object
     * and error details are not read.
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



    private void getGoodsDescInfo() {
        // The description arrives only through onSuccessByT. onSuccess and onFailure are empty, so
        // on failure the list simply stays empty.
        GoodsClient.getPddGoodsDescInfo(bean.getId(), new DataResultCient() {
            @Override
            public <T> void onSuccessByT(Object t, List<T> data, int statusCode) {
                // Unchecked cast: the generic data list is assumed to be an ArrayList of
                // GoodsDescBean.
                goodsDescBeans = (ArrayList<GoodsDescBean>) data;
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
                loadCount++;
            }

            @Override
            public void onSuccess(Object msg, List<Object> urlList, int statusCode) {

            }

            @Override
            public void onFailure(Object msg, int statusCode) {

            }
        });

    }

    /**
     * Code 0 and code -2 show fixed messages, code -1 shows the reason passed in, and any other
     * code shows nothing.
     */
    private void showReasonError(String reason,int code) {
        if (code==0){
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        }else if (code==-2){
            ToastUtils.showCenter("处理数据异常");
        }else if (code==-1){
            ToastUtils.showCenter(reason);
        }
    }
}
