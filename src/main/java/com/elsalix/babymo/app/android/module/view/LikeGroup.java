package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lib.util.ScreenUtil;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.GrowthModel;

import java.util.Map;

/**
 * Reaction picker that BabyBottomBView slides in beside a post: one icon per symbol of
 * GrowthModel.colorSourceMap, 44 dp each, so the five of them fill the 220 dp the slide covers. A
 * tap reports the icon's symbol to the listener.
 */
public class LikeGroup extends LinearLayout {
    Listener listener;

    public interface Listener {
        void onSelect(String symbol);
    }

    public LikeGroup(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.c_like_group_bg);
        int size = ScreenUtil.dip2px(getContext(), 36);
        int margin = ScreenUtil.dip2px(getContext(), 4);
        for (Map.Entry<Integer, String> entry : GrowthModel.colorSourceMap.entrySet()) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(entry.getKey());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams layoutParams = new LayoutParams(size, size);
            layoutParams.setMargins(margin, margin, margin, margin);
            String symbol = entry.getValue();
            imageView.setOnClickListener(v -> {
                // No listener set means the tap does nothing.
                if (listener != null) {
                    listener.onSelect(symbol);
                }
            });
            addView(imageView, layoutParams);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
