package com.dorratec.unicorn.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dorratec.unicorn.global.MyApplication;

/**
 * Toasts for the whole app. Every method may be called from any thread: the toast is posted to the
 * main looper. An empty or null message shows nothing.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The toast on screen, cancelled when the next one comes. Only touched on the main thread. */
    private static Toast current;

    /**
     * 居中显示短提示
     */
    public static void showCenter(String msg) {
        show(null, msg, Toast.LENGTH_SHORT, true);
    }

    /**
     * 居中显示短提示
     */
    public static void showCenter(CharSequence msg) {
        show(null, msg, Toast.LENGTH_SHORT, true);
    }

    /**
     * 居中显示长提示
     */
    public static void showLong(String msg) {
        show(null, msg, Toast.LENGTH_LONG, true);
    }

    /**
     * 默认位置显示短提示
     */
    public static void showDef(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, false);
    }

    private static void show(Context context, final CharSequence msg, final int duration, final boolean center) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context != null ? context.getApplicationContext() : MyApplication.getInstance();
        if (appContext == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(appContext, msg, duration);
                if (center) {
                    current.setGravity(Gravity.CENTER, 0, 0);
                }
                current.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
