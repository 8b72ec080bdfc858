/*
 * Binds one day's meal plan into a recycled list row. convert writes the day and date from the
 * first bean, fills up to four title and food slots in order, and hides the unused ones. With no
 * beans it blanks every slot and shows the tip view instead of the divider line, so a recycled row
 * never keeps an earlier day's text or hidden slots.
 */
package com.elsalix.babymo.app.android.module.recipe.view;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.StringUtil;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanData;
import com.elsalix.babymo.app.android.util.AdapterUtil;

import java.util.ArrayList;

/**
 * One day of the week food list: a date header plus at most four meal and food slots filled from
 * dataBeans.
 */
public class FoodWeekSubListBView implements BaseQuickEntity {
    /**
     * May be null, since the no-arg constructor leaves it unset; null and empty both take the
     * blank branch of convert.
     */
    ArrayList<FoodPlanData.DataBean> dataBeans;

    public FoodWeekSubListBView(){}

    public FoodWeekSubListBView(ArrayList<FoodPlanData.DataBean> dataBeans) {
        this.dataBeans = dataBeans;
    }

    @Override
    public int getItemType() {
        // Returns the enum ordinal, so reordering AdapterUtil.TYPE changes the value this row
        // reports.
        return AdapterUtil.TYPE.BABY_RECIPE_WEEK_DAY_FOOD_LIST.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        // Slot i pairs title[i] with food[i]. The four slots are fixed, so any bean after the
        // fourth is never shown.
        TextView[] title = {baseViewHolder.findView(R.id.title1),baseViewHolder.findView(R.id.title2),
                baseViewHolder.findView(R.id.title3),baseViewHolder.findView(R.id.title4)};
        TextView[] food = {baseViewHolder.findView(R.id.food1),baseViewHolder.findView(R.id.food2),
                baseViewHolder.findView(R.id.food3),baseViewHolder.findView(R.id.food4)};

        if (dataBeans != null && dataBeans.size() > 0){
            // 有数据
            baseViewHolder.setText(R.id.date1, StringUtil.formatTimeDayInWeek(dataBeans.get(0).planDate));
            baseViewHolder.setText(R.id.date2, StringUtil.formatTimeDayInMonth(dataBeans.get(0).planDate));

            // With 2 beans, slots 0 and 1 are filled and slots 2 and 3 are set GONE; with 6 beans
            // only the first four appear.
            for (int i = 0; i < 4; i++) {
                if(i >= dataBeans.size()){
                    title[i].setVisibility(View.GONE);
                    food[i].setVisibility(View.GONE);
                } else{
                    FoodPlanData.DataBean data = dataBeans.get(i);
                    title[i].setVisibility(View.VISIBLE);
                    food[i].setVisibility(View.VISIBLE);

                    title[i].setText(data.meal == null ? "" : data.meal.desc);
                    food[i].setText(data.food == null ? "" : data.food.name);
                }

            }
            baseViewHolder.setVisible(R.id.line,true);
            baseViewHolder.setVisible(R.id.tip,false);

        } else{
            for (int i = 0; i < 4; i++) {
                title[i].setVisibility(View.VISIBLE);
                food[i].setVisibility(View.VISIBLE);

                baseViewHolder.setText(R.id.date1, "");
                baseViewHolder.setText(R.id.date2, "");
                title[i].setText("");
                food[i].setText("");

            }
            baseViewHolder.setVisible(R.id.line,false);
            baseViewHolder.setVisible(R.id.tip,true);
        }

    }

}
