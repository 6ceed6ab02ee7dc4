// Stand-in for the JPush push SDK's JPushInterface (not served by any registry): the push service
// is not rebuilt, an alias call simply succeeds.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Entry point of the push SDK.
 */
public class JPushInterface {

    /**
     * Binds the alias and tags to this device. There is no push server here, so the call always
     * succeeds: the callback gets code 0 on the main thread, as from the real service.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
