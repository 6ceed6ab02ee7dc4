/*
 * Keeps HTTP cookies per host in an in-memory map that is mirrored to shared preferences. The
 * constructor rebuilds the map from the stored host lists and the hex-encoded cookie bodies. add
 * updates one cookie in memory, then rewrites that host's token list and the cookie's stored body;
 * get returns the unexpired cookies for a host. Inside each host the key is the name@domain token
 * from getCookieToken, and the same token after the cookie_ prefix names the stored body, which
 * keeps the two stores matched.
 */
package com.dorratec.unicorn.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept per host in memory and in the shared preferences file "cookie_prefs", so that they
 * outlive the process. Each host's entry holds the comma-joined names of its cookies; each cookie
 * is stored under "cookie_" + name + "@" + domain as the hex of its serialized
 * {@link OkHttpCookies}.
 */
public class PersistentCookieStore {

    private static final String TAG = "PersistentCookieStore";
    private static final String COOKIE_PREFS = "cookie_prefs";
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    /**
     * Maps each host to its cookies keyed by name@domain; filled by the constructor and by add.
     */
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookies = new HashMap<>();
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        // Mode 0 is the private mode, so only this app can read the file.
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, 0);

        // Loads every stored cookie back into memory.
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            // Keys with the cookie_ prefix hold cookie bodies rather than host lists, so only the
            // other string entries are read as hosts.
            if (entry.getKey().startsWith(COOKIE_NAME_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            // A host value such as "a@h,b@h" yields two tokens, whose bodies are stored under
            // cookie_a@h and cookie_b@h.
            for (String name : ((String) entry.getValue()).split(",")) {
                String encoded = cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null);
                // A listed token with no stored body, or with a body that fails to decode, is
                // skipped rather than loaded.
                if (encoded == null) continue;
                Cookie cookie = decodeCookie(encoded);
                if (cookie == null) continue;
                if (!cookies.containsKey(entry.getKey())) {
                    cookies.put(entry.getKey(), new ConcurrentHashMap<String, Cookie>());
                }
                cookies.get(entry.getKey()).put(name, cookie);
            }
        }
    }

    private String getCookieToken(Cookie cookie) {
        // Joining name and domain keeps cookies with the same name from different domains separate
        // under one host.
        return cookie.name() + "@" + cookie.domain();
    }

    /**
     * Keeps the cookie for the url's host, replacing one of the same name and domain; an expired
     * cookie removes it instead.
     */
    public void add(HttpUrl url, Cookie cookie) {
        String host = url.host();
        String name = getCookieToken(cookie);

        if (!cookies.containsKey(host)) {
            cookies.put(host, new ConcurrentHashMap<String, Cookie>());
        }
        // A cookie dated in the past, as a server sends to delete one, removes the kept cookie
        // instead of being stored.
        if (cookie.expiresAt() > System.currentTimeMillis()) {
            cookies.get(host).put(name, cookie);
        } else {
            cookies.get(host).remove(name);
        }

        SharedPreferences.Editor editor = cookiePrefs.edit();
        // The host's list is rebuilt from the map on every call, so it matches the current tokens
        // and a removal drops the name.
        editor.putString(host, joinNames(cookies.get(host).keySet()));
        // The body is written only while the token is present, so a removed cookie also loses its
        // stored body.
        if (cookies.get(host).containsKey(name)) {
            editor.putString(COOKIE_NAME_PREFIX + name, encodeCookie(new OkHttpCookies(cookie)));
        } else {
            editor.remove(COOKIE_NAME_PREFIX + name);
        }
        // apply writes to disk in the background; the memory map is already up to date by this
        // point.
        editor.apply();
    }

    /**
     * The unexpired cookies kept for the url's host; an empty list when there are none.
     */
    public List<Cookie> get(HttpUrl url) {
        ArrayList<Cookie> ret = new ArrayList<>();
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies != null) {
            Iterator<Cookie> it = hostCookies.values().iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                // Expired cookies are left out of the result but stay in the map and in the
                // preferences.
                if (cookie.expiresAt() > System.currentTimeMillis()) {
                    ret.add(cookie);
                }
            }
        }
        return ret;
    }

    private static String joinNames(Iterable<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) sb.append(',');
            sb.append(name);
        }
        return sb.toString();
    }

    private String encodeCookie(OkHttpCookies cookie) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
            outputStream.close();
        } catch (IOException e) {
            Log.d(TAG, "IOException in encodeCookie", e);
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : os.toByteArray()) {
            // Masking with 0xff turns a negative byte into 0 to 255 so it prints as two hex
            // digits; byte -1 gives ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private Cookie decodeCookie(String cookieString) {
        int len = cookieString.length();
        // Each pair of hex digits is one byte, so "ff01" becomes the values 255 and 1, stored as
        // the bytes -1 and 1.
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(cookieString.substring(i, i + 2), 16);
        }
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // The stored object is an OkHttpCookies wrapper, and getCookies returns the okhttp
            // Cookie held inside it.
            return ((OkHttpCookies) objectInputStream.readObject()).getCookies();
        } catch (IOException | ClassNotFoundException e) {
            // A body that can't be read back gives null, which the constructor skips.
            Log.d(TAG, "Exception in decodeCookie", e);
            return null;
        }
    }
}
