// Stand-in for the Alibaba Baichuan trade SDK's TradeResult (not served by any registry).
package com.alibaba.baichuan.android.trade.model;

/**
 * A completed trade; the app reads none of its content.
 */
public class TradeResult {
}
