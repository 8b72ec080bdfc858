/*
 * Robolectric tests that drive the growth tab the way a user reaches it: GrowthHost.start builds
 * MainActivity, logs in as the given mobile against BackendServer, and returns the GrowthFragment
 * once the feed page on screen has its growthData. Each test then taps views in the head row, the
 * create menu or the dialogs, and checks the adapter data, the ViewPager position, the title text
 * and what AppHost.opened reports. After every test GrowthHost.close destroys the activity and
 * logs out, so each test begins with a fresh login. The private head helper reads the adapter
 * entry as a BabiesHorHeadBView, while GrowthHost.head returns the bound child view that receives
 * the clicks.
 */
package com.elsalix.babymo.app.android.module.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.view.BabiesHorHeadBView;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.dialog.AddBabyDialog;
import com.elsalix.babymo.app.android.module.view.dialog.AddFinishDialog;
import com.elsalix.babymo.app.android.module.view.dialog.LoginFinishDialog;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.dcloud.feature.sdk.DCUniMPSDK;

/** The growth tab's head row, albums, create menu and first-run guides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GrowthFragmentTest {
    /**
     * Runs after each test; without it the static activity controller in GrowthHost and the
     * logged-in account would carry over into the next test in this JVM.
     */
    @After
    public void close() {
        GrowthHost.close();
    }

    @Test
    public void headsSwitchAlbumTitleAndDateStrip() {
        // DEMO_MOBILE is the seeded account with the two babies 小满 and 小禾, which gives the four
        // heads counted below.
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        View root = g.getView();
        TextView title = root.findViewById(R.id.title);
        // two managed babies: the combined head, one head each, the add head
        assertEquals(4, g.babiesHorAdapter.getData().size());
        // The combined head's type follows the baby count: two babies give BABIES_HOR2_HEAD here,
        // and three give BABIES_HOR3_HEAD in the next test.
        assertEquals(AdapterUtil.TYPE.BABIES_HOR2_HEAD, head(g, 0).type);
        assertEquals(AdapterUtil.TYPE.BABIES_HOR_ADD_HEAD, head(g, 3).type);
        assertEquals("我的宝宝们", title.getText().toString());
        // The combined page holds 6 posts, while 小禾's page alone holds 3 below.
        assertEquals(6, GrowthHost.page(g).growthData.data.size()); // both babies' posts

        // The pager switches to page 2 for the second baby, but that page fetches its posts
        // asynchronously, so the test waits until page(g), which reads fragmentPosMap at the
        // current item and is null before the fragment exists, has growthData.
        GrowthHost.head(g, 2).findViewById(R.id.image).performClick();
        AppHost.waitFor(() -> GrowthHost.page(g) != null && GrowthHost.page(g).growthData != null);
        assertEquals(2, g.listViewPager.getCurrentItem());
        assertEquals("小禾", title.getText().toString());
        assertEquals(3, GrowthHost.page(g).growthData.data.size());
        assertEquals(View.GONE, root.findViewById(R.id.datePickLayout).getVisibility()); // 90 days old: no food yet

        GrowthHost.head(g, 1).findViewById(R.id.image).performClick();
        AppHost.run(300);
        assertEquals(1, g.listViewPager.getCurrentItem());
        assertEquals("小满", title.getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.datePickLayout).getVisibility());

        // The combined head takes its tap on imageBG rather than image, and selecting it marks
        // both baby heads, positions 1 and 2, as selected.
        GrowthHost.head(g, 0).findViewById(R.id.imageBG).performClick();
        AppHost.run(300);
        assertEquals(0, g.listViewPager.getCurrentItem());
        assertEquals("我的宝宝们", title.getText().toString());
        assertTrue(head(g, 1).isSelect && head(g, 2).isSelect);

        // a VIP account adds a baby in the mini-program
        GrowthHost.head(g, 3).findViewById(R.id.image).performClick();
        // opened reports the mini-program path the add head launched.
        assertEquals(UniAppUtil.PATH.ADD_BABY.path, AppHost.opened());
    }

    @Test
    public void albumFollowsTheSelectedHeadAfterTheBabyListChanges() {
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        GrowthHost.head(g, 2).findViewById(R.id.image).performClick();
        AppHost.run(300);
        // The baby is added only on the server; the app's head row does not change until a head
        // tap refreshes it.
        BackendServer.addBaby(BackendServer.DEMO_MOBILE, "小米", "2024-01-01", 1, 1);
        // any head tap refreshes the user and the baby list
        GrowthHost.head(g, 2).findViewById(R.id.image).performClick();
        // Five heads are expected: the combined head, three babies and the add head.
        AppHost.waitFor(() -> g.babiesHorAdapter.getData().size() == 5);
        AppHost.waitFor(() -> GrowthHost.page(g) != null && GrowthHost.page(g).growthData != null);

        // After the refresh the selection stays on 小禾 at position 2, and her page keeps babyIds
        // "12", the same baby id the bar test queries.
        assertEquals(AdapterUtil.TYPE.BABIES_HOR3_HEAD, head(g, 0).type);
        assertTrue(head(g, 2).isSelect);
        assertEquals("小禾", ((TextView) g.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(2, g.listViewPager.getCurrentItem());
        assertEquals("12", GrowthHost.page(g).growthPostData.babyIds);
    }

    @Test
    public void createMenuOpensCreatePost() {
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        // flowAddBtn opens the create menu and stays selected while it is open; choosing an entry
        // closes it again.
        View add = g.getView().findViewById(R.id.flowAddBtn);
        add.performClick();
        assertTrue(add.isSelected());
        g.getView().findViewById(R.id.flowWriteBtn).performClick();
        assertFalse(add.isSelected());
        assertEquals(UniAppUtil.PATH.CREATE_POST.path, AppHost.opened());

        // The photo entry opens the same create path with "?type=photo" appended.
        add.performClick();
        g.getView().findViewById(R.id.flowPicBtn).performClick();
        assertEquals(UniAppUtil.PATH.CREATE_POST.path + "?type=photo", AppHost.opened());
    }

    @Test
    public void newAccountIsWelcomedAndGuidedThroughItsFirstBaby() {
        // A mobile with no seeded data, so the account starts with no baby.
        String mobile = "13900139000";
        GrowthFragment g = GrowthHost.start(mobile);
        MainActivity main = (MainActivity) g.getActivity();
        // A first login shows LoginFinishDialog; its ok button leads to the add-baby guide text
        // checked below.
        AppHost.waitFor(() -> AppHost.dialog() instanceof LoginFinishDialog);
        AppHost.dialog().findViewById(R.id.ok).performClick();
        AppHost.run(300);
        assertTrue(AppHost.texts(main.findViewById(R.id.fragmentLayout)).contains("点击这里，添加你的宝宝"));

        // no VIP: the add head explains why
        GrowthHost.head(g, 0).findViewById(R.id.image).performClick();
        assertTrue(AppHost.dialog() instanceof AddBabyDialog);
        AppHost.dialog().dismiss();

        // The baby is created on the server, and the createBaby event carries its id, as the
        // mini-program would send it; the app answers with AddFinishDialog and the second guide.
        int id = BackendServer.addBaby(mobile, "豆豆", "2024-06-01", 1, 1);
        JSONObject baby = new JSONObject();
        baby.put("id", id);
        DCUniMPSDK.getInstance().sendEventToApp("createBaby", baby);
        AppHost.waitFor(() -> AppHost.dialog() instanceof AddFinishDialog);
        AppHost.dialog().findViewById(R.id.ok).performClick();
        AppHost.run(300);
        assertTrue(AppHost.texts(main.findViewById(R.id.fragmentLayout)).contains("点击+号，记录宝宝的成长"));
        // Waits until the app has cleared showExampleA in the account's sets on the server.
        AppHost.waitFor(() -> !BackendServer.get(mobile, "/client/user/getUserInfo").getAsJsonObject("data")
                .getAsJsonObject("sets").get("showExampleA").getAsBoolean());
        // the new baby's head beside the add head, and a diary can be written for her
        AppHost.waitFor(() -> g.babiesHorAdapter.getData().size() == 2);
        // With one baby the row is just her head and the add head, so there is no combined head
        // and she sits at position 0.
        assertEquals(id, head(g, 0).babyDTO.id);
        g.getView().findViewById(R.id.flowWriteBtn).performClick();
        assertEquals(UniAppUtil.PATH.CREATE_POST.path, AppHost.opened());
    }

    @Test
    public void blankAlbumAndLoggedOutPromptShow() {
        GrowthFragment g = GrowthHost.start("13700137000"); // a new account: no baby yet
        View root = g.getView();
        AppHost.run(500);
        GrowthSubFragment page = GrowthHost.page(g);
        // An account with no baby gets a single row, the default blank row, rather than posts.
        assertEquals(1, GrowthHost.rows(page).size());
        assertEquals(AdapterUtil.TYPE.BABY_GROWTH_LIST_DEFAULT, GrowthHost.type(page, 0));
        assertTrue(AppHost.texts(page.getView()).contains("还没有成长记录"));
        // The blank row's button needs a baby, so it only shows a toast asking to add one first.
        GrowthHost.row(page, AdapterUtil.TYPE.BABY_GROWTH_LIST_DEFAULT).findViewById(R.id.btn).performClick();
        AppHost.run(100);
        assertTrue(AppHost.texts(ShadowToast.getLatestToast().getView()).contains("请先添加宝宝"));
        assertEquals("宝宝日记", ((TextView) root.findViewById(R.id.title)).getText().toString());
        // loginLayout stays hidden while the account is logged in.
        assertEquals(View.GONE, root.findViewById(R.id.loginLayout).getVisibility());

        DCUniMPSDK.getInstance().sendEventToApp("userLogout", new JSONObject()); // logged out in the mini-program
        AppHost.run(300);
        View login = root.findViewById(R.id.loginLayout);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(AppHost.texts(login).contains("登录"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        login.findViewById(R.id.btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the adapter entry rather than the bound view, to reach its type, isSelect and babyDTO.
     */
    private static BabiesHorHeadBView head(GrowthFragment g, int i) {
        return (BabiesHorHeadBView) g.babiesHorAdapter.getData().get(i);
    }
}
