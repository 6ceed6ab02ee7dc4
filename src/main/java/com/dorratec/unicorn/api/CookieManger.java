/*
 * A cookie jar backed by one static PersistentCookieStore, which the first constructor call
 * creates and every later instance shares. Saving adds each cookie under the response URL and also
 * puts the latest cookie list in a static field of Urls. Loading returns whatever the store holds
 * for the request URL.
 */
package com.dorratec.unicorn.api;

import android.content.Context;
import android.util.Log;

import com.dorratec.unicorn.global.Urls;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieManger implements CookieJar {

    private static PersistentCookieStore cookieStore;

    private static final String TAG = "CookieManger";

    private static Context mContext;

    public CookieManger(Context context) {
        // Each construction overwrites mContext, but the store keeps the context it was created
        // with.
        mContext = context;
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(mContext);
            Log.d(TAG, "saveFromResponse: " + "初始化");
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        if (cookies != null && cookies.size() > 0) {
            // The static field gets the latest non-empty list, whatever URL the list came from.
            Urls.TAOBAO_COOKIE = cookies;
            for (Cookie cookie : cookies) {
                cookieStore.add(url, cookie);
                Log.d(TAG, "saveFromResponse: " + cookie.name());
            }
        }

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {

        List<Cookie> cookies = cookieStore.get(url);
        Log.d(TAG, "loadForRequest: " + (cookies == null ? 0 : cookies.size()));
        // May return null, which the log line above allows for.
        return cookies;
    }
}
