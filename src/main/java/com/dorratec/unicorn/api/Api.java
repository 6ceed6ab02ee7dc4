/*
 * Builds Retrofit ApiService instances on OkHttp clients that share timeouts of 8, 15 and 20
 * seconds for connect, write and read. getApiService creates and caches one instance whose cookies
 * live in memory, keyed by host. getPersistentCookieApiService builds a new instance backed by
 * CookieManger and replaces that cache. newOkHttpClient returns a separate client with its own
 * in-memory cookies. The class also holds full URLs for AppApi commands, built from BASE_URL and
 * APP_FLAG.
 */
package com.dorratec.unicorn.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorratec.unicorn.common.PerfectGson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Api {

    /**
     * Shared instance. It is created lazily by getApiService and overwritten by every call to
     * getPersistentCookieApiService, so later getApiService calls return whichever instance was set last.
     */
    private static ApiService apiService;

    /**
     * Read once when the class loads, so the URL constants built from it are fixed for the rest of
     * the run. Retrofit rejects a base URL that does not end in "/".
     */
    public static final String BASE_URL = System.getProperty("unicorn.baseUrl", "https://api.shop.example/");

    /**
     * Sent as the t parameter in the URLs below, with the same value as ParameterFactory's default
     * t.
     */
    public static final String APP_FLAG = "yfa";
    /*** 获取用户截图列表 */
    public static final String SHARE_QR_CODE_URLLIST = BASE_URL + "AppApi?c=ShareQRCodeExampleList&t=" + APP_FLAG;

    /*** 获得商品分享背景图和二维码的URL  */
    public static final String ShareBackDropQrCodeUrl = BASE_URL + "AppApi?c=ShareBackDropQrCodeUrl&t=" + APP_FLAG;

    /*** 获取二维码 */
    public static final String ShareQRCodeBase64 = BASE_URL + "AppApi?c=ShareQRCodeBase64&t=" + APP_FLAG;

    /**
     * Built on the first call and reused after that, until getPersistentCookieApiService replaces it.
     */
    public static ApiService getApiService() {
        if (apiService == null) {
            OkHttpClient okHttpClient =
                    new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .cookieJar(new CookieJar() {
                                // Keyed by host alone, and each save replaces that host's whole
                                // list instead of merging it with the cookies already stored.
                                private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                                @Override
                                public void saveFromResponse(@NonNull HttpUrl httpUrl, @NonNull List<Cookie> list) {
                                    cookieStore.put(httpUrl.host(), list);
                                }

                                @Override
                                public List<Cookie> loadForRequest(@NonNull HttpUrl httpUrl) {
                                    // A host with nothing stored gets an empty list rather than
                                    // null.
                                    List<Cookie> cookies = cookieStore.get(httpUrl.host());
                                    return cookies != null ? cookies : new ArrayList<Cookie>();
                                }
                            })
                            .build();

            // Retrofit tries converters in the order they were added. Scalars therefore handle
            // String and primitive types such as Call<String>, and Gson handles every other type.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(PerfectGson.getGson()))
                    .build();

            apiService = retrofit.create(ApiService.class);
        }

        return apiService;
    }

    /**
     * Each call creates its own cookie map, so cookies are shared neither between these clients
     * nor with the client behind getApiService.
     */
    public static OkHttpClient newOkHttpClient() {

        return new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .cookieJar(new CookieJar() {
                            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                            @Override
                            public void saveFromResponse(@NonNull HttpUrl httpUrl, @NonNull List<Cookie> list) {
                                cookieStore.put(httpUrl.host(), list);
                            }

                            @Override
                            public List<Cookie> loadForRequest(@NonNull HttpUrl httpUrl) {
                                List<Cookie> cookies = cookieStore.get(httpUrl.host());
                                return cookies != null ? cookies : new ArrayList<Cookie>();
                            }
                        })
                        .build();
    }

    /**
     * Builds a new client and service on every call; cookies still carry over, because
     * CookieManger keeps one static PersistentCookieStore.
     */
    public static ApiService getPersistentCookieApiService(Context context) {

        CookieJar cookieJar = new CookieManger(context);
        OkHttpClient okHttpClient =
                new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .cookieJar(cookieJar)
                        .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(PerfectGson.getGson()))
                .build();

        // Replaces the cached instance, so later getApiService calls return this cookie-persisting
        // service.
        apiService = retrofit.create(ApiService.class);


        return apiService;
    }
}
