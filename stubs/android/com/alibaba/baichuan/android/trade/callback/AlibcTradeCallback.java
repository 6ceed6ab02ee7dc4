// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeCallback (not served by any registry).
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

/**
 * Outcome of a trade page.
 */
public interface AlibcTradeCallback {
    void onTradeSuccess(TradeResult tradeResult);

    void onFailure(int code, String msg);
}
