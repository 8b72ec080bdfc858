/*
 * Scales pager pages by their distance from the centre. The centred page is drawn at full size, a
 * page one slot away at 0.6, and sizes in between follow a straight line. isFill decides whether
 * the width shrinks as well as the height.
 */
package com.elsalix.babymo.app.android.module.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 类介绍：实现ViewPager滑动时页面的缩放
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

  //最大放大的倍数
  public static final float MAX_SCALE = 1f;
  //最大缩小的倍数
  public static final float MIN_SCALE = 0.6f;
  private boolean isFill;

  public ScalePageTransformer(boolean isFill) {
    this.isFill = isFill;
  }

  @Override public void transformPage(@NonNull View page, float position) {
    if (position < -1) {
      position = -1;
    } else if (position > 1) {
      position = 1;
    }
    // Positions beyond ±1 are clamped first, so pages further off stay at 0.6. For example,
    // position -0.5 gives tempScale 0.5 and a scale of 0.6 + 0.5 × 0.4 = 0.8.
    float tempScale = position < 0 ? 1 + position : 1 - position;
    float slope = (MAX_SCALE - MIN_SCALE) / 1;
    //公式 y = kx + b 新的范围值
    float scaleValue = MIN_SCALE + tempScale * slope;
    if(isFill){
      page.setScaleX(scaleValue);
    }
    page.setScaleY(scaleValue);
  }
}
