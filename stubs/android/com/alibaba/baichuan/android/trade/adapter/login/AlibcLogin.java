// Stand-in for the Alibaba Baichuan SDK's Taobao sign-in, AlibcLogin (not served by any
// registry): the sign-in service is not rebuilt, every sign-in succeeds.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

/**
 * Taobao sign-in.
 */
public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /**
     * Signs the user in to Taobao: there is no Taobao account service here, so it calls back
     * success at once.
     */
    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        callback.onSuccess();
    }
}
