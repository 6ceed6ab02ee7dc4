/*
 * Every call fetches the unicorn_pref file anew from the application instance, and each put
 * commits its single key on its own.
 */
package com.dorratec.unicorn.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorratec.unicorn.global.MyApplication;

/**
 * Persistent key-value settings (token, login mode, account ...) kept in the application's
 * SharedPreferences, so callers need no Context.
 */
public class SharedPref {

    private static final String FILE_NAME = "unicorn_pref";

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * apply writes to disk in the background, yet a get right after it already sees the new value
     * in memory.
     */
    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
