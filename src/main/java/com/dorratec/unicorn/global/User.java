package com.dorratec.unicorn.global;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dorratec.unicorn.tool.SharedPref;

/**
 * The log-in state of the signed-in user, and the broadcasts that tell the mine tab
 * (MineFragment's receiver) that it changed.
 */
public class User {

    public static final String ACTION_REFRESH_USER = "action_broadcast_refresh_user";
    public static final String ACTION_REFRESH_USER_ICON = "action_broadcast_refresh_user_icon";
    public static final String ACTION_LOGOUT_USER = "action_broadcast_logout_user";
    public static final String ACTION_COLLECT_COUPON = "action_broadcast_collect_coupon";
    public static final String ACTION_WX_LOGIN = "action_broadcast_wx_login";
    public static final String EXTRA_COUPON_ID = "coupon_id";

    /*** 会话令牌, sent as "t" by signed-in commands; "" while logged out */
    public static String session = "";
    public static boolean isLogin;

    public static String account;
    public static String phone;
    public static String nickName;
    /*** "男" or "女" */
    public static String sex;
    /*** 用户编号, shown as the user's own invitation code */
    public static String uid;
    /*** the referrer's invitation code */
    public static String inviteCode;
    public static String userIcon;
    public static Bitmap userPhoto;
    public static String roleCode;
    public static String level;
    public static double experience;
    /*** 余额 */
    public static double amount;
    public static boolean isSetPayPwd;
    public static boolean isAliBaiChuan;

    /**
     * The user logged in or the profile changed: the token is stored for the next start (the mine
     * tab, which does the same, may not exist yet) and the mine tab reloads.
     */
    public static void sendRefreshUserBroadcast(Context context) {
        SharedPref.put("token", session);
        send(context, new Intent(ACTION_REFRESH_USER));
    }

    /**
     * The avatar changed: the mine tab loads it again.
     */
    public static void sendRefreshUserIconBroadcast(Context context) {
        send(context, new Intent(ACTION_REFRESH_USER_ICON));
    }

    /**
     * Ends the log-in (the session and the stored token are forgotten) and lets the mine tab reset
     * its views.
     */
    public static void sendLogoutUserBroadcast(Context context) {
        session = "";
        isLogin = false;
        SharedPref.put("token", "");
        send(context, new Intent(ACTION_LOGOUT_USER));
    }

    /**
     * Asks the mine tab to record the coupon in the user's collect history.
     */
    public static void sendCollectCouponBroadcast(Context context, String couponId) {
        send(context, new Intent(ACTION_COLLECT_COUPON).putExtra(EXTRA_COUPON_ID, couponId));
    }

    /**
     * Asks the mine tab to log in with the stored WeChat openid.
     */
    public static void sendWxLoginBroadcast(Context context) {
        send(context, new Intent(ACTION_WX_LOGIN));
    }

    private static void send(Context context, Intent intent) {
        // The receiver is registered as not exported, so the broadcast stays inside the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
