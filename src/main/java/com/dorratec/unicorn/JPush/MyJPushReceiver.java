/*
 * Subclasses the JPush message receiver and passes each custom message straight to the base class
 * without handling it itself.
 */
package com.dorratec.unicorn.JPush;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
    }

}
