package com.elsalix.babymo.app.android.module.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

/**
 * A clickable span drawn as a blue link without underline. Callers supply onClick.
 */
public abstract class BlueClickableSpan extends ClickableSpan {
    public static final int BLUE = Color.parseColor("#1E6FD9");

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(BLUE);
        ds.setUnderlineText(false);
    }
}
