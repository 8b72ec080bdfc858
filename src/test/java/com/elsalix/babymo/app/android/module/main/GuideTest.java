/*
 * Steps through each GuideFragment type over a logged-in MainActivity and records, tap by tap, the
 * first line of each tip and, where there is one, the top margin of its placed view. walk starts
 * GuideActivity with the type and any extra values, then taps the guide's root until the fragment
 * is no longer added. After each walk, the test checks the AppDataDao flag that type sets. A
 * second test recreates GuideActivity and checks that the guide is rebuilt from its intent.
 */
package com.elsalix.babymo.app.android.module.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.lib.data.AppDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The five guides over MainActivity: the tips each shows, tap by tap, and the flag each stores at its end. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Test
    public void eachGuideAdvancesToItsEndAndStoresItsFlag() {
        MainActivity main = AppHost.startLoggedIn();
        // The guide container stays hidden until a guide is started.
        assertEquals(View.GONE, main.findViewById(R.id.fragmentLayout).getVisibility());

        // The extra value 300 comes back as the top margin of the group tip's friend view, written
        // after the @.
        assertEquals(Arrays.asList(tip(main, R.string.tips_growth4) + "@300"), walk(main, GuideFragment.TYPE.CREATE_GROUP, 300));
        assertEquals(Boolean.FALSE, AppDataDao.getValue(DAOUtil.FIRST_TIME_TIP_CREATE_GROUP, true));
        // Only the group guide's flag changes; the baby guide's flag still reads true.
        assertEquals(Boolean.TRUE, AppDataDao.getValue(DAOUtil.FIRST_TIME_TIP_CREATE_BABY, true));

        assertEquals(Arrays.asList(tip(main, R.string.tips_growth0)), walk(main, GuideFragment.TYPE.CREATE_BABY));
        assertEquals(Boolean.FALSE, AppDataDao.getValue(DAOUtil.FIRST_TIME_TIP_CREATE_BABY, true));

        assertEquals(Arrays.asList(tip(main, R.string.tips_growth1), tip(main, R.string.tips_growth2), tip(main, R.string.tips_growth5)),
                walk(main, GuideFragment.TYPE.CREATE_POST));
        assertEquals(Boolean.FALSE, AppDataDao.getValue(DAOUtil.FIRST_TIME_TIP_CREATE_POST, true));

        // With two values, 200 places the first tip and 400 the third; the other tips have no
        // image view, so they carry no margin suffix.
        assertEquals(Arrays.asList(tip(main, R.string.tips_growth7) + "@200", tip(main, R.string.tips_growth8),
                        tip(main, R.string.tips_growth9) + "@400", tip(main, R.string.tips_growth10), tip(main, R.string.tips_growth11)),
                walk(main, GuideFragment.TYPE.CREATE_PLAN, 200, 400));
        assertEquals(Boolean.FALSE, AppDataDao.getValue(DAOUtil.FIRST_TIME_TIP_CREATE_PLAN, true));

        assertEquals(Arrays.asList(tip(main, R.string.tips_growth3)), walk(main, GuideFragment.TYPE.CREATE_FOOD));
        // After the fifth guide, MainModel.finishTips holds true.
        assertEquals(Boolean.TRUE, MainModel.finishTips.getValue());
    }

    /** A turn of the screen while a guide shows: the fragment manager makes the guide again, from its arguments. */
    @Test
    public void aGuideOutlivesItsActivityBeingRecreated() {
        // The type travels as the intent extra named type, which the rebuilt activity reads again.
        Intent intent = new Intent().putExtra("type", GuideFragment.TYPE.CREATE_POST);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        // recreate destroys and rebuilds the activity, as a configuration change would.
        controller.recreate();
        AppHost.run(50);
        Fragment guide = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
        // The rebuilt guide still shows the first CREATE_POST tip.
        assertEquals(controller.get().getString(R.string.tips_growth1),
                AppHost.texts(((ViewGroup) guide.getView()).getChildAt(0)).split("\n")[0]);
    }

    private static String tip(MainActivity main, int text) {
        return main.getString(text);
    }

    /** Shows the guide and taps it until it is gone; each tip's text, with the top margin where it is placed. */
    private static List<String> walk(MainActivity main, GuideFragment.TYPE type, Object... objects) {
        // The objects reach GuideActivity unchanged; what they do for each type shows in the
        // margins asserted above.
        GuideActivity.startActivity(main, type, objects);
        AppHost.run(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragmentLayout).getVisibility());
        Fragment guide = main.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
        List<String> seen = new ArrayList<>();
        // Each tap moves on by one tip, and the loop ends only once the fragment is no longer
        // added.
        while (guide.isAdded()) {
            View tip = ((ViewGroup) guide.getView()).getChildAt(0);
            // The group guide places its friend view, and every other type places its image view.
            View placed = tip.findViewById(type == GuideFragment.TYPE.CREATE_GROUP ? R.id.friend : R.id.image);
            // Only the tip text's first line is kept, so tips with several lines are compared by
            // their opening line.
            seen.add(AppHost.texts(tip).split("\n")[0]
                    + (placed == null ? "" : "@" + ((ViewGroup.MarginLayoutParams) placed.getLayoutParams()).topMargin));
            guide.getView().performClick();
            // The 50 ms lets the next tip, or the removal, take effect before the loop checks
            // again.
            AppHost.run(50);
        }
        return seen;
    }
}
