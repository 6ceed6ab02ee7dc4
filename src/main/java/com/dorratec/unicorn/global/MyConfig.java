package com.dorratec.unicorn.global;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Cache keys and runtime settings shared by several screens.
 */
public class MyConfig {

    /*** ACache keys of the mine tab: user info JSON, icon url, role JSON */
    public static final String CACHE_FRAGMENT_MINE_USER_INFO = "cache_fragment_mine_user_info";
    public static final String CACHE_FRAGMENT_MINE_USER_ICON = "cache_fragment_mine_user_icon";
    public static final String CACHE_FRAGMENT_MINE_ROLE_INFO = "cache_fragment_mine_role_info";
    /*** ACache key of the coupon tab's first page */
    public static final String CACHE_FRAGMENT_POSTAGE = "cache_fragment_postage";
    /*** ACache key of the share tab's posters and QR code */
    public static final String CACHE_FRAGMENT_SHARE = "cache_fragment_share";

    /*** 客服 IM appKey; the mine tab replaces it with the server's value (GetSystemSet) */
    public static String IM_APP_KEY = "YOUR_IM_APP_KEY";

    /**
     * Shows why a request failed, by the clients' status codes: 0 no network, -2 the answer could
     * not be read, -1 the server's message. Other codes show nothing.
     */
    public static void showReasonError(String msg, int code) {
        if (code == 0) {
            showCenter("服务器或者网络异常，请重试");
        } else if (code == -2) {
            showCenter("处理数据异常");
        } else if (code == -1) {
            showCenter(msg);
        }
    }

    private static void showCenter(String text) {
        if (TextUtils.isEmpty(text) || "null".equals(text) || MyApplication.getInstance() == null) {
            return;
        }
        Toast toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
