/*
 * Posts work to an activity's main thread only while that activity is still alive, optionally
 * after a delay spent on a new background thread.
 */
package com.elsalix.babymo.app.android.util;

import android.app.Activity;
import android.content.Context;

public class AppUtil {

    public AppUtil() {
    }

    public static void init() {
        AdapterUtil.init();
    }

    public static void runOnUiThread(Activity activity, Runnable runnable) {
        // A null, finishing or destroyed activity drops the runnable silently.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(runnable);
        }

    }

    public static void runOnUiThread(Context context, Runnable runnable) {
        // Contexts that are not activities, such as an application context, are ignored.
        if (context != null && context instanceof Activity) {
            runOnUiThread((Activity)context, runnable);
        }
    }

    public static void runOnUiThreadDelay(Activity activity, Runnable runnable, final long milliseconds) {
        (new Thread(() -> {
            try {
                Thread.sleep(milliseconds);
                runOnUiThread(activity, runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }

        })).start();
    }

    public static void runOnUiThreadDelay(Context context, Runnable runnable, final long milliseconds) {
        (new Thread(() -> {
            try {
                Thread.sleep(milliseconds);
                runOnUiThread(context, runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }

        })).start();
    }
}
