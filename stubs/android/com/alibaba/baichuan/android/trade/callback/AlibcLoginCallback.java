// Stand-in for the Alibaba Baichuan SDK's AlibcLoginCallback (not served by any registry).
package com.alibaba.baichuan.android.trade.callback;

/**
 * Outcome of a Taobao sign-in.
 */
public interface AlibcLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
