/*
 * Covers the recipe tab's plan page: today's card and the week list built from getFoodPlan. The
 * first test runs the whole tab for baby 11. It counts this week's planned rows, moves to next
 * week and back with the week row's buttons, and then sends an updatePlan event after the server
 * gains a meal for today. It then checks that the card reloads and that its first picture opens
 * the food detail. The second test skips MainActivity and binds the today and week adapters in a
 * bare activity. This shows that a today card opens the detail for its own baby, and that a week
 * card with no baby opens the plan page with an empty babyId.
 */
package com.elsalix.babymo.app.android.module.recipe;

import static com.elsalix.babymo.app.android.AppHost.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanData;
import com.elsalix.babymo.app.android.module.recipe.view.FoodTodayListBView;
import com.elsalix.babymo.app.android.module.recipe.view.FoodWeekListBView;
import com.elsalix.babymo.app.android.module.view.ImageBigFoodGroup;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.AppUtil;
import com.google.gson.Gson;
import com.lib.view.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** The recipe tab's plan page: today's card and the week list from getFoodPlan, week by week, and updatePlan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecipePlanTest {
    /**
     * Both dates are computed once, when the class loads. with(MONDAY) stays inside the ISO week,
     * so MONDAY is never after TODAY.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static final LocalDate MONDAY = TODAY.with(DayOfWeek.MONDAY);

    @Test
    public void todayCardAndWeekComeFromThePlanWeekByWeekAndFollowUpdatePlan() {
        MainActivity main = AppHost.startLoggedIn();
        RecipeFragment recipe = RecipeTab.open(main);
        RecyclerView list = recipe.leftView.findViewById(R.id.listRecycler);
        // Today's card is read in plan order: breakfast, snack, dinner.
        AppHost.waitFor(() -> today(list).equals(Arrays.asList("南瓜米粉糊", "苹果泥", "胡萝卜泥")));
        // the demo plan has two meals a day from 3 days ago to 3 days on: one row per planned day of this week
        int planned = 0;
        for (int d = -3; d <= 3; d++) {
            // Counts only the days in MONDAY..MONDAY+6. For example, on a Tuesday, days −3 and −2
            // fall before Monday, so planned = 5; on a Thursday, all 7 count; on a Sunday, only
            // −3..0 count, giving 4.
            if (!TODAY.plusDays(d).isBefore(MONDAY) && TODAY.plusDays(d).isBefore(MONDAY.plusDays(7))) planned++;
        }
        int days = planned;
        // Three fixed rows come before the day rows: the stage row at 0, today's card at 1 and the
        // week bar at 2.
        assertEquals(3 + days, recipe.adapters.get(0).getData().size());
        assertTrue(AppHost.texts(list).contains("早餐\n南瓜米粉糊\n加餐\n苹果泥\n晚餐\n胡萝卜泥\n"));

        // next week: planned in the mini-program
        BackendServer.addPlan(11, MONDAY.plusDays(8).toString(), 2, 7);
        // rightBtn on the week bar moves the list to next week. The plan added there falls on next
        // week's Tuesday.
        RecipeTab.row(list, 2).findViewById(R.id.rightBtn).performClick();
        AppHost.waitFor(() -> AppHost.texts(list).contains("午餐\n牛肉胡萝卜汤\n"));
        // One planned day gives three fixed rows plus one day row.
        assertEquals(4, recipe.adapters.get(0).getData().size());
        RecipeTab.row(list, 2).findViewById(R.id.leftBtn).performClick();
        // leftBtn returns to this week, and the day-row count from the first check comes back.
        AppHost.waitFor(() -> recipe.adapters.get(0).getData().size() == 3 + days);

        // the mini-program adds lunch today and tells the app
        BackendServer.addPlan(11, TODAY.toString(), 2, 5);
        // Both the baby id and the date must be given for the tab to refetch. The new meal appears
        // second on today's card.
        RecipeTab.send("updatePlan", JSONObject.parseObject("{\"babyId\":11,\"planDate\":\"" + TODAY + "\"}"));
        AppHost.waitFor(() -> today(list).equals(Arrays.asList("南瓜米粉糊", "西兰花蛋黄泥", "苹果泥", "胡萝卜泥")));
        ((ImageBigFoodGroup) RecipeTab.row(list, 1).findViewById(R.id.viewpager)).getChildAt(0).performClick();
        // The card's first picture opens the food detail, carrying the food id and the card's baby
        // id.
        assertTrue(opened(), opened().startsWith("/package/food/detail/index?"));
        assertTrue(opened(), opened().contains("foodId=1") && opened().contains("babyId=11"));
    }

    @Test
    public void todayCardBoundAfterItsPlanOpensTheDetailForItsBaby() {
        // No activity is started here, only the backend and AppUtil, so the views are bound
        // without the recipe tab.
        AppHost.startBackend();
        AppUtil.init();
        Gson gson = new Gson();
        AccountData.DataDTO.UserDTO.BabyDTO baby = gson.fromJson(BackendServer.get(BackendServer.DEMO_MOBILE,
                "/client/baby/getBabyList").getAsJsonArray("data").get(0), AccountData.DataDTO.UserDTO.BabyDTO.class);
        // The week requested is Monday to Sunday of this week, which includes today.
        FoodPlanData plan = gson.fromJson(BackendServer.get(BackendServer.DEMO_MOBILE, "/client/food/getFoodPlan?babyId=11&staPlanDate="
                + MONDAY + "&endPlanDate=" + MONDAY.plusDays(6)), FoodPlanData.class);
        FoodTodayListBView today = new FoodTodayListBView();
        today.setFoodPlanData(baby, plan);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter type chooses the today-card layout whose viewpager holds the pictures.
        BaseQuickAdapter adapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_RECIPE_TODAY_FOOD_LIST);
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setList(Collections.singletonList(today));
        ImageBigFoodGroup card = RecipeTab.row(list, 0).findViewById(R.id.viewpager);
        // The pictures are added after binding, so the wait comes before the click.
        AppHost.waitFor(() -> card.getChildCount() > 0);
        card.getChildAt(0).performClick();
        assertTrue(opened(), opened().contains("foodId=1") && opened().contains("babyId=11"));

        // a week card made before any baby is picked opens the plan page without a baby
        BaseQuickAdapter weeks = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_RECIPE_WEEK_FOOD_LIST);
        list.setAdapter(weeks);
        // Both constructor arguments are null, so the card has no baby.
        weeks.setList(Collections.singletonList(new FoodWeekListBView(null, null)));
        RecipeTab.row(list, 0).findViewById(R.id.seeAllWrite).performClick();
        // With no baby, the opened path ends with an empty babyId value.
        assertTrue(opened(), opened().endsWith("?babyId="));
    }

    private static List<String> today(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads row 1, today's card, and collects its food names in the order the group holds
        // them.
        for (FoodPlanData.DataBean bean : ((ImageBigFoodGroup) RecipeTab.row(list, 1).findViewById(R.id.viewpager)).dataBeans) names.add(bean.food.name);
        return names;
    }
}
