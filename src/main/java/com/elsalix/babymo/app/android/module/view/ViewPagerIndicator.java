/*
 * Draws a centred row of dots, one per adapter page, colouring the dot of the pager's current item
 * as selected. setBaseViewPager moves the page listener and the adapter observer from the old
 * pager to the new one; a page change only redraws, while an adapter change also remeasures
 * because the wrap_content width depends on the count. The adapter is read once at binding, so an
 * adapter set on the pager later is not seen until the pager is bound again.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lib.util.ScreenUtil;
import com.lib.view.BaseViewPager;
import com.elsalix.babymo.app.android.R;

/**
 * One dot per page of the pager it is given, the current page's dot marked. It follows page
 * changes and the adapter's count; binding another pager drops the old one's listeners.
 */
public class ViewPagerIndicator extends View {
    BaseViewPager viewPager;
    PagerAdapter adapter;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int dotSize;
    int dotGap;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The count may have changed, and with it the width wrap_content asks for.
            requestLayout();
            invalidate();
        }
    };

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dotSize = ScreenUtil.dip2px(getContext(), 6);
        dotGap = ScreenUtil.dip2px(getContext(), 6);
    }

    public void setBaseViewPager(BaseViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.viewPager = viewPager;
        // Captured now; a null pager or a pager without adapter gives a count of zero and no dots.
        adapter = viewPager == null ? null : viewPager.getAdapter();
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // The new adapter's count can change the measured width, so layout is requested as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots plus the gaps between them: 4 dots of 6 dp with 6 dp gaps measure 4*6 + 3*6 = 42
        // dp, and zero pages measure only the padding.
        int width = count == 0 ? 0 : count * dotSize + (count - 1) * dotGap;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Reached only with a non-null adapter, and setBaseViewPager sets an adapter only together
        // with its pager, so viewPager is set here.
        int current = viewPager.getCurrentItem();
        // The row of dots is centred in the view.
        float radius = dotSize / 2f;
        // Half the free width puts the row's left edge in place; adding radius moves to the first
        // dot's centre, and each loop step moves one dot plus one gap.
        float x = (getWidth() - (count * dotSize + (count - 1) * dotGap)) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(getResources().getColor(i == current ? R.color.c_indicator_selected : R.color.c_indicator_normal));
            canvas.drawCircle(x, y, radius, paint);
            x += dotSize + dotGap;
        }
    }
}
