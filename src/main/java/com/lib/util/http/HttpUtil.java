package com.lib.util.http;

import android.content.Context;

import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpUtil {
    /**
     * The application context; AppDatabase and BabyDatabase build their Room databases on it.
     */
    public static Context context;

    /**
     * The shared client every request goes through; built by init.
     */
    public static OkHttpClient okHttpClient;

    /**
     * Keeps context and builds okHttpClient with the given interceptors, so each request carries
     * what they add. A null cache means no response cache.
     */
    public static void init(Context context, Cache cache, List<Interceptor> interceptors) {
        HttpUtil.context = context;
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cache(cache);
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        okHttpClient = builder.build();
    }
}
