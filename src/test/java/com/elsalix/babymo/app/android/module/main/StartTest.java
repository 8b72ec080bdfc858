/*
 * Drives the app's first launch from a fresh start: the backend is started, the launcher activity
 * is created, and after 2300 ms of run time the next started screen must be the login screen with
 * the policy dialog over it. Tapping agree must close the dialog and store the policy flag. The
 * main screen's pager must have four pages, and the login screen must stay open.
 */
package com.elsalix.babymo.app.android.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import androidx.viewpager.widget.ViewPager;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.view.dialog.PolicyDialog;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.lib.data.AppDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher, the policy is agreed to and the login screen is reached. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsAgreesAndReachesLogin() {
        AppHost.startBackend();
        Activity main = AppHost.launch();
        assertTrue(main instanceof MainActivity);
        // The next screen is only checked after these 2300 ms have been run, so startNext must
        // already find the login screen queued.
        AppHost.run(2300);
        Activity login = AppHost.startNext();
        assertTrue(login instanceof LoginActivity);
        AppHost.waitFor(() -> AppHost.dialog() instanceof PolicyDialog);

        Dialog policy = AppHost.dialog();
        policy.findViewById(R.id.agree).performClick();
        AppHost.run(200);

        assertFalse(policy.isShowing());
        // The stored default is false, so TRUE here can only come from the agree tap writing the
        // flag.
        assertEquals(Boolean.TRUE, AppDataDao.getValue(DAOUtil.HAS_POPUP_PRIVATE, false));
        ViewPager tabs = main.findViewById(R.id.viewpager);
        assertNotNull(tabs.getAdapter());
        // Four pages, the same count TabsTest walks through with its tab indexes 0 to 3.
        assertEquals(4, tabs.getAdapter().getCount());
        assertFalse(login.isFinishing());
    }
}
