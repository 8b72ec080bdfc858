/*
 * Robolectric test of the food-plan strip (datePickLayout) in the growth header. It seeds a plan
 * for next week's Monday with BackendServer.addPlan, selects 小满 (babyId=11 in the opened URLs),
 * and checks the week title, the food rows and the meal marked as due now. It then moves a week
 * forward and back with the arrow buttons and taps day cells in the week pager. Links such as
 * seeAll and addFood are checked through AppHost.opened against the FOOD_PLAN path with babyId and
 * day. The helpers build the expected week title, let the pager's scroll finish to find the page
 * on screen, and read texts.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.GrowthFragment;
import com.elsalix.babymo.app.android.module.growth.GrowthHost;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.lib.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;

import backend.BackendServer;

/** The food-plan strip in the growth header: the selected baby's plan of the day, week by week. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BabiesDatePickBViewTest {
    @After
    public void close() {
        GrowthHost.close();
    }

    @Test
    public void stripShowsTheDaysPlanAndMovesByWeek() {
        // with(MONDAY) gives this week's Monday, and next is the following Monday, the day the
        // seeded plan is for.
        LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY), next = monday.plusWeeks(1);
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        BackendServer.addPlan(11, next.toString(), 2, 4);
        GrowthHost.head(g, 1).findViewById(R.id.image).performClick(); // 小满, 200 days old
        View strip = g.getView().findViewById(R.id.datePickLayout);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // tip1 shows the same text DateUtil.getDayState returns.
        assertEquals(DateUtil.getDayState(), text(strip, R.id.tip1));
        assertEquals(week(monday), text(strip, R.id.dateTitle));
        // The food rows are filled asynchronously, so the test waits for the third row before
        // reading the texts.
        AppHost.waitFor(() -> strip.findViewById(R.id.food3).getVisibility() == View.VISIBLE);
        assertEquals("早餐  南瓜米粉糊", text(strip, R.id.food1));
        assertEquals("加餐  苹果泥", text(strip, R.id.food2));
        assertEquals("晚餐  胡萝卜泥", text(strip, R.id.food3));
        assertEquals(View.GONE, strip.findViewById(R.id.food4).getVisibility());
        assertEquals(View.GONE, strip.findViewById(R.id.addFood).getVisibility());
        // now looks like "08:15:30.123". The start is compared with the whole string
        // ("08:15:30.123" >= "07:00"), and the end with its first five characters, so the whole
        // end minute still counts: 09:00:45 gives "09:00" <= "09:00", which is due. Only the due
        // meal gets the round5_ffd6f4 background, and the assertion message is the meal's start
        // time.
        String now = LocalTime.now().toString();
        String[][] meals = {{"07:00", "09:00"}, {"15:00", "16:00"}, {"17:30", "19:00"}};
        int[] foods = {R.id.food1, R.id.food2, R.id.food3};
        for (int i = 0; i < 3; i++) { // the meal due now is marked
            boolean due = now.compareTo(meals[i][0]) >= 0 && now.substring(0, 5).compareTo(meals[i][1]) <= 0;
            int background = shadowOf(strip.findViewById(foods[i]).getBackground()).getCreatedFromResId();
            assertEquals(meals[i][0], due, background == R.drawable.round5_ffd6f4);
        }
        // seeAll opens today's plan page.
        strip.findViewById(R.id.seeAll).performClick();
        assertPlanPage(today);

        strip.findViewById(R.id.rightBtn).performClick();
        assertEquals(week(next), text(strip, R.id.dateTitle));
        // shown waits for the pager's scroll to finish; d1 is that week's Monday, the day the
        // seeded plan is on.
        ViewGroup days = shown(strip.findViewById(R.id.datePager));
        days.findViewById(R.id.d1).performClick();
        AppHost.waitFor(() -> strip.findViewById(R.id.food1).getVisibility() == View.VISIBLE);
        assertEquals("午餐  红薯小米粥", text(strip, R.id.food1));
        assertTrue(days.findViewById(R.id.d1).isSelected());

        // d2 is the Tuesday, as addFood then opening next.plusDays(1) shows.
        days.findViewById(R.id.d2).performClick(); // nothing planned: add food
        assertEquals(View.GONE, strip.findViewById(R.id.food1).getVisibility());
        strip.findViewById(R.id.addFood).performClick();
        assertPlanPage(next.plusDays(1));

        // leftBtn returns to this week's title.
        strip.findViewById(R.id.leftBtn).performClick();
        assertEquals(week(monday), text(strip, R.id.dateTitle));

        // a baby with no stage set yet: no strip
        BackendServer.addBaby(BackendServer.DEMO_MOBILE, "小雨", today.toString(), 1, 0);
        // Counts the heads before the new baby, then refreshes the baby list and waits until
        // exactly one head more is bound.
        int heads = g.getView().<ViewGroup>findViewById(R.id.babiesHorRecycler).getChildCount();
        LoginModel.getBabyList();
        AppHost.waitFor(() -> g.getView().<ViewGroup>findViewById(R.id.babiesHorRecycler).getChildCount() == heads + 1);
        AppHost.run(300);
        GrowthHost.head(g, heads - 1).findViewById(R.id.image).performClick(); // 小雨, before the add head
        assertEquals(View.GONE, strip.getVisibility());
    }

    private static void assertPlanPage(LocalDate day) {
        String opened = AppHost.opened();
        assertTrue(opened, opened.startsWith(UniAppUtil.PATH.FOOD_PLAN.path + "?"));
        assertTrue(opened, opened.contains("babyId=11") && opened.contains("day=" + day));
    }

    /** The week page on screen, once the pager's scroll has run its frames. */
    private static ViewGroup shown(ViewGroup pager) {
        // computeScroll is called by hand after each 20 ms step, so the pager's scroll advances
        // over 30 steps, 600 ms in all; the page whose left edge equals the pager's scrollX is the
        // one on screen.
        for (int i = 0; i < 30; i++) {
            AppHost.run(20);
            pager.computeScroll();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ViewGroup) pager.getChildAt(i);
        }
        throw new AssertionError("no page on screen");
    }

    private static String week(LocalDate monday) {
        // Monday March 31 gives "3月31日 - 4月6日", with the Sunday six days later.
        LocalDate sunday = monday.plusDays(6);
        return monday.getMonthValue() + "月" + monday.getDayOfMonth() + "日 - " + sunday.getMonthValue() + "月" + sunday.getDayOfMonth() + "日";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
