/*
 * Hosts a web page of product categories and turns category links tapped in it into native goods
 * searches. onCreateView builds the views, WebView settings and listeners, and the page loads once
 * the view exists and again on each pull-to-refresh. Links that carry both keyVal and class query
 * parameters open SearchGoodsActivity with a search key derived from them, while other http or
 * https links load inside the same WebView. searchType is changed through a drop-down popup and is
 * sent with both the link-driven search and the search button.
 */
package com.dorratec.unicorn.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.SearchClassesActivity;
import com.dorratec.unicorn.activity.coupon.SearchGoodsActivity;
import com.dorratec.unicorn.dialog.SelectOriginPopup;
import com.dorratec.unicorn.global.MyApplication;

import java.net.URLDecoder;

public class ClassesFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private Activity activity;
    private SelectOriginPopup mPopup;
    private SwipeRefreshLayout swipeRefreshView;
    private View rootView;
    /**
     * Current origin, 1 by default. The popup replaces it, and it is passed as an extra to both
     * search screens.
     */
    private int searchType = 1;
    private TextView selectOrigin, actionSearch;

    public static ClassesFragment newInstance() {
        return new ClassesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so that onClick and the popup callbacks have a context; onDestroy clears it.
        if (getActivity() != null) {
            activity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_classes, container, false);
        // initView has to run first because initWebView and initListener use the views it looks
        // up.
        initView();
        initWebView();
        initListener();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until onViewCreated, after the views and the WebView client are set up.
        initData();
    }

    private void initView() {
        webView = rootView.findViewById(R.id.webView);
        actionSearch = rootView.findViewById(R.id.action_search);
        selectOrigin = rootView.findViewById(R.id.tv_select_origin);
        swipeRefreshView = rootView.findViewById(R.id.swipeRefreshView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(false);
    }

    private void initListener() {
        webView.setWebViewClient(webViewClient);
        actionSearch.setOnClickListener(this);
        selectOrigin.setOnClickListener(this);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh simply reloads the fixed page address.
                getWebUrlConfig();
            }
        });
    }

    private void initData() {
        //获取webUrl
        getWebUrlConfig();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The refresh spinner stops as soon as a page starts loading, not when it finishes.
            swipeRefreshView.setRefreshing(false);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // Every http or https navigation is handled here: a category link becomes a native search
        // and returns true without loading, and any other web link is loaded into this WebView,
        // also returning true. Other schemes and any exception return false, which leaves the
        // navigation to the WebView's default handling.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) return false;
            try {
                swipeRefreshView.setRefreshing(false);
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (openSearchFromUrl(url)) {
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    };

    private boolean openSearchFromUrl(String url) {

        if (!TextUtils.isEmpty(url)) {
            // The scheme is checked on the raw URL, so only http and https links can become
            // searches.
            String scheme = Uri.parse(url).getScheme();
            if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
                String queryString = getQueryString(url);
                if (queryString.contains("keyVal") && queryString.contains("class")) {
                    Uri uri = Uri.parse(queryString);
                    String keyVal = uri.getQueryParameter("keyVal");
                    String className = uri.getQueryParameter("class");
                    // A non-empty keyVal without the marker string checked here is used as is, but
                    // is prefixed with the class name for the three classes listed below. An empty
                    // keyVal, or one that contains the marker, is replaced by the class name; so
                    // keyVal "shirt" under another class stays "shirt", and under one of the three
                    // classes C it becomes C followed by "shirt".
                    if (!TextUtils.isEmpty(keyVal) && !keyVal.contains("全部商品")) {
                        if (TextUtils.equals(className, "男装") || TextUtils.equals(className, "女装") || TextUtils.equals(className, "手机")) {
                            keyVal = className.concat(keyVal);
                        }
                    } else {
                        keyVal = className;
                    }
                    Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
                    intent.putExtra("search_key", keyVal);
                    intent.putExtra("search_type", searchType);
                    startActivity(intent);
                    return true;
                }
            }
        }
        return false;
    }

    private String getQueryString(String url) {
        String queryString = "";
        try {
            // Percent signs not followed by two hex digits are escaped to %25 first, so the
            // decoder does not throw on them; for example "a%zz%41" becomes "a%25zz%41" and
            // decodes to "a%zzA". On any other failure the empty string comes back, and it fails
            // the keyVal and class test.
            queryString = URLDecoder.decode(url.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryString;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_search:
                Intent intent = new Intent(activity, SearchClassesActivity.class);
                intent.putExtra("searchType", searchType);
                startActivity(intent);
                break;

            case R.id.tv_select_origin:
                showSelectOriginDialog();
                break;
        }
    }

    private void showSelectOriginDialog() {

        // The popup is built once and reused; its listener updates searchType and the label, and
        // its dismiss callback turns the arrow back down.
        if (mPopup == null) {
            mPopup = new SelectOriginPopup(MyApplication.getInstance(), searchType);
            mPopup.setOnItemClickListener(new SelectOriginPopup.onItemClickListener() {
                @Override
                public void onItemClick(int searchType, String sourceValue) {
                    // Assigns the fragment field rather than the parameter of the same name, so
                    // later searches use the new origin.
                    ClassesFragment.this.searchType = searchType;
                    selectOrigin.setText(sourceValue);
                }

                @Override
                public void dismiss() {
                    selectOrigin.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            activity.getDrawable(R.mipmap.icon_arrow_down_red), null);
                }
            });
        }
        // The arrow points up while the popup is open below the origin label.
        selectOrigin.setCompoundDrawablesWithIntrinsicBounds(null, null,
                activity.getDrawable(R.mipmap.icon_arrow_up_red), null);
        mPopup.showAsDropDown(selectOrigin);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Child views are removed before destroy() releases the WebView.
        webView.removeAllViews();
        webView.destroy();
        activity = null;
        super.onDestroy();
    }

    //========================================================控制WebView========================================================

    private String mUrl = "http://test-h5.example/classify/classList.html";

    /**
     * Stops any refresh spinner and reloads the fixed page; it serves both the first load and
     * pull-to-refresh.
     */
    private void getWebUrlConfig() {

        swipeRefreshView.setRefreshing(false);
        webView.loadUrl(mUrl);
    }

    //========================================================控制WebView========================================================
}
