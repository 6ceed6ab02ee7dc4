// Stand-in for the Alibaba Baichuan trade SDK's AlibcPage (not served by any registry).
package com.alibaba.baichuan.android.trade.page;

/**
 * A trade page given by its URL.
 */
public class AlibcPage {

    private final String url;

    public AlibcPage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
