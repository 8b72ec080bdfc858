/*
 * Shows the active food-search filters as a horizontally scrolling row of removable tags for the
 * keyword, the food type and the stage. setUniSearchFoodData parses the given JSON into
 * UniSearchFoodData, adds one tag for each filled field, and reports the values to the listener.
 * Tapping a tag removes it, clears that field in the same parsed object, and reports the new
 * values through the getters. A listener set before the data also receives the first report.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.lib.util.ScreenUtil;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.uniapp.data.UniSearchFoodData;

public class SearchFoodHorGroup extends HorizontalScrollView {

    LinearLayout linearLayout;
    UniSearchFoodData uniSearchFoodData;

    public SearchFoodHorGroup(@NonNull Context context) {
        super(context);
        init();
    }

    public SearchFoodHorGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A HorizontalScrollView can host only one direct child, so the tags go into this single
     * LinearLayout.
     */
    private void init() {
        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
        addView(linearLayout);
    }

    public UniSearchFoodData getUniSearchFoodData() {
        return uniSearchFoodData;
    }

    /**
     * Old tags are removed before anything is parsed. Null JSON therefore leaves an empty row and
     * reports (0, 0, null). The JSON is turned into a string and parsed again to map it onto the
     * typed class.
     */
    public void setUniSearchFoodData(JSONObject jsonObject) {
        linearLayout.removeAllViews();
        uniSearchFoodData = null;
        int foodId = 0;
        int status = 0;
        String keyword = null;
        if (jsonObject != null) {
            uniSearchFoodData = JSONObject.parseObject(jsonObject.toJSONString(), UniSearchFoodData.class);
            if (uniSearchFoodData != null) {
                // Tags are added in a fixed order: keyword, then food type, then stage.
                if (!TextUtils.isEmpty(uniSearchFoodData.keyword)) {
                    keyword = uniSearchFoodData.keyword;
                    linearLayout.addView(createTag(TYPE.KEYWORD, uniSearchFoodData.keyword));
                }
                // A food type or stage is reported, and gets a tag, only when its title is
                // non-empty; otherwise its value stays 0.
                if (uniSearchFoodData.selectFoodType != null && !TextUtils.isEmpty(uniSearchFoodData.selectFoodType.title)) {
                    foodId = uniSearchFoodData.selectFoodType.id;
                    linearLayout.addView(createTag(TYPE.FOOD_TYPE, uniSearchFoodData.selectFoodType.title));
                }

                if (uniSearchFoodData.selectStage != null && !TextUtils.isEmpty(uniSearchFoodData.selectStage.title)) {
                    status = uniSearchFoodData.selectStage.id;
                    linearLayout.addView(createTag(TYPE.STATUS, uniSearchFoodData.selectStage.title));
                }
            }
        }
        // The listener is called even when the input was null, so listeners always learn that the
        // filters were reset.
        if (listener != null) {
            listener.onChange(foodId, status,keyword);
        }
    }

    enum TYPE {
        KEYWORD, FOOD_TYPE, STATUS,
    }

    /**
     * The type is saved as the view's tag, and the click handler uses it to decide which field to
     * clear.
     */
    private TextView createTag(TYPE type, String string) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMarginEnd(ScreenUtil.dip2px(getContext(), 6));
        TextView textView = new TextView(getContext());
        textView.setText(string);
        textView.setTag(type);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(ScreenUtil.dip2px(getContext(), 9),
                0,
                ScreenUtil.dip2px(getContext(), 9), 0);
        textView.setBackgroundResource(R.drawable.round20__ffd6f4);
        // Tags exist only after a successful parse, so uniSearchFoodData is non-null whenever this
        // runs. A removed keyword becomes "" rather than null, so reports after a removal pass ""
        // where the first report may have passed null.
        textView.setOnClickListener(v -> {
            linearLayout.removeView(textView);
            if (type == TYPE.KEYWORD) {
                uniSearchFoodData.keyword = "";
            } else if (type == TYPE.FOOD_TYPE) {
                uniSearchFoodData.selectFoodType = null;
            } else if (type == TYPE.STATUS) {
                uniSearchFoodData.selectStage = null;
            }
            if(listener!=null){
                listener.onChange(getFoodId(),getStatus(),getKeyword());
            }

        });
        // setCompoundDrawables draws nothing unless bounds are set, so the close icon gets bounds
        // from its minimum size here.
        Drawable close = getResources().getDrawable(R.mipmap.ic_close2);
        close.setBounds(0, 0, close.getMinimumWidth(),
                close.getMinimumHeight());
        textView.setCompoundDrawables(null, null, close, null);
        textView.setCompoundDrawablePadding(ScreenUtil.dip2px(getContext(), 3));
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public interface Listener {
        void onChange(int foodId, int status,String keyword);
    }

    Listener listener;

    /**
     * With no parsed data these getters report "" and 0. They read the live object, so they
     * reflect any tags the user has removed.
     */
    public String getKeyword(){
        return uniSearchFoodData != null? uniSearchFoodData.keyword:"";
    }


    public int getFoodId(){
        return uniSearchFoodData != null && uniSearchFoodData.selectFoodType != null ? uniSearchFoodData.selectFoodType.id:0;
    }

    public int getStatus(){
        return uniSearchFoodData != null && uniSearchFoodData.selectStage != null ? uniSearchFoodData.selectStage.id:0;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
