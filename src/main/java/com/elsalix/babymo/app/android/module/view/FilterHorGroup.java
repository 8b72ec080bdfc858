/*
 * Shows a horizontally scrolling row of removable filter chips, one for each label whose isSelect
 * is true in an ordered set. setLabelData clears the row and builds each chip through createTag,
 * which adds a trailing close icon. Tapping a chip reports that entry's position in the whole set
 * to the registered OnItemClickListener and then removes the chip from the row. The class itself
 * never changes isSelect.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.util.ScreenUtil;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.data.LabelData;

import java.util.LinkedHashSet;

public class FilterHorGroup extends HorizontalScrollView {

    /**
     * Public, so callers can reach the chip row directly.
     */
    public LinearLayout linearLayout;
    /**
     * A LinkedHashSet iterates in insertion order, so the positions reported on tap match the
     * order the caller built.
     */
    LinkedHashSet<LabelData.DataDTO> data;
    private AdapterView.OnItemClickListener itemClickListener;
    public FilterHorGroup(Context context) {
        super(context);
        init();
    }

    public FilterHorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterHorGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Register the listener before chips are tapped; with no listener, a tap neither reports nor
     * removes the chip.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void init() {
        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        linearLayout.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        addView(linearLayout);
    }

    public void setLabelData(LinkedHashSet<LabelData.DataDTO> data) {
        linearLayout.removeAllViews();
        this.data = data;
        if (data == null) return;
        // i counts every entry, selected or not, so the reported position is the index in the
        // whole set, not in the chip row. With entries A (unselected), B and C, chips B and C
        // report 1 and 2.
        int i = 0;
        for (LabelData.DataDTO dataDTO : data) {
            if(dataDTO.isSelect) {
                TextView textView = createTag(dataDTO.labelName);
                // The anonymous listener needs an effectively final copy of the loop counter.
                int finalI = i;
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // The parent argument is null and the id is 0, so listeners may rely
                            // only on the view and position.
                            itemClickListener.onItemClick(null, view, finalI, 0);
                            // Removal happens after the listener returns, so the listener still
                            // sees the chip attached.
                            linearLayout.removeView(view);
                        }
                    }
                });
                linearLayout.addView(textView);
            }
            i++;
        }
    }


    private TextView createTag(String name) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        linearLayoutParams.gravity = Gravity.CENTER;
        linearLayoutParams.setMarginEnd(ScreenUtil.dip2px(getContext(), 6));

        TextView textView = new TextView(getContext());
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#707070"));
        textView.setPadding(ScreenUtil.dip2px(getContext(), 9), 0, ScreenUtil.dip2px(getContext(), 9), 0);
        textView.setBackgroundResource(R.drawable.round20__f2f2f2);
        textView.setLayoutParams(linearLayoutParams);

        // setCompoundDrawables uses the drawable's bounds as they are, so bounds are set to its
        // intrinsic minimum size first. The padding of 16 is in raw pixels, not dp.
        Drawable closeIcon = getResources().getDrawable(R.mipmap.ic_close2);
        closeIcon.setBounds(0, 0, closeIcon.getMinimumWidth(), closeIcon.getMinimumHeight());
        textView.setCompoundDrawables(null, null, closeIcon, null);
        textView.setCompoundDrawablePadding(16);

        return textView;
    }

}
