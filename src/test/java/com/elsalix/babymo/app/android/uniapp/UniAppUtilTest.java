/*
 * Drives UniAppUtil.gotoPath and checks the SDK's opened instance: its app id, a redirect path
 * built from the PATH entry plus the query, and extra data carrying the login token and the
 * caller's values. It also reaches the test activity through activity_main's btn, checks the list
 * has one row per PATH, and opens a row. Finally it hides, resumes and finishes that same
 * instance.
 */
package com.elsalix.babymo.app.android.uniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.util.MyHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import io.dcloud.feature.sdk.DCUniMP;
import io.dcloud.feature.sdk.DCUniMPSDK;

/** Opening mini-program pages: gotoPath, the test page listing them all, and closing, hiding and showing again. */
@RunWith(RobolectricTestRunner.class)
public class UniAppUtilTest {
    @Test
    public void opensPagesWithPathQueryAndToken() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        // The extra map goes into extra data alongside the token. The query map is appended to the
        // page path, giving "?id=5".
        UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_DETAIL, main, Collections.singletonMap("babyId", 11),
                Collections.singletonMap("id", "5"));
        DCUniMP opened = DCUniMPSDK.getInstance().getOpenedUniMP();
        assertEquals("__UNI__E285DB3", opened.getAppid());
        assertEquals("/package/food/detail/index?id=5", opened.getRedirectPath());
        assertFalse(MyHttpUtil.token.isEmpty());
        assertEquals(MyHttpUtil.token, opened.getExtraData().getString("token"));
        assertEquals(11, opened.getExtraData().getInt("babyId"));
        // a page whose path has a query already
        UniAppUtil.gotoPath(UniAppUtil.PATH.privacyPolicy, main, null, Collections.singletonMap("from", "login"));
        assertEquals("/pages/base/treatyDetails/index?key=privacyPolicy&from=login",
                DCUniMPSDK.getInstance().getOpenedUniMP().getRedirectPath());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // activity_main's own btn (the pages in the pager hold views with that id too)
        ViewGroup root = (ViewGroup) main.findViewById(R.id.tabBar).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.btn) root.getChildAt(i).performClick();
        }
        Activity test = AppHost.startNext();
        assertTrue(test instanceof TestUniAppActivity);
        ListView list = test.findViewById(R.id.pathList);
        // There is one row per PATH constant in declaration order, so SHOP_INDEX's ordinal is its
        // row index.
        assertEquals(UniAppUtil.PATH.values().length, list.getAdapter().getCount());
        int row = UniAppUtil.PATH.SHOP_INDEX.ordinal();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        opened = DCUniMPSDK.getInstance().getOpenedUniMP();
        assertEquals(UniAppUtil.PATH.SHOP_INDEX.path, opened.getRedirectPath());
        assertEquals(MyHttpUtil.token, opened.getExtraData().getString("token"));

        // hideUni, resumeUni and finishUni all act on the instance last opened.
        UniAppUtil.hideUni();
        assertEquals(DCUniMP.State.HIDDEN, opened.getState());
        UniAppUtil.resumeUni();
        assertEquals(DCUniMP.State.SHOWN, opened.getState());
        UniAppUtil.finishUni();
        assertEquals(DCUniMP.State.CLOSED, opened.getState());
    }
}
