// Stand-in for cn.jpush.android.helper.Logger, the log helper of the JPush example code (not
// served by any registry): it writes to the Android log.
package cn.jpush.android.helper;

import android.util.Log;

/**
 * Log helper of the push code.
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
