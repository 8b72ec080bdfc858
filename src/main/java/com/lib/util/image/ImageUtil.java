/*
 * Starts Glide with a default builder, then replaces its GlideUrl-to-InputStream loader with an
 * OkHttp one, so images requested as GlideUrl are downloaded through HttpUtil.okHttpClient and
 * share its settings.
 */
package com.lib.util.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.lib.util.http.HttpUtil;

import java.io.InputStream;

public class ImageUtil {
    public static void init(Context context){
        GlideBuilder glideBuilder = new GlideBuilder();
        Glide.init(context, glideBuilder);
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpUtil.okHttpClient));
    }
}
