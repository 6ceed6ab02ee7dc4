// Stand-in for the Tencent QQ open SDK's Tencent class (not served by any registry): QQ sharing
// and sign-in are not rebuilt. Nothing in the app starts a QQ request, so no QQ result ever
// comes back.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

/**
 * Handle on the QQ SDK for one app id.
 */
public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Hands a QQ request's activity result to the listener. No QQ request is started here, so
     * there is never one to report.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data,
                                            IUiListener listener) {
    }

    /**
     * Hands the result data of a QQ share to the listener; as above, there is never one.
     */
    public static void handleResultData(Intent data, IUiListener listener) {
    }

    /**
     * Frees the SDK's resources; the stand-in holds none.
     */
    public void releaseResource() {
    }
}
