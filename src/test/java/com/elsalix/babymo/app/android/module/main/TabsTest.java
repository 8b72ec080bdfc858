package com.elsalix.babymo.app.android.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.GrowthFragment;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.mine.MineFragment;
import com.elsalix.babymo.app.android.module.recipe.RecipeFragment;
import com.elsalix.babymo.app.android.module.shopping.ShoppingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Each tab shows its page, is the one marked selected, and refreshes the user from the server. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Test
    public void eachTabShowsItsPageAndRefreshesTheUser() {
        MainActivity main = AppHost.startLoggedIn();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // looked up in the tab bar: the recipe page has views of its own named tab1 and tab2
        ViewGroup bar = main.findViewById(R.id.tabBar);
        Class<?>[] pages = {GrowthFragment.class, ShoppingFragment.class, RecipeFragment.class, MineFragment.class};
        for (int tab : new int[]{1, 2, 3, 0}) {
            // the server's user changes (the mini-program adds a baby) before each tap
            int babies = LoginModel.getBabyCount();
            BackendServer.addBaby(BackendServer.DEMO_MOBILE, "宝宝" + tab, "2024-03-0" + (tab + 1), 1, 1);
            bar.getChildAt(tab).performClick();
            AppHost.run(50);

            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
            assertTrue(pages[tab].isInstance(page));
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(pager.getScrollX(), page.getView().getLeft());
            for (int i = 0; i < 4; i++) assertEquals(i == tab, bar.getChildAt(i).isSelected());
            assertEquals(Integer.valueOf(tab), MainActivity.tabPosition.getValue());
            AppHost.waitFor(() -> LoginModel.getBabyCount() == babies + 1);
        }
    }
}
