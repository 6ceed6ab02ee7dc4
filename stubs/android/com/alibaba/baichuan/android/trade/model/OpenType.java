// Stand-in for the Alibaba Baichuan trade SDK's OpenType (not served by any registry).
package com.alibaba.baichuan.android.trade.model;

/**
 * Where a trade page opens.
 */
public enum OpenType {
    /** In the installed Taobao app. */
    Native
}
