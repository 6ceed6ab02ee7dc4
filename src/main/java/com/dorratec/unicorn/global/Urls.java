package com.dorratec.unicorn.global;

import java.util.List;

import okhttp3.Cookie;

/**
 * State that goes with the backend's addresses (those are in api.Api).
 */
public class Urls {

    /*** The cookies of the last answer that set any (written by api.CookieManger) */
    public static List<Cookie> TAOBAO_COOKIE;
}
