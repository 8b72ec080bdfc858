/*
 * Runs a first start from the launcher intent on a local backend: the splash, the policy dialog
 * over the login screen, its links and the refusal path. It then checks what agreeing stores and
 * sets up, and finally a second launch. The AppDataDao values checked along the way (privacy flag,
 * open count, first open time, mini-program version) tie the two starts together, so the steps
 * must stay in this order. sentHeaders is public, and the login tests use it to read the headers
 * the app's HTTP client adds.
 */
package com.elsalix.babymo.app.android.module.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.view.dialog.PolicyConfirmDialog;
import com.elsalix.babymo.app.android.module.view.dialog.PolicyDialog;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.elsalix.babymo.app.android.util.MyHttpUtil;
import com.elsalix.babymo.app.android.util.WXUtil;
import com.lib.data.AppDataDao;
import com.lib.util.http.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;
import okhttp3.Headers;
import okhttp3.Request;

/** The first run past StartTest's path: the policy's links, refusing it, what agreeing sets up, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void policyLinksRefusalSetupAndLaterStart() throws IOException {
        AppHost.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        // Built from the launch intent, as the launcher would start it; setup takes the activity
        // through create to resume.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        MainActivity main = first.get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof SplashFragment);
        // Advances 2.3 s, past the splash, after which the login screen is the next started
        // activity.
        AppHost.run(2300);
        Activity login = AppHost.startNext();
        // Consent has not been stored yet, so the policy dialog appears over the login screen.
        AppHost.waitFor(() -> AppHost.dialog() instanceof PolicyDialog);
        Dialog policy = AppHost.dialog();

        // the links open the agreement, privacy and child-privacy pages in the mini-program
        TextView desc = policy.findViewById(R.id.desc);
        // Five spans are expected, in text order; the child-privacy page and the privacy page are
        // each linked twice.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        String[] pages = new String[links.length];
        // Each click replaces the redirect path of the opened mini-program, so the path is read
        // right after each click.
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(desc);
            pages[i] = DCUniMPSDK.getInstance().getOpenedUniMP().getRedirectPath();
        }
        assertArrayEquals(new String[]{UniAppUtil.PATH.userAgreement.path, UniAppUtil.PATH.privacyPolicy.path,
                UniAppUtil.PATH.Childprivacy.path, UniAppUtil.PATH.Childprivacy.path, UniAppUtil.PATH.privacyPolicy.path}, pages);

        // refusing stacks the confirmation; going back to the policy leaves it showing, nothing stored
        policy.findViewById(R.id.cancel).performClick();
        // The confirmation stacks over the policy; its agree button here returns to the policy and
        // does not accept it, so the flag stays false.
        Dialog confirm = AppHost.dialog();
        assertTrue(confirm instanceof PolicyConfirmDialog);
        assertTrue(policy.isShowing());
        confirm.findViewById(R.id.agree).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(policy.isShowing());
        assertEquals(Boolean.FALSE, AppDataDao.getValue(DAOUtil.HAS_POPUP_PRIVATE, false));

        // Only agreeing on the policy records the first run: an open count of 1, a first open
        // time, and a created WXUtil.iwxapi.
        policy.findViewById(R.id.agree).performClick();
        AppHost.run(300);
        assertEquals(Integer.valueOf(1), AppDataDao.getValue(DAOUtil.OPEN_COUNT, 0));
        long firstOpen = AppDataDao.getValue(DAOUtil.FIRST_OPEN_TIME, 0L);
        assertTrue(firstOpen > 0);
        assertNotNull(WXUtil.iwxapi);
        // the mini-program package is released once, and its events now reach the app
        assertEquals(Integer.valueOf(171), AppDataDao.getValue(DAOUtil.UNI_VERSION, 0));
        // The event name reaching UniAppUtil.eventLiveData shows that the app's listener is
        // registered.
        DCUniMPSDK.getInstance().sendEventToApp("updateUser", new JSONObject());
        assertEquals("updateUser", UniAppUtil.eventLiveData.getValue());
        // the app's HTTP client names the platform; no token before login
        Headers sent = sentHeaders(MyHttpUtil.getUserInfo);
        assertEquals("android", sent.get("platform"));
        assertNull(sent.get("x-token"));

        // a later start: no policy dialog this time, the tabs are built after the splash, the count goes on
        login.finish();
        // The first activity goes through pause, stop and destroy, so the second launch is a new
        // MainActivity.
        first.pause().stop().destroy();
        MainActivity again = (MainActivity) AppHost.launch();
        AppHost.run(2300);
        assertTrue(AppHost.startNext() instanceof LoginActivity);
        AppHost.run(500);
        assertNull(AppHost.dialog());
        // After the splash, the pager holds four tab pages.
        assertEquals(4, ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The count goes up by one at each start, while the first open time keeps the value from
        // the first run.
        assertEquals(Integer.valueOf(2), AppDataDao.getValue(DAOUtil.OPEN_COUNT, 0));
        assertEquals(Long.valueOf(firstOpen), AppDataDao.getValue(DAOUtil.FIRST_OPEN_TIME, 0L));
    }

    /** The headers a GET of url carries when it leaves through the app's HTTP client. */
    public static Headers sentHeaders(String url) throws IOException {
        // A list is used because the lambda can only write through an effectively final variable;
        // index 0 is the first attempt to reach the network.
        List<Headers> sent = new ArrayList<>();
        // Network interceptors run after the client's application interceptors, so the recorded
        // headers include the ones they add; newBuilder makes a new client and leaves the shared
        // one unchanged.
        HttpUtil.okHttpClient.newBuilder().addNetworkInterceptor(chain -> {
            sent.add(chain.request().headers());
            return chain.proceed(chain.request());
        }).build().newCall(new Request.Builder().url(url).build()).execute().close();
        return sent.get(0);
    }
}
