/*
 * Supplies the splash screen the uni-app SDK shows while a mini-program starts: getSplashView
 * builds a blue full-frame layout with the appid centered in white text, and onCloseSplash
 * detaches that same layout from the container it is given.
 */
package com.elsalix.babymo.app.android.uniapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class MySplashView implements IDCUniMPAppSplashView {

    /**
     * Holds the view last built by getSplashView so onCloseSplash can remove it; a second call
     * replaces the reference.
     */
    FrameLayout splashView;

    @Override
    public View getSplashView(Context context, String appid, String s1, String s2) {

        splashView = new FrameLayout(context);
        splashView.setBackgroundColor(Color.BLUE);

        TextView slogan = new TextView(context);
        slogan.setText(appid);
        slogan.setTextColor(Color.WHITE);
        slogan.setTextSize(20);
        slogan.setGravity(Gravity.CENTER);

        // The height of 100 is in raw pixels, since LayoutParams sizes are pixel values.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100);
        layoutParams.gravity = Gravity.CENTER;
        splashView.addView(slogan, layoutParams);

        return splashView;
    }

    @Override
    public void onCloseSplash(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.removeView(splashView);
        }

    }
}
