package com.elsalix.babymo.app.android.module.growth;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.lib.data.AppDataDao;
import com.lib.view.BaseQuickEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The growth tab for these tests: reached as a user reaches it, and its rows. */
public final class GrowthHost {
    private static ActivityController<MainActivity> main;

    private GrowthHost() {
    }

    /** The app started and logged in as mobile while the login screen covered it, back on the growth tab. */
    public static GrowthFragment start(String mobile) {
        AppHost.startBackend();
        AppDataDao.insertValue(DAOUtil.HAS_POPUP_PRIVATE, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.run(2300); // tabs built; the splash's login check sends the user to the login screen
        main.pause().stop();
        AppHost.login(mobile);
        main.restart().resume();
        GrowthFragment growth = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof GrowthFragment) growth = (GrowthFragment) f;
        }
        GrowthFragment g = growth;
        AppHost.waitFor(() -> page(g) != null && page(g).growthData != null);
        AppHost.run(300);
        return g;
    }

    /** Closes the app started last and logs out, so that the next start in this JVM begins afresh. */
    public static void close() {
        if (main != null) main.pause().stop().destroy();
        main = null;
        AppHost.logout();
    }

    /** The head at position i of the head row. */
    public static View head(GrowthFragment g, int i) {
        return g.babiesHorRecycler.getChildAt(i);
    }

    /** The page of the feed on screen. */
    public static GrowthSubFragment page(GrowthFragment g) {
        return g.listPagerAdapter.fragmentPosMap.get(g.listViewPager.getCurrentItem());
    }

    /** The rows of a feed page. */
    public static List<BaseQuickEntity> rows(GrowthSubFragment page) {
        return page.listAdapter.getData();
    }

    public static AdapterUtil.TYPE type(GrowthSubFragment page, int i) {
        return AdapterUtil.TYPE.values()[rows(page).get(i).getItemType()];
    }

    /** The bound feed row whose title is title, or null. */
    public static View row(GrowthSubFragment page, String title) {
        RecyclerView list = page.listRecycler;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.cardTitle);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The first bound feed row of this type, or null. */
    public static View row(GrowthSubFragment page, AdapterUtil.TYPE type) {
        RecyclerView list = page.listRecycler;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type(page, list.getChildAdapterPosition(list.getChildAt(i))) == type) return list.getChildAt(i);
        }
        return null;
    }
}
