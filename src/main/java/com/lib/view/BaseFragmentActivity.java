/*
 * Base activity that keeps each live instance in a static list in creation order and removes it on
 * destroy. Any activity can use this list to look up others relative to the newest one or to
 * itself, and to finish a run of its predecessors. onCreate makes the status bar transparent and
 * lets content draw behind it. setContentView then marks the layout root to fit system windows. In
 * the TEST environment, create, resume and stop are logged as page events.
 */
package com.lib.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.lib.data.LogData;
import com.lib.data.LogManager;
import com.lib.util.EnvUtil;

import java.util.ArrayList;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * The oldest activity comes first and the newest last.
     */
    private static ArrayList<BaseFragmentActivity> activityArrays = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window flags are set before super.onCreate. setStatusTextColor(false) replaces the
        // flags that setTranslucentStatus just set, leaving LIGHT_STATUS_BAR and
        // LAYOUT_FULLSCREEN.
        activityArrays.add(this);
        setTranslucentStatus();
        setStatusTextColor(false);
        super.onCreate(savedInstanceState);

        if (EnvUtil.env == EnvUtil.ENV.TEST) {
            LogData logData = new LogData(LogManager.TYPE.PAGE.type, getClass().getName() + " onCreate");
            LogManager.insert(logData);
        }
    }

    @Override
    protected void onDestroy() {
        activityArrays.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (EnvUtil.env == EnvUtil.ENV.TEST) {
            LogData logData = new LogData(LogManager.TYPE.PAGE.type, getClass().getName() + " onResume");
            LogManager.insert(logData);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (EnvUtil.env == EnvUtil.ENV.TEST) {
            LogData logData = new LogData(LogManager.TYPE.PAGE.type, getClass().getName() + " onStop");
            LogManager.insert(logData);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after inflation, so the content frame already holds the new root. That root is then
        // padded clear of the status bar it would otherwise draw under.
        setFitSystemWindows(true);
    }

    public static BaseFragmentActivity getTopActivity(int arg) {
        // An arg of 0 means the newest activity, and negative values step back. For example, with
        // three activities, -1 gives index 1 and -3 gives null. Any positive arg, or an empty
        // list, returns null.
        if ((activityArrays.size() - 1 + arg >= activityArrays.size()) || (activityArrays.size() - 1 + arg) < 0)
            return null;

        return activityArrays.get(activityArrays.size() - 1 + arg);
    }

    public BaseFragmentActivity getActivity(int arg) {
        int activityIndex = activityArrays.indexOf(BaseFragmentActivity.this);

        //当前页面不在栈中或目标位置越界时返回null
        if (activityIndex < 0 || activityIndex + arg < 0 || activityIndex + arg >= activityArrays.size())
            return null;

        return activityArrays.get(activityIndex + arg);
    }

    public void finishPreActivity(Class<?>... argClass) {
        // Finishes the i-th earlier activity only while its class equals argClass[i] exactly, and
        // stops at the first mismatch. finish() leaves the list unchanged until onDestroy runs, so
        // positions stay fixed during the loop. Example: with A, B, C listed,
        // C.finishPreActivity(B.class, A.class) finishes B and A, while
        // C.finishPreActivity(A.class) finishes nothing.
        for (int i = 0; i < argClass.length; i ++) {
            if (getActivity(-(i + 1)) == null || getActivity(-(i + 1)).getClass() != argClass[i])
                break;
            getActivity(-(i + 1)).finish();
        }
    }

    public void setFitSystemWindows(boolean fitSystemWindows) {
        // The first child of the content frame is the inflated layout root, and it must be a
        // ViewGroup or the cast throws.
        ViewGroup winContent = findViewById(android.R.id.content);
        if (winContent.getChildCount() > 0) {
            ViewGroup rootView = (ViewGroup)winContent.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(fitSystemWindows);
            }
        }
    }

    public void setStatusTextColor(boolean isLight) {
        // setSystemUiVisibility replaces all earlier flags. Passing false adds LIGHT_STATUS_BAR
        // for dark status icons; passing true leaves it out.
        View decorView = getWindow().getDecorView();
        if (!isLight) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public void setTranslucentStatus() {
        // From Lollipop on, the window draws a transparent status bar itself. KitKat uses the
        // translucent status and navigation flags instead, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //设置状态栏全透明
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            //导航栏颜色也可以正常设置
            window.setNavigationBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            int flagTranslucentNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            attributes.flags |= flagTranslucentStatus;
            attributes.flags |= flagTranslucentNavigation;
            window.setAttributes(attributes);
        }
    }
}
