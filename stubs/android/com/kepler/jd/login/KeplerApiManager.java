// Stand-in for the JD Kepler SDK's KeplerApiManager (not served by any registry): JD's page
// service is not rebuilt, a JD page is opened as a link with a view intent.
package com.kepler.jd.login;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

/**
 * Entry point of the JD SDK.
 */
public class KeplerApiManager {

    private static final String TAG = "KeplerApiManager";
    private static final KeplerApiManager WEB_VIEW_SERVICE = new KeplerApiManager();

    /**
     * The service that opens JD pages.
     */
    public static KeplerApiManager getWebViewService() {
        return WEB_VIEW_SERVICE;
    }

    /**
     * Opens a JD page with a view intent from the running application (the callers hand in no
     * context). An empty URL opens nothing. The attach parameters carry nothing here, so they
     * never overflow.
     */
    public void openJDUrlWebViewPage(String url, KeplerAttachParameter parameter)
            throws KeplerBufferOverflowException {
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "no JD page to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            currentApplication().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app can open " + url);
        }
    }

    /**
     * The application of this process, as Android's ActivityThread knows it.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
