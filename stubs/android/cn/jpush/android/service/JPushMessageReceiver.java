// Stand-in for the JPush push SDK's JPushMessageReceiver (not served by any registry).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;

/**
 * Base receiver of the push SDK's broadcasts: each one it receives is handed on as a custom
 * message.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessage(context, new CustomMessage());
    }

    /**
     * Called for each custom message; the base class does nothing more with it.
     */
    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
