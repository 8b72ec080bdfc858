/*
 * Builds Glide request options that center-crop images and show a fixed color while loading or on
 * error, along with a rounded-corner variant.
 */
package com.elsalix.babymo.app.android.util;

import android.content.Context;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lib.util.ScreenUtil;
import com.lib.util.image.RoundedCornersTransform;
import com.elsalix.babymo.app.android.R;

public class MyImageUtil {
    public static BaseRequestOptions getDefaultConfig() {
        return new RequestOptions().centerCrop().error(R.color.img_default_color).placeholder(R.color.img_default_color);
    }

    public static BaseRequestOptions getDefaultRound5Config(Context context) {
        // Radius is 5 dp converted to pixels for this context's screen, rounding all four corners.
        return getDefaultConfig()
                .transform(new RoundedCornersTransform(context, ScreenUtil.dip2px(context, 5), RoundedCornersTransform.RoundType.ALL)).placeholder(R.color.img_default_color).error(R.color.img_default_color);
    }
}
