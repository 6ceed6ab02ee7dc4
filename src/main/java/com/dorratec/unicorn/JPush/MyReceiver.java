/*
 * Receives JPush broadcasts and dispatches them by intent action. Custom messages are passed to
 * CallbackManager to show the level dialog. A newly arrived notification goes to showNotification
 * in toast mode, which shows a floating head toast. An opened notification either sends a
 * logged-out user to LoginActivity with the push JSON, or goes to showNotification in screen mode.
 * showNotification parses the extra JSON into a JPushBean, and its myKey picks the target: a URL
 * opens WebActivity, any other key is looked up as goods for CouponDetailActivity, and no key
 * opens MessageActivity. A toast click repeats the login check before opening the same screens.
 */
package com.dorratec.unicorn.JPush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.CouponDetailActivity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.activity.user.MessageActivity;
import com.dorratec.unicorn.customview.floatwindow.RomUtils.WindowHeadToast;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.httpclient.SearchGoodsClient;
import com.dorratec.unicorn.listener.CallbackManager;
import com.dorratec.unicorn.model.CouponBean;
import com.dorratec.unicorn.model.JPushBean;
import com.dorratec.unicorn.tool.ToastUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Log tag used only by printBundle.
     */
    private static final String TAG = "JIGUANG-Example";
    /**
     * Route types handed to showPopFloatToast and the float toast; the click handler switches on
     * them to choose MessageActivity, CouponDetailActivity or WebActivity.
     */
    public static final int INNER_MESSAGE = 0,GOODS_DETAIL = 1,URL_LINK = 2;

    /**
     * Actions other than the three JPush ones are ignored. Any exception is caught and printed,
     * including the one raised when the intent carries no extras and bundle is null.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                // A notification has just arrived, so it is shown as a float toast instead of
                // opening a screen.
                showNotification(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"),bundle.getString("cn.jpush.android.ALERT"),bundle.getString("cn.jpush.android.EXTRA"), context, true);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String alert = bundle.getString("cn.jpush.android.ALERT");
                String extraJson = bundle.getString("cn.jpush.android.EXTRA");

                // not logged in: go to login first, passing the push data along
                if (!User.isLogin&&(extraJson==null || extraJson.isEmpty()||"{}".equals(extraJson)|| extraJson.contains("http:") ||extraJson.contains("https:"))){
                    ToastUtils.showCenter("请先登录");
                    Intent loginIntent=new Intent(context, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A null or empty extra is stored as "{}", so the pushJson extra is never null
                    // or empty.
                    loginIntent.putExtra("pushJson",(extraJson == null || extraJson.isEmpty())?"{}":extraJson);

                    context.startActivity(loginIntent);
                    // Returning here keeps the target screen from opening on top of the login
                    // screen.
                    return;
                }
                // Logged in, or a push that needs no login, so the target screen is opened
                // directly.
                showNotification(title,alert,extraJson, context, false);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                   Logger.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // For example, an extra of {"myKey":"123"} adds the line
                        // "key:cn.jpush.android.EXTRA, value: [myKey - 123]".
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    // a custom message tells of a new member level: the screen in front shows the level dialog
    private void processCustomMessage(Context context, Bundle bundle) {
        // The message text is passed as it is and is null when the bundle lacks that key.
        CallbackManager.getInstance().showLevelDialog(bundle.getString("cn.jpush.android.MESSAGE"));
    }

    /**
     * Routes a push by its extra JSON. With isToastOrNot true it shows a float toast; with false
     * it opens the target screen. Null or empty JSON is an inner message, like one without myKey.
     */
    public void showNotification(final String title, final String msg, final String jsonString, final Context context, final boolean isToastOrNot){
        // These single-element arrays copy the parameters for the anonymous goods callback, which
        // reads msgs, exts and isToasts from them and title directly.
        final String[] titles=new String[1];
        final String[] msgs=new String[1];
        final String[] exts=new String[1];
        final boolean[] isToasts=new boolean[1];
        titles[0]=title;
        msgs[0]=msg;
        exts[0]=jsonString;
        isToasts[0]=isToastOrNot;
        long lastTime=System.currentTimeMillis();
        final Gson gson=new Gson();

        // With no extra JSON there is nothing to route on, so the push is treated as an inner
        // message.
        if (jsonString==null||jsonString.isEmpty()){
            if (isToastOrNot) {
                showPopFloatToast(context, title, msg, jsonString, null, INNER_MESSAGE);
                // Returning here keeps toast mode from also opening MessageActivity below.
                return;
            }
            Intent messageIntent=new Intent(context,MessageActivity.class);
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(messageIntent);
        }
        else {
            try {
                // Malformed JSON throws here and lands in the catch below. A literal "null" string
                // yields a null bean, and the following getMyKey call throws into the same catch.
                JPushBean jPushBean = gson.fromJson(jsonString, JPushBean.class);
                // A myKey that is null, empty or "{}" counts as absent and falls to the
                // inner-message branch.
                if (jPushBean.getMyKey()!=null&&!jPushBean.getMyKey().isEmpty()&&!"{}".equals(jPushBean.getMyKey())){
                    // The URL test checks only the prefix, unlike the login checks, which search
                    // the whole JSON for http: or https:.
                    if (jPushBean.getMyKey().startsWith("http:") || jPushBean.getMyKey().startsWith("https:")) {
                        if (!isToastOrNot) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", jPushBean.getMyKey());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {

                            showPopFloatToast(context, title, msg, jsonString, jPushBean.getMyKey(), URL_LINK);
                        }
                    } else {
                        // the key is a goods id: look up the goods first
                        SearchGoodsClient.loadTaobaoGoodsById(jPushBean.getMyKey(), new OnSearchGoodsListener() {
                            @Override
                            public void onGetGoodsInfo(int responseCode, String responseMessage, List<CouponBean> couponBeanList) {
                                // A response code of 1 counts as found, and only the first bean in
                                // the list is passed on.
                                if (responseCode == 1) {
                                    if (!isToasts[0]) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, CouponDetailActivity.class);
                                        intent.putExtra("coupon_bean", couponBeanList.get(0));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else showPopFloatToast(context, title, msgs[0], exts[0], couponBeanList.get(0), GOODS_DETAIL);
                                } else {
                                    // When the lookup fails, the detail screen still opens, but
                                    // without a coupon_bean extra. In toast mode, null data is
                                    // passed, so the click handler also omits that extra.
                                    if (!isToasts[0]) {
                                        Intent intent = new Intent(context, CouponDetailActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                    else {
                                        showPopFloatToast(context, title, msgs[0], exts[0], null, GOODS_DETAIL);
                                    }
                                }
                            }
                        });

                    }
                }
                else {
                    // A JSON with no usable myKey is treated as an inner message.
                    if (!isToastOrNot) {
                        Intent intent = new Intent(context, MessageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    else
                    {
                        showPopFloatToast(context, title, msg,jsonString, null, INNER_MESSAGE);
                    }
                }
            } catch (Exception e) {
                // Any parse or routing failure falls back to MessageActivity, even in toast mode,
                // so a newly arrived notification with bad JSON opens the message screen.
                e.printStackTrace();
                Intent intent = new Intent(context, MessageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        }

    }

    /**
     * Callback through which SearchGoodsClient reports the response code, its message and the
     * beans found for a goods id.
     */
    public interface OnSearchGoodsListener {
        void onGetGoodsInfo(int responseCode, String responseMessage, List<CouponBean> couponBeanList);
    }

    /**
     * Posts a system notification that launches the given intent when tapped and cancels itself.
     * It uses the fixed id 1, so each post replaces the previous one.
     */
    private void setPendingIntent(Context context, Intent intent, String title, String text, String jsonString){
        WeakReference<Context> weakReference = new WeakReference<Context>(context);
        Context currentContext = weakReference.get();
        if (currentContext != null) {
            try {
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(currentContext)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);
                NotificationManager notificationManager = (NotificationManager) currentContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Shows a WindowHeadToast carrying title, msg, data and type. Routing on click uses the type
     * captured here, while the coupon bean or URL comes from the data the toast passes back to
     * onClick.
     */
    private void showPopFloatToast(Context context, String title, String msg, String jsonString, Object data, int type) {
        final String[] jsons=new String[1];
        final int[] types = new int[1];
        types[0]=type;
        jsons[0]=jsonString;
        new WindowHeadToast(context, new WindowHeadToast.OnFloatWindowClickListener() {
            @Override
            public void onClick(String title, String msg, Object data, int type) {

                // This is the same login condition as in onReceive, applied to the JSON captured
                // when the toast was shown.
                if (!User.isLogin&&(jsons[0]==null || jsons[0].isEmpty()||"{}".equals(jsons[0])|| jsons[0].contains("http:") ||jsons[0].contains("https:"))){
                    Intent loginIntent=new Intent(context, LoginActivity.class);
                    // Every type stores the JSON as pushJson. Only INNER_MESSAGE replaces a null
                    // or empty JSON with "{}", so an inner message with null JSON sends "{}",
                    // while the other two types send the JSON unchanged.
                    switch (types[0]){
                        case INNER_MESSAGE:
                            boolean noJson=jsons[0]==null;
                            if (!(noJson || jsons[0].isEmpty())){
                                loginIntent.putExtra("pushJson",jsons[0]);
                            }
                            else loginIntent.putExtra("pushJson","{}");
                            break;
                        case GOODS_DETAIL:
                            loginIntent.putExtra("pushJson",jsons[0]);
                            break;
                        case URL_LINK:
                            loginIntent.putExtra("pushJson",jsons[0]);
                            break;
                    }
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(loginIntent);
                    ToastUtils.showCenter("请先登录");
                    return;
                }

                switch (types[0]){
                    case INNER_MESSAGE:
                        Intent intent = new Intent(context, MessageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case GOODS_DETAIL:
                        Intent detailIntent = new Intent();
                        detailIntent.setClass(context, CouponDetailActivity.class);
                        // The data is null when the goods lookup failed, and the detail screen
                        // then opens without a coupon_bean.
                        if (data != null) detailIntent.putExtra("coupon_bean", (CouponBean) data);
                        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(detailIntent);
                        break;
                    case URL_LINK:
                        Intent webIntent = new Intent(context, WebActivity.class);
                        // For URL_LINK the data is the myKey string that starts with http: or
                        // https:.
                        webIntent.putExtra("url", (String) data);
                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(webIntent);
                        break;
                }

            }
        }).showCustomToast(title, msg, data, type);
    }
}
