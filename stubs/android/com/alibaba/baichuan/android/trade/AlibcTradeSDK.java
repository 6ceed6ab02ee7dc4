// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeSDK (not served by any registry).
package com.alibaba.baichuan.android.trade;

/**
 * Lifetime of the trade SDK.
 */
public class AlibcTradeSDK {

    /**
     * Releases the SDK; the stand-in holds nothing to release.
     */
    public static void destory() {
    }
}
