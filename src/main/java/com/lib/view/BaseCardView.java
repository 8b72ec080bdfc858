/*
 * CardView whose outline shadow colours can be given as colour strings through the ambientColor
 * and spotColor XML attributes. On API 28 and up, init applies them and falls back to fixed ARGB
 * defaults when an attribute is missing or empty.
 */
package com.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lib.R;

public class BaseCardView extends CardView {

    /**
     * The single-argument constructor leaves both strings null, so init uses the defaults.
     * Color.parseColor throws on strings it cannot parse.
     */
    String shadowColor, spotColor;

    public BaseCardView(@NonNull Context context) {
        super(context);
        init();
    }

    public BaseCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.BaseCardView);
        shadowColor = attrsArray.getString(R.styleable.BaseCardView_ambientColor);
        spotColor = attrsArray.getString(R.styleable.BaseCardView_spotColor);
        attrsArray.recycle();
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= 28) {
            setOutlineAmbientShadowColor(Color.parseColor((TextUtils.isEmpty(shadowColor) ? "#29000000" : shadowColor)));
            setOutlineSpotShadowColor(Color.parseColor((TextUtils.isEmpty(spotColor) ? "#dd000000" : spotColor)));
        }
    }
}
