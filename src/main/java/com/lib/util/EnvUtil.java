package com.lib.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class EnvUtil {
    /**
     * TEST turns on the debug logging of LogManager and the pages; the app sets RELEASE.
     */
    public static ENV env = ENV.RELEASE;

    /**
     * Screen width in px, set by init.
     */
    public static int mScreenWidth;

    public static void init(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
    }

    public enum ENV {
        TEST,
        RELEASE
    }
}
