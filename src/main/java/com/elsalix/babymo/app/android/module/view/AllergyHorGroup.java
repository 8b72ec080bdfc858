/*
 * Shows a horizontally scrolling row of rounded grey text tags, one for each distinct non-empty
 * material name in an AllergyData's entries. init builds one LinearLayout child once.
 * setAllergyData clears that row and refills it in data order through createTag, which styles each
 * label. Calling setAllergyData again replaces the previous tags instead of adding to them.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.util.ScreenUtil;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.recipe.data.AllergyData;

import java.util.HashSet;

public class AllergyHorGroup extends HorizontalScrollView {

    LinearLayout linearLayout;
    AllergyData allergyData;

    public AllergyHorGroup(Context context) {
        super(context);
        init();
    }

    public AllergyHorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A HorizontalScrollView holds a single direct child, so every tag goes into this one row
     * rather than into the scroll view itself.
     */
    private void init() {
        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        linearLayout.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        addView(linearLayout);
    }

    public void setAllergyData(AllergyData allergyData) {
        // The row is cleared before the null check, so passing null, or data with a null list,
        // leaves an empty row.
        linearLayout.removeAllViews();
        this.allergyData = allergyData;
        if (allergyData == null || allergyData.data == null) return;
        // Names already shown are recorded here, so a material repeated across entries yields one
        // tag at its first position. For example, names egg, milk, egg give two tags: egg, milk.
        HashSet<String> existMaterials = new HashSet<>();
        for (AllergyData.DataDTO dataDTO : allergyData.data) {
            if(dataDTO.material != null && !TextUtils.isEmpty(dataDTO.material.name) && !existMaterials.contains(dataDTO.material.name)) {
                TextView textView = createTag(dataDTO.material.name);
                linearLayout.addView(textView);
                existMaterials.add(dataDTO.material.name);
            }
        }
    }


    /**
     * Each tag wraps its text, is centred on the row's cross axis and gets a 6dp end margin as the
     * gap to the next tag, plus 9dp horizontal padding inside its rounded background.
     */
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
        return textView;
    }
}
