/*
 * A ConstraintLayout panel that the user drags vertically by changing its bottom margin, clamped
 * between 0 and 140 dp. When the finger lifts, it snaps to either end with a 100 ms animation. The
 * touch listener records the start point and margin on ACTION_DOWN, moves the margin on
 * ACTION_MOVE, and picks the snap target from the drag direction on UP or CANCEL. close() and
 * open() run the same animation from code and also set the open flag. The touch path leaves that
 * flag as it is.
 */
package com.elsalix.babymo.app.android.module.shopping.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lib.util.ScreenUtil;

public class ShoppingDrawerView extends ConstraintLayout {
    /**
     * Cached layout params, read again from getLayoutParams on each ACTION_DOWN and on each open
     * or close call; the casts need a ConstraintLayout.LayoutParams or they throw
     * ClassCastException.
     */
    ConstraintLayout.LayoutParams layoutParams;
    public boolean open = true;

    public ShoppingDrawerView(Context context) {
        super(context);
        init();
    }

    public ShoppingDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // During construction the view usually has no parent yet, so this can be null; the touch
        // handler reads the params again on ACTION_DOWN before it uses them.
        layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        this.setOnTouchListener(new OnTouchListener() {
            float startPoint;
            int startMargin;
            // The drag limit is converted to pixels once, when the listener is created.
            int height = ScreenUtil.dip2px(getContext(), 140);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startPoint = event.getRawY();
                        layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
                        startMargin = layoutParams.bottomMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging up lowers rawY, so the margin grows. For example, a start
                        // margin of 0 with the finger going down at rawY 800 and moving to 700
                        // gives 100 px, which is then clamped to the range 0 to height.
                        int newMargin = (int) (startMargin + startPoint - event.getRawY());
                        layoutParams.bottomMargin = Math.max(Math.min(newMargin, height), 0);
                        setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Direction is judged over the whole gesture, not the last move: ending
                        // above the down point snaps open to height, and anything else, including
                        // no movement at all, snaps to 0.
                        boolean isUp = startPoint > event.getRawY();
                        ValueAnimator valueAnimator;
                        if (isUp) {
                            valueAnimator = ValueAnimator.ofFloat(layoutParams.bottomMargin, height);
                        } else {
                            valueAnimator = ValueAnimator.ofFloat(layoutParams.bottomMargin, 0);
                        }
                        valueAnimator.setDuration(100);
                        // Each frame truncates the float to an int and applies the params again,
                        // which makes the layout update.
                        valueAnimator.addUpdateListener(animation -> {
                            Float value = (Float) animation.getAnimatedValue();
                            layoutParams.bottomMargin = value.intValue();
                            setLayoutParams(layoutParams);
                        });
                        valueAnimator.start();
                        break;
                }
                // Returning true consumes every event, so the panel keeps getting MOVE and UP
                // events after DOWN.
                return true;
            }
        });
    }

    public void close() {
        open = false;
        layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        // It animates only when the margin is above 0, so calling close on an already closed panel
        // only resets the flag.
        if (layoutParams.bottomMargin > 0) {
            ValueAnimator valueAnimator;
            valueAnimator = ValueAnimator.ofFloat(layoutParams.bottomMargin, 0);
            valueAnimator.addUpdateListener(animation -> {
                Float value = (Float) animation.getAnimatedValue();
                layoutParams.bottomMargin = value.intValue();
                setLayoutParams(layoutParams);
            });
            valueAnimator.setDuration(100);
            valueAnimator.start();
        }
    }

    public void open() {
        open = true;
        layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        // It opens only from a margin of exactly 0, so a partly dragged panel stays where it is;
        // the target of 140 dp in pixels is the same limit the drag uses.
        if (layoutParams.bottomMargin == 0) {
            ValueAnimator valueAnimator;
            valueAnimator = ValueAnimator.ofFloat(layoutParams.bottomMargin, ScreenUtil.dip2px(getContext(), 140));
            valueAnimator.addUpdateListener(animation -> {
                Float value = (Float) animation.getAnimatedValue();
                layoutParams.bottomMargin = value.intValue();
                setLayoutParams(layoutParams);
            });
            valueAnimator.setDuration(100);
            valueAnimator.start();
        }
    }
}
