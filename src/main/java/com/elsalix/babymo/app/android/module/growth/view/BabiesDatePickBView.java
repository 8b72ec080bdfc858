/*
 * Binds a list item that shows a pager of seven-day pages and up to four meal-plan lines for a
 * chosen day. convert stores the adapter and holder, then setData binds the views, requests the
 * plan for the current range and, on the first bind only, installs a very long pager that opens at
 * page 5000. Each page passes its offset from 5000, with today, to DateUtil.getDateList and shows
 * the first seven dates. Page changes reset startDay and endDay and request a new plan. Results
 * come back through the observed RecipeModel.foodPlanHashMap and are drawn by setSelectDay, while
 * scrolls and day taps are forwarded to the DateChangeListener.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ArrayUtil;
import com.lib.util.DateUtil;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.lib.view.BaseViewPager;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.module.recipe.RecipeModel;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanPostData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.uniapp.data.UniUpdatePlanData;
import com.elsalix.babymo.app.android.util.AdapterUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BabiesDatePickBView implements BaseQuickEntity {

    /**
     * May be null; every call site checks it before use.
     */
    private DateChangeListener dateChangeListener;

    /**
     * Stays null until setBabyDTO is called; while it is null, the observers skip all plan work
     * and setData sends no request.
     */
    AccountData.DataDTO.UserDTO.BabyDTO babyDTO;

    MyPagerAdapter pagerAdapter = new MyPagerAdapter();
    TextView selectView;
    TextView food1;
    TextView food2;
    TextView food3;
    TextView food4;
    View addFood;
    TextView seeAll;

    /**
     * setData assigns it the same Calendar object as pagerAdapter.today, not a copy. A day tap
     * then replaces it, and each page marks the date that matches it.
     */
    Calendar selectDay;

    /**
     * The first and seventh dates of the current page, formatted by DateUtil. They stay null until
     * the first onPageSelected, and both must match a plan key for the observer to accept that
     * plan.
     */
    String startDay;
    String endDay;

    /**
     * Cleared before every new request, so setSelectDay shows no lines from the previous range
     * until the matching result arrives.
     */
    FoodPlanData foodPlanData;

    /**
     * Captured in convert. Before that, setData returns at once, and setVisibility needs convert
     * to have run first.
     */
    BaseViewHolder baseViewHolder;
    BaseQuickAdapter adapter;

    /**
     * onScroll receives the dates of the page just selected; onSelect receives those dates plus
     * the day that was tapped.
     */
    public interface DateChangeListener {
        void onScroll(ArrayList<Calendar> dateList);
        void onSelect(ArrayList<Calendar> dateList, Calendar selectDay);
    }

    public BabiesDatePickBView(LifecycleOwner lifecycleOwner, DateChangeListener listener) {
        dateChangeListener = listener;
        // Scans the shared plan map for the key whose baby id, start date and end date all match
        // this item. The first match is stored and redrawn, and entries for other babies or ranges
        // are ignored.
        RecipeModel.foodPlanHashMap.observe(lifecycleOwner, foodPlanMap -> {
            if (babyDTO == null) {
                return;
            }
            for (FoodPlanPostData model :foodPlanMap.keySet()) {
                if (model.babyId != babyDTO.id) {
                    continue;
                }
                if (!model.staPlanDate.equals(startDay)) {
                    continue;
                }
                if (!model.endPlanDate.equals(endDay)) {
                    continue;
                }
                foodPlanData = foodPlanMap.get(model);
                setSelectDay();
                break;
            }
        });
        // When an update names this baby, the plan for the current range is requested again, and
        // the result arrives through the observer above.
        UniAppUtil.updatePlan.observe(lifecycleOwner, new Observer<UniUpdatePlanData>() {
            @Override
            public void onChanged(UniUpdatePlanData updatePlanData) {
                if (babyDTO!=null && babyDTO.id == updatePlanData.babyId){
                    RecipeModel.getFoodPlan(new FoodPlanPostData(babyDTO.id,startDay,endDay));
                }
            }
        });
    }

    public void setBabyDTO(AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        this.babyDTO = babyDTO;
        // Rebinds at once, which has no effect if convert has not yet supplied a holder.
        setData(adapter, baseViewHolder);
    }

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.DATE_PICK.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.baseViewHolder = holder;
        setData(adapter, holder);
    }

    public void setVisibility(int state) {
        baseViewHolder.findView(R.id.root).setVisibility(state);
    }

    private void setData(BaseQuickAdapter adapter, BaseViewHolder helper) {
        if(helper == null) {
            return;
        }
        View datePickLayout = helper.getView(R.id.datePickLayout);
        // If any check fails, the whole pager is hidden with GONE so it takes no space. The rest
        // of setData still runs, and the plan request below checks only babyDTO and its stage.
        if (babyDTO != null && LoginModel.getFocusBabyCount() != 0 && babyDTO.stage != null && babyDTO.stage.id != 0 && babyDTO.canFood() &&
                babyDTO.completedQuestions && (babyDTO.isAdmin || babyDTO.isCreator) && babyDTO.IsVip) {
            datePickLayout.setVisibility(View.VISIBLE);
        } else {
            datePickLayout.setVisibility(View.GONE);
        }

        TextView tip1 = helper.findView(R.id.tip1);
        tip1.setText(DateUtil.getDayState());

        addFood = helper.findView(R.id.addFood);
        // Every bind resets the selection to today, so a day tapped earlier is dropped.
        selectDay = pagerAdapter.today;
        food1 = helper.findView(R.id.food1);
        food2 = helper.findView(R.id.food2);
        food3 = helper.findView(R.id.food3);
        food4 = helper.findView(R.id.food4);
        seeAll = helper.findView(R.id.seeAll);
        foodPlanData = null;
        if (babyDTO != null && babyDTO.stage != null) {
            // Uses whatever startDay and endDay hold at this point, and both are null before the
            // first page selection.
            RecipeModel.getFoodPlan(new FoodPlanPostData(babyDTO.id, startDay, endDay));
        }
        // Reads selectDay when the user clicks, so the day is formatted with dashes as
        // year-month-day and follows any later tap.
        seeAll.setOnClickListener(view -> UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_PLAN, adapter.getCtx(), null,ArrayUtil.mapOf(
                new Pair<>("babyId",String.valueOf(babyDTO.id)),
                new Pair<>("day",new SimpleDateFormat("yyyy-MM-dd").format(selectDay.getTime()))
                ))
        );
        TextView title = helper.findView(R.id.dateTitle);
        BaseViewPager viewPager = helper.findView(R.id.datePager);
        // A pager that already has an adapter is skipped, so listeners and buttons are installed
        // once per pager view and later binds reuse them.
        if (viewPager.getAdapter() == null) {
            // Keeps five pages on each side alive around the current page.
            viewPager.setOffscreenPageLimit(5);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The offset from page 5000 picks the range: page 5000 gives 0, page 4999
                    // gives -1 and page 5001 gives 1.
                    ArrayList<Calendar> list = DateUtil.getDateList(pagerAdapter.today, position - 5000);
                    startDay = DateUtil.getYearMonthDayString(list.get(0));
                    endDay = DateUtil.getYearMonthDayString(list.get(6));
                    foodPlanData = null;
                    if (babyDTO != null && babyDTO.stage != null) {
                        RecipeModel.getFoodPlan(new FoodPlanPostData(babyDTO.id, startDay, endDay));
                    }
                    setSelectDay();
                    // Calendar.MONTH counts from zero, so one is added; January, stored as 0, is
                    // shown as 1.
                    title.setText(String.format("%d月%d日 - %d月%d日",
                            list.get(0).get(Calendar.MONTH) + 1,
                            list.get(0).get(Calendar.DAY_OF_MONTH),
                            list.get(6).get(Calendar.MONTH) + 1,
                            list.get(6).get(Calendar.DAY_OF_MONTH)));
                    if (dateChangeListener != null) {
                        dateChangeListener.onScroll(list);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The listener is added before setAdapter and setCurrentItem, so the jump to page 5000
            // reaches onPageSelected and fills startDay, endDay and the title.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(5000);
            // Both buttons move one page, so they trigger onPageSelected just as a swipe does.
            helper.findView(R.id.leftBtn).setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));
            helper.findView(R.id.rightBtn).setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));
        }
    }

    /**
     * First resets to the empty state: the add button is visible and the four lines and see-all
     * are hidden. It then fills one line for each plan entry dated on selectDay.
     */
    private void setSelectDay() {
        addFood.setVisibility(View.VISIBLE);
        food1.setVisibility(View.GONE);
        food2.setVisibility(View.GONE);
        food3.setVisibility(View.GONE);
        food4.setVisibility(View.GONE);
        seeAll.setVisibility(View.GONE);
        // With no baby it shows a toast; a VIP baby opens the plan for the selected day, and any
        // other baby opens the VIP page.
        addFood.setOnClickListener(view -> {
            if (babyDTO == null){
                BabyApplication.showToastByMain("宝宝还没到开始这个功能的年龄");
            }else if (babyDTO.IsVip){
                UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_PLAN, adapter.getCtx(),null,ArrayUtil.mapOf(
                        new Pair<>("babyId",String.valueOf(babyDTO.id)),
                        new Pair<>("day",new SimpleDateFormat("yyyy-MM-dd").format(selectDay.getTime()))
                ));
            }else {
                UniAppUtil.gotoPath(UniAppUtil.PATH.MY_VIP,adapter.getCtx(),null,null);
            }
        });
        TextView [] tv = {food1,food2,food3,food4};
        int count = 0;
        // A baby without VIP stops here after the reset, so only the add button remains, and its
        // click leads to the VIP page.
        if (addFood == null || selectDay == null || (babyDTO != null && !babyDTO.IsVip) ){
            return;
        }
        if (foodPlanData == null || foodPlanData.data == null){
            return;
        }
        for (FoodPlanData.DataBean bean : foodPlanData.data) {
            if (DateUtil.isSameDate(bean.planDate , selectDay)){
                addFood.setVisibility(View.GONE);
                // Entries fill the line views in order, using the next free one for each match.
                tv[count].setVisibility(View.VISIBLE);
                seeAll.setVisibility(View.VISIBLE);
                tv[count].setText(bean.meal.desc + "  " + bean.food.name);
                // Clears any highlight set on an earlier call before the time window is checked
                // again.
                tv[count].setBackgroundColor(0);
                if (!TextUtils.isEmpty(bean.meal.timeBucket)){
                    // Only a value that splits into exactly two parts, such as "11:30-12:30", is
                    // checked; any other shape stays unhighlighted.
                    String [] times = bean.meal.timeBucket.split("-");
                    String now = new SimpleDateFormat("HH:mm").format(new Date());
                    if (times != null && times.length == 2 ){
                        // Compares the times as strings, which orders zero-padded 24-hour times
                        // correctly, and both ends are inclusive. For example, "12:05" lies
                        // between "11:30" and "12:30", so that line is highlighted.
                        if (now.compareTo(times[0]) >= 0 && now.compareTo(times[1]) <=0 ){
                            tv[count].setBackgroundResource(R.drawable.round5_ffd6f4);
                        }
                    }
                }
                count++;
            }
        }
    }

    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Set once when the adapter is built and never refreshed, so every page offset is counted
         * from this moment.
         */
        public Calendar today = Calendar.getInstance();

        public MyPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Since paging starts at 5000, only 5000 pages lie behind the start, while far more
            // lie ahead.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as the key object, so this comparison
            // is identity of the view.
            return view.equals(o);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The layout is inflated with no parent, and the view is added to the container by
            // hand below.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_subitem_date_pick, null);
            TextView d1 = view.findViewById(R.id.d1);
            TextView d2 = view.findViewById(R.id.d2);
            TextView d3 = view.findViewById(R.id.d3);
            TextView d4 = view.findViewById(R.id.d4);
            TextView d5 = view.findViewById(R.id.d5);
            TextView d6 = view.findViewById(R.id.d6);
            TextView d7 = view.findViewById(R.id.d7);
            TextView[] tvs = new TextView[]{d1, d2, d3, d4, d5, d6, d7};
            container.addView(view);
            // Uses the same offset as onPageSelected, so the days on a page agree with the title
            // and the requested range.
            ArrayList<Calendar> list = DateUtil.getDateList(today, position - 5000);
            for (int i = 0; i < 7; i++) {
                tvs[i].setText(String.valueOf(list.get(i).get(Calendar.DAY_OF_MONTH)));
                if (DateUtil.isSameDate(selectDay, list.get(i))) {
                    tvs[i].setSelected(true);
                    selectView = tvs[i];
                } else {
                    tvs[i].setSelected(false);
                }
                int index = i;
                // A tap clears the previously marked day, marks this one, updates selectDay and
                // notifies the listener. It then redraws the lines from the current foodPlanData
                // without making a new request. selectView is shared across pages, so only the
                // last marked view is cleared.
                tvs[i].setOnClickListener(view1 -> {
                    if (selectView != null) {
                        selectView.setSelected(false);
                    }
                    selectView = tvs[index];
                    selectView.setSelected(true);
                    selectDay = list.get(index);
                    if (dateChangeListener != null) {
                        dateChangeListener.onSelect(list, list.get(index));
                    }
                    setSelectDay();
                });
            }
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the view returned by instantiateItem, so it can be cast and removed
            // directly.
            container.removeView((View) object);
        }
    }

}
