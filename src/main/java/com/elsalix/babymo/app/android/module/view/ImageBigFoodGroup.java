/*
 * Shows today's meal plan as a swipeable pager of large cards, each with a food cover image, the
 * food name and the meal description. setFoodPlanData keeps only the entries whose planDate is
 * today in dataBeans. The inner adapter reads that list directly for its page count and for
 * binding. Tapping a card opens the food detail path with the food id and, when babyDTO has been
 * set, the baby id.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.lib.util.ArrayUtil;
import com.lib.util.DateUtil;
import com.lib.util.ScreenUtil;
import com.lib.view.BaseViewPager;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.MyImageUtil;

import java.util.ArrayList;

public class ImageBigFoodGroup extends BaseViewPager {

    MYAdapter myAdapter;
    /**
     * Read only when a card is tapped, so it can be set before or after the data.
     */
    public AccountData.DataDTO.UserDTO.BabyDTO babyDTO;
    FoodPlanData foodPlanData;

    public FoodPlanData getFoodPlanData() {
        return foodPlanData;
    }

    /**
     * Clears dataBeans first, so null input, or input with no data, ends as an empty pager. For
     * real data it calls init again, which builds a fresh adapter and sets the offscreen limit
     * from the new count. For example, 5 entries with 2 planned for today give 2 pages and an
     * offscreen limit of min(2, 3) = 2.
     */
    public void setFoodPlanData(FoodPlanData foodPlanData) {
        this.foodPlanData = foodPlanData;
        dataBeans.clear();
        if (foodPlanData != null && foodPlanData.data != null) {
            for (FoodPlanData.DataBean bean : foodPlanData.data) {
                if (DateUtil.isToday(bean.planDate)) {
                    dataBeans.add(bean);
                }
            }
            init();
        }
        // By this point myAdapter may be the adapter that init just created, so this notifies
        // whichever adapter is attached.
        myAdapter.notifyDataSetChanged();
    }

    /**
     * This list is shared with MYAdapter, which reads it for getCount and setData. A caller that
     * edits it directly must notify the adapter afterwards.
     */
    public ArrayList<FoodPlanData.DataBean> dataBeans = new ArrayList<>();

    public ImageBigFoodGroup(@NonNull Context context) {
        super(context);
        init();
    }

    public ImageBigFoodGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * During construction dataBeans is still empty, so the limit passed here is 0; ViewPager
     * raises any value below 1 to its default of 1.
     */
    private void init() {
        myAdapter = new MYAdapter(getContext());
        setAdapter(myAdapter);
        // Passing true makes ScalePageTransformer shrink side pages in width as well as height,
        // and the 20dp margin separates neighbouring cards.
        setPageTransformer(true, new ScalePageTransformer(true));
        setPageMargin(ScreenUtil.dip2px(getContext(), 20));
        setOffscreenPageLimit(Math.min(myAdapter.getCount(), 3));
    }

    class MYAdapter extends PagerAdapter {
        Context context;

        public MYAdapter(Context context) {
            this.context = context;
        }

        public void setImages(ArrayList<String> images) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataBeans.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the inflated view itself as the page key, so the key is
            // compared to the view with equals.
            return view.equals(object);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view is inflated with no parent and then added to the container by hand, as
            // PagerAdapter requires.
            View view = LayoutInflater.from(context).inflate(R.layout.view_image_group_food_big_item, null);
            setData(view, position);
            container.addView(view);
            return view;
        }

        private void setData(View view, int position) {
            // When the list is empty the page is hidden instead of being bound, so no index is
            // read from an empty list.
            if (dataBeans != null && dataBeans.size() > 0) {
                view.setVisibility(VISIBLE);
                FoodPlanData.DataBean dataBean = dataBeans.get(position);
                ImageView imageView = view.findViewById(R.id.image);
                Glide.with(context).load(dataBean.food.cover).apply(MyImageUtil.getDefaultConfig()).into(imageView);
                TextView title = view.findViewById(R.id.title);
                title.setText(dataBean.food.name);
                TextView date = view.findViewById(R.id.cardDate);
                date.setText(dataBean.meal.desc);
                // The card is bound to this position's entry. babyId becomes an empty string when
                // babyDTO is null.
                view.setOnClickListener(v -> {
                    UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_DETAIL, getContext(), null,
                            ArrayUtil.mapOf(
                                    new Pair<>("foodId", String.valueOf(dataBean.food.id)),
                                    new Pair<>("babyId", String.valueOf(babyDTO != null ? babyDTO.id : ""))));
                });
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(INVISIBLE);
            }

        }
    }

}
