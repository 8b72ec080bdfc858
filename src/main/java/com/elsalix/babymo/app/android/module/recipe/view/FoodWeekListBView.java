/*
 * Adapter row that steps a date range back and forth and shows the baby stage's expert advice.
 * index is an offset passed to DateUtil. The left and right buttons change it, recompute the range
 * through setDate and then notify the listener, which can read the new sDay and eDay. convert
 * reapplies the stored index instead of resetting it, so the range survives rebinding.
 */
package com.elsalix.babymo.app.android.module.recipe.view;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ArrayUtil;
import com.lib.util.DateUtil;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class FoodWeekListBView implements BaseQuickEntity {

    /**
     * Captured once when the row is created. Every range is computed from this same instant, so a
     * row kept past midnight still counts from the day it was built.
     */
    Calendar today = Calendar.getInstance();

    TextView date;

    public String sDay = "";
    public String eDay = "";
    /**
     * 0 is the range containing today; each button press moves it by one.
     */
    int index = 0;
    AccountData.DataDTO.UserDTO.BabyDTO babyDTO;

    public void setBabyDTO(AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        this.babyDTO = babyDTO;
    }

    AdapterView.OnItemClickListener listener;

    public FoodWeekListBView(AccountData.DataDTO.UserDTO.BabyDTO babyDTO, AdapterView.OnItemClickListener listener) {
        this.listener = listener;
        this.babyDTO = babyDTO;
        // Fills sDay and eDay in the constructor so callers can read the range before the row is
        // ever bound. date is still null here, so only the strings change.
        setDate(0);
    }

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_RECIPE_WEEK_FOOD_LIST.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder helper) {
        date = helper.findView(R.id.date);

        helper.findView(R.id.leftBtn).setOnClickListener(v -> {
            index--;
            setDate(index);
            // The listener receives nulls and zeros. The call only signals that sDay and eDay
            // changed, so a listener must not use the view arguments.
            if(listener != null) listener.onItemClick(null, null, 0, 0);
        });
        helper.findView(R.id.rightBtn).setOnClickListener(v -> {
            index++;
            setDate(index);
            if(listener != null) listener.onItemClick(null, null, 0, 0);
        });

        helper.findView(R.id.seeAllWrite).setOnClickListener(v -> {
            UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_PLAN, adapter.getCtx(), null, ArrayUtil.mapOf(new Pair<>("babyId", String.valueOf(babyDTO != null ? babyDTO.id : ""))));
        });
        // Reapplying the stored index makes a rebound view show the range the user last moved to.
        setDate(index);

        // 专家意见
        View adviceLayout = helper.findView(R.id.adviceLayout);
        TextView noticeDesc = helper.findView(R.id.noticeDesc);
        ImageView btnBtn = helper.findView(R.id.btnBtn);

        helper.findView(R.id.hideBtn).setOnClickListener(v -> {
            // The selected state doubles as the expanded flag: selected shows the advice in full,
            // unselected clips it to one line.
            btnBtn.setSelected(!btnBtn.isSelected());
            noticeDesc.setMaxLines(btnBtn.isSelected() ? Integer.MAX_VALUE : 1);
        });
        // The advice block appears only when a baby, its stage and a non-empty advice text all
        // exist; otherwise it is removed from layout.
        if(babyDTO != null && babyDTO.stage != null && !TextUtils.isEmpty(babyDTO.stage.expertAdvice)) {
            adviceLayout.setVisibility(View.VISIBLE);
            noticeDesc.setText(babyDTO.stage.expertAdvice);
        } else {
            adviceLayout.setVisibility(View.GONE);
        }


    }


    /**
     * Uses the first and seventh entries of the date list. sDay and eDay hold the full
     * year-month-day strings, and the header shows only the day strings joined by a dash. The list
     * must hold at least seven entries, or get(6) throws.
     */
    private void setDate(int index) {
        ArrayList<Calendar> dateList = DateUtil.getDateList(today, index);
        sDay = DateUtil.getYearMonthDayString(dateList.get(0));
        eDay = DateUtil.getYearMonthDayString(dateList.get(6));
        if (date != null) {
            date.setText(String.format("%s-%s", DateUtil.getDayString(dateList.get(0)), DateUtil.getDayString(dateList.get(6))));
        }
    }


}
