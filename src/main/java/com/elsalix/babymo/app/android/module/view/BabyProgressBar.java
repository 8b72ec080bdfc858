/*
 * Draws a thin 5dp progress bar: a background track, and a fill whose width is set to value/max of
 * the track's measured width. A label bubble with a pointer triangle is made visible once value
 * reaches max. init creates every child with a fixed id and constraint params. Four empty Space
 * views sit either side of the fill's right edge and act as anchor points for the triangle and
 * label. setValue picks the fill colour and indicator visibility, then waits for the next layout
 * pass to size the fill and move the indicator left or right depending on whether progress is past
 * half.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lib.util.ScreenUtil;
import com.elsalix.babymo.app.android.R;

public class BabyProgressBar extends ConstraintLayout {

    /**
     * bottom is the full-width track, top is the coloured fill drawn over it, and triangle plus
     * textView make up the indicator.
     */
    View bottom, top, triangle;
    Space space1, space2, space3, space4;
    TextView textView;

    /**
     * value holds the last setValue input, raised to 1 when it was zero or negative; max is read
     * only when setValue runs.
     */
    int value;
    int max;
    String text;

    public BabyProgressBar(@NonNull Context context) {
        super(context);
        init();
    }

    public BabyProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BabyProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bottom = new View(getContext());
        bottom.setId(R.id.bottom);
        top = new View(getContext());
        top.setId(R.id.top);
        textView = new TextView(getContext());
        textView.setId(R.id.text);
        triangle = new View(getContext());
        triangle.setId(R.id.triangle);
        space1 = new Space(getContext());
        space2 = new Space(getContext());
        space3 = new Space(getContext());
        space4 = new Space(getContext());
        space1.setId(R.id.d1);
        space2.setId(R.id.d2);
        space3.setId(R.id.d3);
        space4.setId(R.id.d4);

        bottom.setBackgroundResource(R.drawable.round5_fff4fc);
        top.setBackgroundResource(R.drawable.round5_f099cb);

        // A width of 0 with both left and right constraints makes the track stretch between its
        // 12dp left and 15dp right margins. The constraints name R.id.progressBar, so they resolve
        // to this layout only when it carries that id.
        LayoutParams layoutParamsBottom = new LayoutParams(
                0,
                ScreenUtil.dip2px(getContext(), 5)
        );
        layoutParamsBottom.bottomToBottom = R.id.progressBar;
        layoutParamsBottom.rightToRight = R.id.progressBar;
        layoutParamsBottom.leftToLeft = R.id.progressBar;
        layoutParamsBottom.rightMargin = ScreenUtil.dip2px(getContext(), 15);
        layoutParamsBottom.leftMargin = ScreenUtil.dip2px(getContext(), 12);
        bottom.setLayoutParams(layoutParamsBottom);
        // Index 0 keeps the track behind everything else, so the fill drawn after it covers it.
        addView(bottom, 0, layoutParamsBottom);

        // The fill starts as wrap-content; its real width is assigned in setValue's layout
        // listener. It uses the same 12dp left margin as the track, so both start at the same x.
        LayoutParams layoutParamsTop = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                ScreenUtil.dip2px(getContext(), 5)
        );
        layoutParamsTop.bottomToBottom = R.id.progressBar;
        layoutParamsTop.leftToLeft = R.id.progressBar;
        layoutParamsTop.leftMargin = ScreenUtil.dip2px(getContext(), 12);
        top.setLayoutParams(layoutParamsTop);
        addView(top, 1, layoutParamsTop);

        {
            // space1 has its right edge 12dp left of the fill's right end. The four Spaces draw
            // nothing and exist only as anchors that move with the fill.
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            layoutParams.bottomToBottom = R.id.progressBar;
            layoutParams.rightToRight = R.id.top;
            layoutParams.rightMargin = ScreenUtil.dip2px(getContext(), 12);
            space1.setLayoutParams(layoutParams);
            addView(space1, 1, layoutParams);
        }

        {
            // space2 has its right edge 5dp left of the fill's end.
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            layoutParams.bottomToBottom = R.id.progressBar;
            layoutParams.rightToRight = R.id.top;
            layoutParams.rightMargin = ScreenUtil.dip2px(getContext(), 5);
            space2.setLayoutParams(layoutParams);
            addView(space2, 1, layoutParams);
        }

        {
            // space3 has its left edge 5dp right of the fill's end.
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            layoutParams.bottomToBottom = R.id.progressBar;
            layoutParams.leftToRight = R.id.top;
            layoutParams.leftMargin = ScreenUtil.dip2px(getContext(), 5);
            space3.setLayoutParams(layoutParams);
            addView(space3, 1, layoutParams);
        }

        {
            // space4 has its left edge 12dp right of the fill's end. Each Space is inserted at
            // index 1, so earlier children shift up; only drawing order changes.
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            layoutParams.bottomToBottom = R.id.progressBar;
            layoutParams.leftToRight = R.id.top;
            layoutParams.leftMargin = ScreenUtil.dip2px(getContext(), 12);
            space4.setLayoutParams(layoutParams);
            addView(space4, 1, layoutParams);
        }


        triangle.setBackgroundResource(R.drawable.triangle_d_9aa0eb);
        // By default the 10dp triangle sits 3dp above the fill's bottom, with its left edge on
        // space2, just inside the fill's end.
        LayoutParams layoutParamsTri = new LayoutParams(
                ScreenUtil.dip2px(getContext(), 10),
                ScreenUtil.dip2px(getContext(), 10)
        );
        layoutParamsTri.bottomToBottom = R.id.top;
        layoutParamsTri.leftToLeft = R.id.d2;
        layoutParamsTri.bottomMargin = ScreenUtil.dip2px(getContext(), 3);
        triangle.setLayoutParams(layoutParamsTri);
        addView(triangle, 2, layoutParamsTri);

        triangle.setPadding(ScreenUtil.dip2px(getContext(), 9), 0, 0, 0);

        // By default the label sits 6dp above the triangle's bottom, left-aligned to space1, so it
        // extends rightward from near the fill's end.
        LayoutParams layoutParamsText = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParamsText.bottomToBottom = R.id.triangle;
        layoutParamsText.leftToLeft = R.id.d1;
        layoutParamsText.bottomMargin = ScreenUtil.dip2px(getContext(), 6);
        textView.setLayoutParams(layoutParamsText);
        addView(textView, 3, layoutParamsText);

        textView.setPadding(ScreenUtil.dip2px(getContext(), 9), ScreenUtil.dip2px(getContext(), 2), ScreenUtil.dip2px(getContext(), 9), 0);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(11);
        textView.setBackgroundResource(R.drawable.round20_9aa0eb);

        // Both stay GONE until setValue decides whether to show them.
        textView.setVisibility(GONE);
        triangle.setVisibility(GONE);


    }


    public int getMax() {
        return max;
    }

    /**
     * Changing max alone does not redraw; the new value takes effect on the next setValue call.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getValue() {
        return value;
    }

    /**
     * Below max, the fill uses the pink drawable and the indicator is INVISIBLE, which keeps its
     * space in the layout, unlike GONE. At or above max, the fill switches to the yellow drawable
     * and the label shows its fixed text.
     */
    public void setValue(int value) {
        top.setBackgroundResource(value < max? R.drawable.round5_f099cb: R.drawable.round5_ffcc6a);
        if (value < max) {
            textView.setVisibility(INVISIBLE);
            triangle.setVisibility(INVISIBLE);
        } else {
            textView.setVisibility(VISIBLE);
            triangle.setVisibility(VISIBLE);
            textView.setText("升级");
        }
        // Zero or negative input is stored as 1, so the fill never sizes from a non-positive
        // value.
        this.value = value <= 0? 1: value;

        // The track's measured width exists only after layout, so sizing waits for a global layout
        // callback. The listener removes itself, so each setValue call sizes the fill once.
        top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                top.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LayoutParams layoutParams = (LayoutParams) top.getLayoutParams();
                // Fill width = track width × min(1, value/max), at least 1px. With a 300px track:
                // value 40, max 100 gives 120px; value 150 gives a ratio capped at 1, so 300px.
                // With max 0 the double division gives infinity, which is capped to the full
                // width.
                layoutParams.width = Math.max((int) (bottom.getMeasuredWidth() * Math.min(1, (double) BabyProgressBar.this.value/max)), 1);
                top.setLayoutParams(layoutParams);

                // Past half, the label's right edge goes to space4 and the triangle's right edge
                // to space3, so the indicator extends leftward from the fill's end; otherwise it
                // keeps the left anchors. For example, max 100 and value 60 takes this branch,
                // while value 50 does not. Both branches fix the label height at 20dp.
                if (BabyProgressBar.this.value > max * 0.5 && max > 0) {
                    LayoutParams layoutParamsText = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            ScreenUtil.dip2px(getContext(), 20)
                    );
                    layoutParamsText.bottomToBottom = R.id.triangle;
                    layoutParamsText.rightToRight = R.id.d4;
                    textView.setLayoutParams(layoutParamsText);
                    layoutParamsText.bottomMargin = ScreenUtil.dip2px(getContext(), 9);

                    LayoutParams layoutParamsTri = new LayoutParams(
                            ScreenUtil.dip2px(getContext(), 10),
                            ScreenUtil.dip2px(getContext(), 10)
                    );
                    layoutParamsTri.bottomToBottom = R.id.top;
                    layoutParamsTri.rightToRight = R.id.d3;
                    layoutParamsTri.bottomMargin = ScreenUtil.dip2px(getContext(), 3);
                    triangle.setLayoutParams(layoutParamsTri);
                } else {
                    LayoutParams layoutParamsText = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            ScreenUtil.dip2px(getContext(), 20)
                    );
                    layoutParamsText.bottomToBottom = R.id.triangle;
                    layoutParamsText.leftToLeft = R.id.d1;
                    textView.setLayoutParams(layoutParamsText);
                    layoutParamsText.bottomMargin = ScreenUtil.dip2px(getContext(), 9);

                    LayoutParams layoutParamsTri = new LayoutParams(
                            ScreenUtil.dip2px(getContext(), 10),
                            ScreenUtil.dip2px(getContext(), 10)
                    );
                    layoutParamsTri.bottomToBottom = R.id.top;
                    layoutParamsTri.leftToLeft = R.id.d2;
                    layoutParamsTri.bottomMargin = ScreenUtil.dip2px(getContext(), 3);
                    triangle.setLayoutParams(layoutParamsTri);
                }
            }
        });
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
    }


}
