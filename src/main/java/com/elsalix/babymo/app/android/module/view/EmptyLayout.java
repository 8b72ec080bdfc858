/*
 * Provides a placeholder overlay that shows either a centred "no data" text or a centred spinner.
 * show records the type and calls hide to remove widgets it added earlier. It then makes the
 * overlay visible, adds one new widget and records it in views so the next hide can remove it. The
 * no-op click listener set in init makes the layout clickable, so taps on the overlay do not reach
 * views beneath it.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elsalix.babymo.app.android.R;

import java.util.ArrayList;

public class EmptyLayout extends ConstraintLayout {

    public enum TYPE {
        SINGLE_TEXT,
        LOADING,
    }
    /**
     * Only children added by show are tracked, so hide removes those and leaves any children
     * declared in XML.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private TYPE type;

    public EmptyLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public EmptyLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(v -> {});
    }

    public void show(TYPE type) {
        this.type = type;
        // hide runs first so repeated show calls do not stack widgets; the GONE it sets is undone
        // on the next line.
        hide();
        setVisibility(View.VISIBLE);
        if (type == TYPE.SINGLE_TEXT) {
            TextView textView = new TextView(getContext());
            textView.setId(R.id.emptyTitle);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Constraining all four sides to this layout's own id centres the text both
            // horizontally and vertically.
            layoutParams.bottomToBottom = getId();
            layoutParams.rightToRight = getId();
            layoutParams.topToTop = getId();
            layoutParams.leftToLeft = getId();
            textView.setText("暂没数据~");
            textView.setLayoutParams(layoutParams);
            addView(textView);
            views.add(textView);
        } else if (type == TYPE.LOADING) {
            // The spinner is centred the same way as the text; only one of the two is added per
            // call.
            ProgressBar progressBar = new ProgressBar(getContext());
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            layoutParams.bottomToBottom = getId();
            layoutParams.rightToRight = getId();
            layoutParams.topToTop = getId();
            layoutParams.leftToLeft = getId();
            progressBar.setLayoutParams(layoutParams);
            addView(progressBar);
            views.add(progressBar);


        }

    }

    /**
     * Hides the overlay and detaches every tracked widget; calling it when nothing was shown only
     * sets GONE.
     */
    public void hide() {
        setVisibility(View.GONE);
        for (View view : views) {
            removeView(view);
        }

    }


}
