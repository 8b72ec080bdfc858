/*
 * Tests the Mine tab for the demo account. It checks the post count against the server, the hidden
 * cart count, the user's name, mobile and VIP text, and that the login view is hidden. Each of
 * twelve entries must open its mini-program page with the current token. After logout the login
 * view shows and the counts hide; signing in again from the login screen must bring the post count
 * back. openMineTab is also used by MineExportTest to reach the tab.
 */
package com.elsalix.babymo.app.android.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.MyHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import io.dcloud.feature.sdk.DCUniMP;
import io.dcloud.feature.sdk.DCUniMPSDK;

/** The Mine tab: user, VIP state, counts and the entries to the mini-program pages; logged out, the login view. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** The logged-in app on its Mine tab; returns the tab's view. */
    static View openMineTab(MainActivity main) {
        // The fourth tab bar item is R.id.tab4. The MineFragment instance is then found among the
        // attached fragments, not taken from the pager adapter.
        main.findViewById(R.id.tab4).performClick();
        AppHost.run(100);
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.getView();
        }
        throw new AssertionError("no Mine tab");
    }

    @Test
    public void showsUserCountsAndOpensPages() {
        MainActivity main = AppHost.startLoggedIn();
        View mine = openMineTab(main);
        AppHost.waitFor(() -> MineModel.makerNumDataMutableLiveData.getValue() != null);
        AppHost.run(100);

        // The expected count is read from the server's own reply and must be above 0, so a blank
        // or zero view cannot pass by chance.
        int postMsgNum = BackendServer.get(BackendServer.DEMO_MOBILE, "/client/user/getMakerNum")
                .getAsJsonObject("data").get("postMsgNum").getAsInt();
        assertTrue(postMsgNum > 0);
        TextView myPostNum = mine.findViewById(R.id.myPostNum);
        assertEquals(String.valueOf(postMsgNum), myPostNum.getText().toString());
        assertEquals(View.VISIBLE, myPostNum.getVisibility());
        // The cart count is 0 on the server, and a 0 count is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.cartNum).getVisibility()); // 0 on the server
        String texts = AppHost.texts(mine);
        // The tab's texts must begin with the user's name, the mobile and the VIP label, in that
        // order.
        assertTrue(texts, texts.startsWith("小满妈妈\n" + BackendServer.DEMO_MOBILE + "\nVIP会员\n") && texts.contains("\n我的会员\n"));
        assertEquals(View.GONE, mine.findViewById(R.id.loginLayout).getVisibility());

        // ids and pages are matched by index, twelve each, so the entry at ids[i] must open
        // pages[i]; the last pairs vipEntry with MY_SUBSCRIPTION.
        int[] ids = {R.id.userLayout, R.id.notPaid, R.id.myPost, R.id.myNotice, R.id.cart, R.id.myCollect,
                R.id.babyFile, R.id.myInvite, R.id.addrManager, R.id.productCoupon, R.id.mySetting, R.id.vipEntry};
        UniAppUtil.PATH[] pages = {UniAppUtil.PATH.MY_INFO, UniAppUtil.PATH.MY_ORDER, UniAppUtil.PATH.MY_POST,
                UniAppUtil.PATH.MY_NOTICE, UniAppUtil.PATH.CART, UniAppUtil.PATH.MY_COLLECT, UniAppUtil.PATH.BABY_FILE,
                UniAppUtil.PATH.MY_INVITE, UniAppUtil.PATH.ADDR_MANAGER, UniAppUtil.PATH.PRODUCT_COUPON,
                UniAppUtil.PATH.MY_SETTING, UniAppUtil.PATH.MY_SUBSCRIPTION};
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            DCUniMP opened = DCUniMPSDK.getInstance().getOpenedUniMP();
            assertEquals(pages[i].path, opened.getRedirectPath());
            // The page receives the login token as extra data.
            assertEquals(MyHttpUtil.token, opened.getExtraData().optString("token"));
        }
        // A non-empty token keeps the equality above from passing with two empty strings.
        assertFalse(MyHttpUtil.token.isEmpty());

        LoginModel.logout(main);
        AppHost.run(100);
        View login = mine.findViewById(R.id.loginLayout);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.INVISIBLE, myPostNum.getVisibility());
        // Old started intents are cleared so startNext returns the activity started by the login
        // button.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login.findViewById(R.id.btn).performClick();
        assertTrue(AppHost.startNext() instanceof LoginActivity);
        // signed in again there, the counts come back
        AppHost.login(BackendServer.DEMO_MOBILE);
        // The count only shows again after the login's reply is loaded, so the test waits instead
        // of checking right away.
        AppHost.waitFor(() -> myPostNum.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(postMsgNum), myPostNum.getText().toString());
    }
}
