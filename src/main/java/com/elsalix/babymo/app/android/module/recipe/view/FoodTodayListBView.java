/*
 * Adapter row for today's meal plan. It shows either a pager of planned foods with a date header
 * or, when there is nothing to show, a prompt and a button; both the button and See all open the
 * plan page. Data can arrive before or after binding: setFoodPlanData stores plan and baby and
 * pushes them into the views only once convert has looked the views up, while convert applies
 * whatever was stored. setEmpty switches between the two layouts and needs every view found by
 * convert first.
 */
package com.elsalix.babymo.app.android.module.recipe.view;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ArrayUtil;
import com.lib.util.EnvUtil;
import com.lib.util.StringUtil;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanData;
import com.elsalix.babymo.app.android.module.view.ImageBigFoodGroup;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;

public class FoodTodayListBView implements BaseQuickEntity {

    /**
     * View references stay null until the first convert; they are replaced on each rebind.
     */
    ImageBigFoodGroup viewpager;

    TextView date;

    TextView btn;

    View title;
    AccountData.DataDTO.UserDTO.BabyDTO babyDTO;
    FoodPlanData foodPlanData;
    View seeAll;


    View startFoodTitle;
    View startFoodBtn;
    View tipLayout;

    public FoodPlanData getFoodPlanData() {
        return foodPlanData;
    }

    /**
     * Before the first convert only the fields are stored, and convert applies them later. After
     * binding, the pager is refreshed and the empty state is re-evaluated at once.
     */
    public void setFoodPlanData(AccountData.DataDTO.UserDTO.BabyDTO babyDTO, FoodPlanData foodPlanData) {
        this.foodPlanData = foodPlanData;
        this.babyDTO = babyDTO;
        if (viewpager != null) {
            viewpager.setFoodPlanData(foodPlanData);
            viewpager.babyDTO = babyDTO;
            setEmpty();
        }
    }

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_RECIPE_TODAY_FOOD_LIST.ordinal();
    }

    public FoodTodayListBView() {


    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder helper) {
        viewpager = helper.findView(R.id.viewpager);
        viewpager.setFoodPlanData(foodPlanData);
        viewpager.babyDTO = babyDTO;
        // A negative margin of half the screen width makes neighbouring pages overlap. With a
        // screen width of 1080 the margin is -540.
        viewpager.setPageMargin(-EnvUtil.mScreenWidth / 2);
        date = helper.findView(R.id.date);
        // The header date comes from StringUtil at bind time, so it updates only when the row is
        // rebound.
        date.setText(StringUtil.getMonthToday());
        seeAll = helper.findView(R.id.seeAll);
        title = helper.findView(R.id.title);
        startFoodTitle = helper.findView(R.id.startFoodTitle);
        btn = helper.findView(R.id.startFood);


        // startFoodBtn refers to the same startFood view as btn, and setEmpty toggles it.
        tipLayout = helper.findView(R.id.tipLayout);
        startFoodBtn = helper.findView(R.id.startFood);

        startFoodBtn.setOnClickListener((v -> {
            UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_PLAN, adapter.getCtx(), null, ArrayUtil.mapOf(new Pair<>("babyId", String.valueOf(babyDTO.id))));
        }));

        helper.findView(R.id.seeAll).setOnClickListener(v -> {
            UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_PLAN, adapter.getCtx(), null, ArrayUtil.mapOf(new Pair<>("babyId", String.valueOf(babyDTO.id))));
        });
        // Runs last, because it reads the pager's entries and toggles views that are looked up
        // above.
        setEmpty();

    }

    private void setEmpty() {
        // Shows the empty layout when the plan is missing, its data list is null or empty, or the
        // pager's own dataBeans list is empty even though the plan had entries.
        if (foodPlanData == null || foodPlanData.data == null || foodPlanData.data.size() == 0 || viewpager.dataBeans.isEmpty()) {

            // Empty layout: prompt, button and tip are shown, and title and date are hidden. The
            // else branch is the exact inverse.
            startFoodTitle.setVisibility(View.VISIBLE);
            startFoodBtn.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            date.setVisibility(View.GONE);

        } else {
            startFoodTitle.setVisibility(View.GONE);
            startFoodBtn.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            date.setVisibility(View.VISIBLE);
        }


    }
}
