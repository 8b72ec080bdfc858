/*
 * Shows a stack of up to three overlapping round avatars loaded with Glide, followed by a "+N"
 * badge when more than three URLs are given. setImages rebuilds the row on each call. Each item is
 * 24dp square; the first has a 6dp start margin and later ones have −6dp, so each overlaps the
 * previous one by 6dp. A 12dp corner radius on a 24dp image makes each avatar a circle with a 2dp
 * coloured border.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.lib.util.ScreenUtil;
import com.lib.util.image.RoundedCornersTransform;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.util.MyImageUtil;

import java.util.ArrayList;

public class ImageBabiesHorGroup extends HorizontalScrollView {


    LinearLayout linearLayout;

    /**
     * Starts as an empty list and is replaced by the reference passed to setImages.
     */
    ArrayList<String> images = new ArrayList<String>();



    public ImageBabiesHorGroup(Context context) {
        super(context);
        init();
    }

    public ImageBabiesHorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        linearLayout.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        addView(linearLayout);
    }

    /**
     * images must be non-null, since the loop and the size check both dereference it; an empty
     * list leaves an empty row.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
        linearLayout.removeAllViews();
        int i = 0;
        for (String url : images) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    ScreenUtil.dip2px(getContext(), 24),
                    ScreenUtil.dip2px(getContext(), 24)
            );
            // The negative margin pulls each later avatar 6dp over the previous one, and views
            // added later draw on top.
            linearLayoutParams.setMarginStart(i == 0? ScreenUtil.dip2px(getContext(), 6): ScreenUtil.dip2px(getContext(), -6));
            imageView.setLayoutParams(linearLayoutParams);
            linearLayout.addView(imageView);

            RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(
                    getContext(),
                    ScreenUtil.dip2px(getContext(), 12),
                    RoundedCornersTransform.RoundType.ALL,
                    ScreenUtil.dip2px(getContext(), 2),
                    Color.parseColor("#FFD6F4")
            );
            // The same empty circle is used while loading and on failure, so a broken URL looks
            // like an unloaded slot.
            BaseRequestOptions options = MyImageUtil.getDefaultConfig()
                    .transform(
                            roundedCornersTransform
                    )
                    .placeholder(R.drawable.circle24_none)
                    .error(R.drawable.circle24_none);
            Glide.with(imageView)
                    .load(url).apply(options).into(imageView);
            // i counts avatars added, so the loop stops after the third and leaves i equal to
            // min(size, 3).
            i++;
            if (i >= 3) break;
        }

        // With 5 URLs the row holds three avatars and a "+2" badge. This branch runs only when
        // size > 3, so i is 3 here and the badge always gets the −6dp overlap.
        if (images.size() > 3) {
            TextView textView = new TextView(getContext());
            textView.setBackgroundResource(R.drawable.circle24_ffd7f5);
            textView.setText(String.format("+%s", images.size() - 3));
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextColor(Color.parseColor("#9C8195"));
            textView.setTextSize(10);
            // Both text alignment and gravity are centred so the count sits in the middle of the
            // 24dp circle.
            textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    ScreenUtil.dip2px(getContext(), 24),
                    ScreenUtil.dip2px(getContext(), 24)
            );
            linearLayoutParams.setMarginStart(ScreenUtil.dip2px(getContext(), i == 0? 6: -6));
            linearLayoutParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(linearLayoutParams);
            linearLayout.addView(textView);
        }
    }
}
