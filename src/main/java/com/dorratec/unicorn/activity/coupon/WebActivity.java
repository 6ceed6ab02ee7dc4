package com.dorratec.unicorn.activity.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.global.MyConfig;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.httpclient.GoodsClient;
import com.dorratec.unicorn.listener.DataResultCient;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.model.event.CopyCouponEvent;
import com.dorratec.unicorn.tool.ToastUtils;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.bean.KeplerGlobalParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 访问H5页面
 *
 */
public class WebActivity extends Activity {
    //主页banner，判断是通过点击banner进入的
    public static final String HOMEBANNER = "HOMEBANNER";
    private WebView webView;
    /**
     * Read once in initial, before initWebView loads it.
     */
    private String url;
    private ImageView ivBack;
    /**
     * Compared with HOMEBANNER to decide whether certain Taobao item pages also load in this
     * WebView.
     */
    private String mType;

    /**
     * One parameter object reused for every JD page opened from this screen.
     */
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // initial must run first, because initWebView loads the url field it fills.
        initial();
        initView();
        initWebView();
        initListener();
    }

    private void initView() {
        webView = findViewById(R.id.webView);
        ivBack = findViewById(R.id.iv_back);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Cached pages are used whenever present, even if stale, and the network only on a cache
        // miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        //网页加载
        webView.loadUrl(url);
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //监听url跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Returning true means the URL was handled here, false lets the WebView load it
            // itself. http(s) links are reported handled, either by a matcher or by the explicit
            // loadUrl, unless a matcher throws.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Log.e("HHH", "the url is " + url);
                if (url == null) {
                    return false;
                }
                try {
                    //http://开头
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // The || chain stops at the first matcher that returns true, so the order
                        // decides precedence. oauthTaobao returns false in every case, so an OAuth
                        // URL still falls through to loadUrl after its token is sent.
                        if (!(obtainHiqUrl(url) || obtainJdUrl(url) || obtainPdd(url) || obtainTaobao(view, url)
                                || oauthTaobao(url))) {
                            view.loadUrl(url);
                        }
                    } else if (url.startsWith("pinduoduo://")) {
                        //打开拼多多
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // With no app registered for the scheme, startActivity throws, and the
                        // catch turns that into a not-installed message through
                        // handlePddException.
                        startActivity(intent);
                        finish();
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    handlePddException(url);
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * 从h5分享页进来
     * @param url
     * @return
     */
    private boolean obtainHiqUrl(String url) {
        // Share-page URLs are never displayed; they are redirected to the goods search.
        if (url.startsWith("http://www.share-site.example")) {
            getHiqUrlParams(url);
            return true;
        }
        return false;
    }

    private void getHiqUrlParams(String url) {
        url = decodeUrl(url);
        //分享搜索关键字
        String  searchKey = url.substring(url.indexOf("?key=") + 5);
        Intent toSearchIntent = new Intent(this, SearchGoodsActivity.class);
        //搜索关键字
        toSearchIntent.putExtra("search_key", searchKey);
        toSearchIntent.putExtra("search_type", 1);
        startActivity(toSearchIntent);
        finish();
    }

    /**
     * Returns the UTF-8 decoded URL, or null if decoding throws. Example: "50%off%20x" becomes
     * "50%25off%20x" before decoding, so the result is "50%off x" instead of an error on "%of".
     */
    private String decodeUrl(String url) {
        String textUrl = null;
        try {
            //把url中不是转义序列的%替换为%25，以免解码出错
            String pattern="%(?![0-9a-fA-F]{2})";
            url=url.replaceAll(pattern, "%25");
            textUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textUrl;
    }

    /**
     * 淘宝H5链接
     * 跳转淘宝领券页面，获取淘宝领券消息
     *
     * @param webView
     * @param url
     */
    private boolean obtainTaobao(WebView webView, String url) {
        if (url.startsWith("https://detail.tmall.com/") || url.startsWith("https://item.taobao.com/item.htm") ||
                url.startsWith("https://detail.m.tmall.com/") || url.startsWith("https://h5.m.taobao.com") ||
                url.startsWith("https://detail.ju.taobao.com") || url.startsWith("https://ju.taobao.com")) {
            // Each listed item host is claimed even when no id is found, in which case the page is
            // simply loaded. The id follows the last marker that matches in the order ?id, &id,
            // &item_id, ?item_id, because each later match overwrites goodsId. Example:
            // "...?id=123&spm=x" gives "123&spm=x", which is cut at the first & to "123".
            String goodsId = "";
            if (url.contains("?id")) {
                goodsId = url.substring(url.indexOf("?id=") + 4);
            }
            if (url.contains("&id")) {
                goodsId = url.substring(url.indexOf("&id=") + 4);
            }
            if (url.contains("&item_id")) {
                goodsId = url.substring(url.indexOf("&item_id=") + 9);
            }
            if (url.contains("?item_id")) {
                goodsId = url.substring(url.indexOf("?item_id=") + 9);
            }
            if (!"".equals(goodsId)) {
                //id可能是最后一个参数
                int end = goodsId.indexOf("&");
                if (end >= 0) {
                    goodsId = goodsId.substring(0, end);
                }
            } else {
                webView.loadUrl(url);
                return true;
            }
            // Starts the asynchronous coupon lookup. The page itself is also loaded only for three
            // of the URL prefixes and only when the screen came from the home banner; otherwise
            // the WebView stays on its current page.
            getTaobaoCouponUrl(goodsId);
            if (url.startsWith("https://item.taobao.com/item.htm") || url.startsWith("https://h5.m.taobao.com/awp/core/detail.htm") ||
                    url.startsWith("https://detail.m.tmall.com/")) {
                if (HOMEBANNER.equals(mType)) {
                    //优惠券文章
                    webView.loadUrl(url);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 跳到淘宝APP
     *
     * @param couponBean 优惠券信息
     */
    private void goTaoBaoApp(CouponBean couponBean) {
        // 自定义参数部分，传入用户ID
        Map<String, String> exParams = new HashMap<>();
        exParams.put("tid", User.uid);
        // The coupon URL comes from the server lookup in getTaobaoCouponUrl, and User.uid is
        // attached as "tid".
        AlibcPage alibcPage = new AlibcPage(couponBean.getCouponUrl());
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        // Success shows a login toast; any failure is reported as the app possibly not being
        // installed.
        AlibcTrade.show(WebActivity.this, alibcPage, alibcShowParams, null, exParams,
                new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(TradeResult tradeResult) {
                        ToastUtils.showCenter("淘宝登录成功");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showCenter("你可能未安装淘宝");
                    }
                });
    }

    /**
     * 获取淘宝优惠券
     *
     * @param goodsId 商品id
     */
    private void getTaobaoCouponUrl(String goodsId) {
        // A bean carrying only the goods id is sent to the server; on success the returned string
        // becomes its coupon URL, and the bean goes straight to goTaoBaoApp.
        final CouponBean couponBean = new CouponBean();
        couponBean.setId(goodsId);
        GoodsClient.CreateGoodsToken(couponBean, new DataResultCient() {
            @Override
            public void onSuccess(Object resultStr, List<Object> dataList, int status) {
                couponBean.setCouponUrl((String) resultStr);
                goTaoBaoApp(couponBean);
            }

            @Override
            public void onFailure(Object msg, int code) {
                showReasonError((String) msg, code);
            }

            @Override
            public <T> void onSuccessByT(Object resultStr, List<T> dataList, int status) {

            }
        });
    }

    /**
     * 错误信息显示
     *
     * @param msg    错误信息/成功提示
     * @param status 错误状态码
     */
    private void showReasonError(String msg, int status) {
        // Status 0 and -2 get fixed messages, -1 shows the server's message, and any other code
        // shows nothing.
        if (status == 0) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (status == -2) {
            ToastUtils.showCenter("处理数据异常");
        } else if (status == -1) {
            ToastUtils.showCenter(msg);
        }
    }

    /**
     * 手机未安装拼多多异常
     *
     * @param url
     */
    private void handlePddException(String url) {
        if (url.startsWith("pinduoduo://")) {
            ToastUtils.showCenter("未安装拼多多！");
            finish();
        }
    }

    /**
     * 京东分享地址跳转京东APP
     * @param url
     * @return
     */
    private boolean obtainJdUrl(String url) {
        // Only the mobile product host leads to a coupon lookup: the query string is dropped, and
        // the path is rewritten to the desktop product page, e.g. ".../product/100.html?x=1"
        // becomes the desktop "100.html" page. URLs without "?", or on the other prefix, return
        // false and are loaded in the WebView.
        if (url.startsWith("https://item.m.jd.com/product/") || url.startsWith("https://mitem.jd")) {
            String jdUrl = null;
            if (url.contains("?")) {
                //获取真实url
                jdUrl = url.substring(0, url.indexOf("?"));
            }
            if (jdUrl != null && jdUrl.contains("https://item.m.jd.com/product/")) {
                String productUrl = "https://item.jd.com/" + jdUrl.replaceAll("https://item.m.jd.com/product/", "")
                        .replaceAll(".html", "") + ".html";
                getJDCOMCouponUrl(productUrl);
                return true;
            }
        }
        return false;
    }

    /**
     * 拼多多优惠券链接，跳转到拼多多App
     *
     * @param url
     */
    private boolean obtainPdd(String url) {
        // Pinduoduo mobile pages are handed to the system as a view intent, and this screen
        // closes.
        if (url.startsWith("https://mobile.yangkeduo")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * 获取京东优惠券
     * @param productUrl
     */
    private void getJDCOMCouponUrl(final String productUrl) {
        // Without a login no request is made, yet obtainJdUrl has already counted the URL as
        // handled, so the WebView stays on its current page.
        if (!User.isLogin) {
            ToastUtils.showCenter("请先登录");
            return;
        }
        GoodsClient.createJDshotUrl(productUrl, null, new DataResultCient() {
            @Override
            public void onSuccess(Object resultStr, List<Object> dataList, int status) {
                // A null or empty answer shows a no-coupon toast before toJDCOMWeb is called with
                // null.
                if (resultStr == null || "".equals(resultStr)) {
                    ToastUtils.showCenter("无优惠券，请直接购买");
                    toJDCOMWeb(null);
                } else {
                    toJDCOMWeb((String) resultStr);
                }
            }

            @Override
            public void onFailure(Object msg, int code) {
                showReasonError((String) msg, code);
            }

            @Override
            public <T> void onSuccessByT(Object resultStr, List<T> dataList, int status) {

            }
        });
    }

    /**
     * 跳到京东APP
     * @param couponUrl
     */
    private void toJDCOMWeb(String couponUrl) {
        KeplerGlobalParameter.getSingleton().setGoBackIgnoredUrl(new String[]{"https://www.linkstars.com/click.php",
                "https://www.linkstars.com/click.php"});
        try {
            // A KeplerBufferOverflowException is only printed, so the user sees nothing when the
            // page cannot be opened.
            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(couponUrl, mKeplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * 淘宝授权链接，拿access_token
     *
     * @param url
     */
    private boolean oauthTaobao(String url) {
        if (url.startsWith("https://oauth.taobao.com/oauth2") || url.startsWith("https://oauth.m.taobao.com/oauth2")) {
            // 13 is the length of "access_token=", so the substring starts at the token value and
            // is then cut at the next "&".
            String accessToken = url.substring(url.indexOf("access_token=") + 13);
            accessToken = accessToken.substring(0, accessToken.indexOf("&"));
            //token发送给后台
            saveTokenbyService(accessToken);
        }
        return false;
    }

    /**
     * 保存token到后台
     *
     * @param accessToken
     */
    private void saveTokenbyService(String accessToken) {
        GoodsClient.saveScPublisherInfo(accessToken, null, new DataResultCient() {
            @Override
            public void onSuccess(Object resultStr, List<Object> dataList, int status) {
                // The server's message is shown whenever it is not empty; only status 1 closes the
                // screen and posts CopyCouponEvent to EventBus subscribers.
                if (resultStr != null && !TextUtils.isEmpty(resultStr.toString())) {
                    ToastUtils.showCenter(resultStr.toString());
                }
                if (status == 1) {
                    finish();
                    //授权成功通知显示淘口令
                    EventBus.getDefault().post(new CopyCouponEvent());
                }
            }

            @Override
            public void onFailure(Object msg, int code) {
                // Any failure shows the shared error message and closes the screen.
                MyConfig.showReasonError(String.valueOf(msg), code);
                finish();
            }

            @Override
            public <T> void onSuccessByT(Object resultStr, List<T> dataList, int status) {

            }
        });
    }

    private void initial() {
        url = getIntent().getStringExtra("url");
        mType = getIntent().getStringExtra("type");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_share, menu);
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and closes the screen only when there is no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent tracking follows the lifecycle: paused here and resumed in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.reload();
        // Child views are removed before destroy; after destroy this WebView must not be used.
        webView.removeAllViews();
        webView.destroy();
    }
}
