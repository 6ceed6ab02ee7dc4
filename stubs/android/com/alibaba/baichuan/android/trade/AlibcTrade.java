// Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade (not served by any registry): the
// trade service is not rebuilt, a trade page is opened as a link with a view intent.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

/**
 * Opens Taobao trade pages.
 */
public class AlibcTrade {

    /**
     * Opens the page's URL with a view intent (the Taobao app or a browser takes it). No trade
     * completes here, so the callback only hears of a failure: when nothing can open the page.
     * The extra trade parameters (callers pass null) and the custom parameters are not sent
     * anywhere.
     */
    public static void show(Activity activity, AlibcPage page, AlibcShowParams showParams,
                            Object extraParams, Map<String, String> exParams,
                            AlibcTradeCallback callback) {
        String url = page.getUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            } catch (ActivityNotFoundException e) {
                // reported below
            }
        }
        if (callback != null) {
            callback.onFailure(-1, "cannot open " + url);
        }
    }
}
