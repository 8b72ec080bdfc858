package com.lib.util;

import android.content.Context;

public class ScreenUtil {
    /**
     * dp to px, rounded to the nearest px (negative values too). Example: 10 dp at density 3
     * gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }
}
