package com.dorratec.unicorn.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.SearchGoodsActivity;
import com.dorratec.unicorn.activity.coupon.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** J29: the in-app browser hands shop, search and PDD links on instead of loading them. */
public class WebActivityTest extends JobTest {

    @Test
    public void linksOpenTheShopsTheSearchAndPdd() throws Exception {
        signIn("13800000001", "123456");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        WebActivity web = open("http://www.share-site.example/goods/600000000006/13800000001");
        WebView view = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // a Taobao goods page goes to the Taobao app with the member's promotion link
        assertTrue(client.shouldOverrideUrlLoading(view, "https://item.taobao.com/item.htm?id=600000000006&spm=a1"));
        waitUntil("the Taobao link", () -> app.peekNextStartedActivity() != null);
        Intent taobao = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, taobao.getAction());
        assertTrue(taobao.getDataString(), taobao.getDataString().contains("pid="));

        // a JD goods page goes to JD through the member's short link
        assertTrue(client.shouldOverrideUrlLoading(view, "https://item.m.jd.com/product/100012345603.html?from=share"));
        waitUntil("the JD link", () -> app.peekNextStartedActivity() != null);
        assertTrue(app.getNextStartedActivity().getDataString().startsWith("https://u.jd.com/"));
        assertTrue(!web.isFinishing());

        // a share page's key becomes a goods search, and the browser closes
        assertTrue(client.shouldOverrideUrlLoading(view, "http://www.share-site.example/topic?key=%E6%89%8B%E6%9C%BA%E5%A3%B3"));
        Intent search = app.getNextStartedActivity();
        assertEquals(SearchGoodsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("手机壳", search.getStringExtra("search_key"));
        assertTrue(web.isFinishing());

        // a PDD page goes to the PDD app
        WebActivity pdd = open("https://mobile.example/");
        WebView pddView = pdd.findViewById(R.id.webView);
        assertTrue(shadowOf(pddView).getWebViewClient().shouldOverrideUrlLoading(pddView,
                "https://mobile.yangkeduo.com/goods.html?goods_id=700000000002"));
        assertEquals("https://mobile.yangkeduo.com/goods.html?goods_id=700000000002",
                app.getNextStartedActivity().getDataString());
        assertTrue(pdd.isFinishing());
    }

    private static WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }
}
