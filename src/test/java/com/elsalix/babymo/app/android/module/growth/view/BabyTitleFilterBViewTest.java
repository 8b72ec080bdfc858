/*
 * Drives the growth tab's label filter through Robolectric against a local BackendServer: each
 * test starts the tab through GrowthHost, opens GrowthFilterDialog with the sort button, taps
 * labels and then waits for the shown page's growthData to hold the expected posts. The helpers
 * keep no state of their own. labels and choose both read the dialog that openFilter returns, so
 * openFilter has to run first. After each test, close ends the GrowthHost session.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.GrowthFragment;
import com.elsalix.babymo.app.android.module.growth.GrowthHost;
import com.elsalix.babymo.app.android.module.growth.GrowthSubFragment;
import com.elsalix.babymo.app.android.module.growth.data.GrowthData;
import com.elsalix.babymo.app.android.module.view.FilterHorGroup;
import com.elsalix.babymo.app.android.module.view.dialog.GrowthFilterDialog;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The label filter: GrowthFilterDialog with the page's labels, the filtered feed, the chips. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BabyTitleFilterBViewTest {
    /**
     * JUnit runs this after every test, including one whose assertion failed, so a failing test
     * still closes the host.
     */
    @After
    public void close() {
        GrowthHost.close();
    }

    @Test
    public void chosenLabelsFilterTheFeedAndRemovingAChipDropsIt() {
        // Starts the growth tab for the demo account; the first dialog lists the four labels held
        // for the page shown at start.
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        // right after the tab opens, the sort button works on the page shown
        Dialog dialog = openFilter(g);
        assertEquals(Arrays.asList("第一次", "吃饭", "出去玩", "睡觉"), labels(dialog));
        // No label was tapped, and the dialog is dismissed directly instead of through the cancel
        // button that choose uses.
        dialog.dismiss();

        // Adds a post for the demo account before the switch; the wait below expects the other
        // page to hold five posts, and its dialog lists a label the first page did not have.
        BackendServer.addPost(BackendServer.DEMO_MOBILE, Arrays.asList(11), Arrays.asList(1, 21), "第一次洗澡", "", "happy");
        GrowthHost.head(g, 1).findViewById(R.id.image).performClick(); // 小满
        // growthData starts out null, so it is checked before its labels and posts; five is the
        // post count expected on this page.
        AppHost.waitFor(() -> GrowthHost.page(g).growthData != null && GrowthHost.page(g).growthData.labelData != null
                && GrowthHost.page(g).growthData.data.size() == 5);
        // Captured once so that the later waits keep reading this same page.
        GrowthSubFragment page = GrowthHost.page(g);
        dialog = openFilter(g);
        assertEquals(Arrays.asList("第一次", "吃饭", "出去玩", "洗澡"), labels(dialog));
        // Two labels select posts that carry either one: with both chosen, the post that carries
        // only the first label is still listed, and it drops out once that chip is removed below.
        choose(dialog, "第一次", "洗澡");
        AppHost.waitFor(() -> titles(page).equals(Arrays.asList("第一次洗澡", "第一次用勺子")));
        FilterHorGroup chips = g.getView().findViewById(R.id.horGroup);
        // Each chip's text ends with a newline, so two chips give two lines, in the order they
        // were chosen in the dialog.
        assertEquals("第一次\n洗澡\n", AppHost.texts(chips));

        chips.linearLayout.getChildAt(0).performClick(); // drop 第一次: 洗澡 alone is left
        AppHost.waitFor(() -> titles(page).equals(Arrays.asList("第一次洗澡")));
        assertEquals("洗澡\n", AppHost.texts(chips));

        // Removing the last chip clears the filter, and the page returns to all five posts.
        chips.linearLayout.getChildAt(0).performClick();
        AppHost.waitFor(() -> titles(page).size() == 5);
    }

    @Test
    public void photoLinksCarryTheLabelsAndAFilterMatchingNothingEmptiesThePage() {
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        GrowthSubFragment all = GrowthHost.page(g);
        // The filter button switches the list first, so that row 0 becomes the big-picture type
        // before any label is chosen.
        g.getView().findViewById(R.id.filter).performClick();
        AppHost.waitFor(() -> GrowthHost.type(all, 0) == AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_PIC);
        // The dialog builds its grid from labelData, so it is opened only once labelData is
        // loaded.
        AppHost.waitFor(() -> all.growthData.labelData != null);
        choose(openFilter(g), "出去玩");
        // More than two rows are waited for so that the mini-picture and big-picture rows clicked
        // below exist.
        AppHost.waitFor(() -> titles(all).equals(Arrays.asList("公园散步")) && GrowthHost.rows(all).size() > 2);
        AppHost.run(300);

        // Opening a photo from a filtered list carries the chosen label in the labelIds query of
        // the detail path.
        GrowthHost.row(all, AdapterUtil.TYPE.BABY_GROWTH_LIST_MINI_PIC).performClick();
        assertTrue(AppHost.opened(), AppHost.opened().startsWith(UniAppUtil.PATH.DETAIL_PHOTO_POST.path + "?"));
        assertTrue(AppHost.opened(), AppHost.opened().contains("labelIds=3"));
        // The big-picture row's pager opens the same path with isMemoirs=true, and it keeps the
        // same label filter.
        ViewGroup memoirs = GrowthHost.row(all, AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_PIC).findViewById(R.id.viewpager);
        memoirs.getChildAt(0).performClick();
        assertTrue(AppHost.opened(), AppHost.opened().contains("isMemoirs=true"));
        assertTrue(AppHost.opened(), AppHost.opened().contains("labelIds=3"));

        AppHost.waitFor(() -> all.growthData.labelData != null);
        choose(openFilter(g), "睡觉"); // its only post has no photo
        // An empty result still leaves one row, the default big-picture row, which shows the
        // no-photo text.
        AppHost.waitFor(() -> all.growthData.data.isEmpty());
        AppHost.run(300);
        assertEquals(1, GrowthHost.rows(all).size());
        assertEquals(AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_DEFAULT, GrowthHost.type(all, 0));
        assertTrue(AppHost.texts(all.getView()).contains("还没有照片"));
    }

    /**
     * Taps sort, waits 200 ms, and checks that the topmost dialog is the filter dialog before
     * returning it; AppHost.dialog is read twice, so no other dialog may open in between.
     */
    private static Dialog openFilter(GrowthFragment g) {
        g.getView().findViewById(R.id.sort).performClick();
        AppHost.run(200);
        assertTrue(AppHost.dialog() instanceof GrowthFilterDialog);
        return AppHost.dialog();
    }

    /**
     * Returns the titles in child order, which is the order the dialog shows them in.
     */
    private static List<String> labels(Dialog dialog) {
        // getChildCount covers only the rows the grid has attached as views; the class's h2000dp
        // qualifier gives the grid a tall screen to lay them out on.
        RecyclerView grid = dialog.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    /** Taps these labels and closes the dialog with its button. */
    private static void choose(Dialog dialog, String... names) {
        RecyclerView grid = dialog.findViewById(R.id.recycler_view);
        // Each row is tapped at most once, however often its name repeats in names; names with no
        // matching row are ignored.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View title = grid.getChildAt(i).findViewById(R.id.title);
            if (Arrays.asList(names).contains(((TextView) title).getText().toString())) title.performClick();
        }
        // Closing with the cancel button is what makes the taps take effect on the feed; the 200
        // ms lets that start.
        dialog.findViewById(R.id.cancel).performClick();
        AppHost.run(200);
    }

    /**
     * Lists the page's post titles in feed order; a page with no data yet gives an empty list, so
     * waits can poll it before the first load.
     */
    private static List<String> titles(GrowthSubFragment page) {
        List<String> titles = new ArrayList<>();
        if (page.growthData != null && page.growthData.data != null) {
            for (GrowthData.DataDTO post : page.growthData.data) titles.add(post.title);
        }
        return titles;
    }
}
