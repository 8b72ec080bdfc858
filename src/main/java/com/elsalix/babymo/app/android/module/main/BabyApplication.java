/*
 * Sets up app-wide libraries in two phases. onCreate only stores the instance in the static
 * context and, in the main process, hands it to HttpUtil. The heavier setup waits for
 * initAfterSplash, which MainActivity calls after its start-up delay or from
 * initAfterConfirmPolicy. initAfterSplash runs init, records launch statistics, sets the refresh
 * footer labels and creates the shared toast that showToastByMain later uses through the live
 * MainActivity.
 */
package com.elsalix.babymo.app.android.module.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.lib.data.AppDataDao;
import com.lib.data.LogManager;
import com.lib.util.EnvUtil;
import com.lib.util.http.HttpUtil;
import com.lib.util.image.ImageUtil;
import com.lib.view.BaseToast;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AppUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.elsalix.babymo.app.android.util.MyHttpUtil;
import com.elsalix.babymo.app.android.util.WXUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;

public class BabyApplication extends Application {
    /**
     * Assigned first thing in onCreate, so initInSplash and everything after it can use it as the
     * application context.
     */
    public static BabyApplication context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        initInSplash();
    }

    public void init() {
        // Because of the short-circuit, getProcessName is evaluated only on Android 10 and above;
        // below that, every process of the app runs this setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                getProcessName().equals("com.elsalix.babymo.app.android")) {
            EnvUtil.env = EnvUtil.ENV.RELEASE;
            WXUtil.init(context);
            MyHttpUtil.init(context);
            ImageUtil.init(context);
            LogManager.init();
            initUni();
            AppUtil.init();

            // In the TEST environment an uncaught exception is logged and the log database is
            // shared, then the previously installed handler still runs, so normal crash handling
            // follows.
            if (EnvUtil.env == EnvUtil.ENV.TEST) {
                Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                    LogManager.insertError(t, e);
                    WXUtil.shareLogDb(context);
                    if (exceptionHandler != null) {
                        exceptionHandler.uncaughtException(t, e);
                    }
                });
            }
        }
    }

    public void initUni() {
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(true)
                .setEnableBackground(false)
                .build();
        // The pre-init callback ignores its result, so nothing here waits for or checks the
        // mini-program SDK start.
        DCUniMPSDK.getInstance().initialize(BabyApplication.this,
                config,
                new IDCUniMPPreInitCallback() {
                    @Override
                    public void onInitFinished(boolean b) {

                    }
                });
    }

    private void initInSplash() {
        // 仅在主进程中初始化
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                (getProcessName().equals("com.elsalix.babymo.app.android"))) {
            HttpUtil.context = context;
        }
    }

    public void initAfterSplash(Activity activity) {
        EnvUtil.init(activity);
        init();
        // Treats a missing counter as 0 and adds one: the first launch stores 1, and a stored 4
        // becomes 5.
        AppDataDao.insertValue(DAOUtil.OPEN_COUNT, AppDataDao.getValue(DAOUtil.OPEN_COUNT, 0) + 1);
        // The first-open time is written only while it still holds the default 0, so later
        // launches keep the first timestamp.
        if (AppDataDao.getValue(DAOUtil.FIRST_OPEN_TIME, 0L) == 0L) {
            AppDataDao.insertValue(DAOUtil.FIRST_OPEN_TIME, System.currentTimeMillis());
        }
        UniAppUtil.initBase(activity);
        // Replaces the footer's static text for its pulling, release, loading, refreshing,
        // finished, failed and no-more-data states.
        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉加载更多";
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "释放立即加载";
        ClassicsFooter.REFRESH_FOOTER_LOADING = "正在加载...";
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "正在刷新...";
        ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
        ClassicsFooter.REFRESH_FOOTER_FAILED = "加载失败";
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多数据了";

        baseToast = new BaseToast(activity);
    }

    /**
     * Created only in initAfterSplash, so showToastByMain relies on that having run.
     */
    private static BaseToast baseToast;
    /**
     * Runs on the UI thread through MainActivity.getInstance, so the message is dropped when no
     * live MainActivity exists.
     */
    public static void showToastByMain(String msg) {
        MainActivity.getInstance(mainActivity -> {
            baseToast.setHorizontalContent(msg);
        });
    }


    /**
     * MultiDex.install runs on the base context before super.attachBaseContext and ahead of
     * onCreate, so classes in secondary dex files can load when initialisation starts.
     */
    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
