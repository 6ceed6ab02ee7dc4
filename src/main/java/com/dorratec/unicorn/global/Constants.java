package com.dorratec.unicorn.global;

/**
 * App-wide constants and flags.
 */
public class Constants {

    /*** 微信开放平台 AppID (placeholder: the real id is not part of the project) */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * While true, MainActivity does not look at the clipboard on resume. It stays true until the
     * version check has found that there is no update to offer.
     */
    public static boolean isHideDialog = true;
}
