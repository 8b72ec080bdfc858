/*
 * The test runs in the same order as the app. It creates the manifest's content providers, runs
 * initUni, then loads and initialises the service. Page plays both the calling webview and its
 * IApp: it records each callback under its id and collects the system event listeners the service
 * registers. These let the test play the host's onActivityResult. The test then goes through a
 * saved-token login, user info, logout, and a login that needs Facebook's own screen and is
 * cancelled.
 */
package io.dcloud.feature.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.oauth.BaseOAuthService;

/** Facebook sign-in as the mini-program host runs it: loaded by name, called from a page, answers by callback id. */
@RunWith(RobolectricTestRunner.class)
public class FacebookOAuthServiceTest {
    /** The calling page: its activity, its app (which forwards activity results) and the answers it got. */
    static class Page implements IWebview, IApp {
        /**
         * A real, set-up activity, so the service can start Facebook's screen from it and shadowOf
         * can read that start back.
         */
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        /**
         * Maps callback id to {result, success}; a second answer for the same id replaces the
         * first.
         */
        final Map<String, Object[]> answers = new HashMap<>();
        /**
         * Listeners are kept whatever event type they registered for, and activityResult calls
         * every one.
         */
        final List<ISysEventListener> listeners = new ArrayList<>();

        @Override
        public IApp obtainApp() {
            // The page is its own app, so a listener registered through obtainApp ends up in
            // listeners.
            return this;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void callback(String callbackId, JSONObject result, boolean success) {
            // Answers are only stored, so the test can later check that a call has not been
            // answered yet (login-2).
            answers.put(callbackId, new Object[]{result, success});
        }

        @Override
        public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
            listeners.add(listener);
        }

        /** The host hands the activity's result to the listeners of the plugins, as onActivityResult. */
        void activityResult(int requestCode, int resultCode, Intent data) {
            // The arguments are packed as Object[]{requestCode, resultCode, data}, the shape the
            // stub's ISysEventListener describes; the return value of onExecute is ignored.
            for (ISysEventListener listener : listeners) {
                listener.onExecute(ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
            }
        }
    }

    /**
     * An unexpired token for the SDK's application id, expiring expiresInMs after now; 3600_000
     * puts it one hour ahead. Its user id "user-7" is what the login answer carries as openid and
     * unionid.
     */
    private static AccessToken token(long expiresInMs) {
        return new AccessToken("token-1", FacebookSdk.getApplicationId(), "user-7", Arrays.asList("public_profile", "email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + expiresInMs), new Date(), null);
    }

    @Test
    public void loginUserInfoLogoutAndFacebooksLoginScreen() throws Exception {
        // the system starts the providers the manifest declares (Facebook's initialises its SDK), the app
        // starts the mini-program host, which loads the service by name
        Application app = RuntimeEnvironment.getApplication();
        // Providers are listed from the merged manifest. create(provider) hands each one its
        // ProviderInfo, as Android does when the process starts. A declared class missing from the
        // classpath fails the test in Class.forName.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        ((BabyApplication) app).initUni();
        // Loaded by name as the host loads it, and used only through the base class the host
        // calls.
        BaseOAuthService service = (BaseOAuthService) Class.forName("io.dcloud.feature.facebook.FacebookOAuthService")
                .getDeclaredConstructor().newInstance();
        // In the stub base, the context is what opens the oauth_token SharedPreferences that
        // onLoginFinished and removeToken write.
        service.init(app);
        Page page = new Page();

        // a current, unexpired token answers at once
        AccessToken.setCurrentAccessToken(token(3600_000));
        // The first element of the JS args is the callback id the answer is filed under.
        service.login(page, new JSONArray().put("login-1"));
        JSONObject answer = answer(page, "login-1", true);
        assertEquals("facebook", answer.getString("id"));
        assertEquals("Facebook登录", answer.getString("description"));
        JSONObject auth = answer.getJSONObject("authResult");
        assertEquals("token-1", auth.getString("access_token"));
        assertEquals("user-7", auth.getString("openid"));
        assertEquals("user-7", auth.getString("unionid"));

        // user info from the profile (the Graph call for the email cannot reach Facebook, so no email)
        Profile.setCurrentProfile(new Profile("user-7", "Xiao", null, "Man", "Xiao Man", Uri.parse("https://facebook.example/user-7")));
        service.getUserInfo(page, new JSONArray().put("info-1"));
        // Gives up after 20 seconds, running the looper 100 ms at a time so a callback posted to
        // it can arrive. If no answer comes, answer() finds null and the test fails there.
        long end = System.currentTimeMillis() + 20000;
        while (!page.answers.containsKey("info-1") && System.currentTimeMillis() < end) AppHost.run(100);
        JSONObject userInfo = answer(page, "info-1", true).getJSONObject("userInfo");
        assertEquals("Xiao Man", userInfo.getString("nickname"));
        assertEquals("user-7", userInfo.getString("unionid"));

        service.logout(page, new JSONArray().put("logout-1"));
        assertEquals("facebook", answer(page, "logout-1", true).getString("id"));
        // Logout clears the SDK's current token, so the next login has no token to reuse.
        assertNull(AccessToken.getCurrentAccessToken());

        // without a token: Facebook's login screen, whose result comes back through the host
        service.login(page, new JSONArray().put("login-2"));
        // The request code is the one the service will match when the result comes back through
        // its listener.
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // Starting Facebook's screen does not answer the call; the answer waits for the activity
        // result.
        assertFalse(page.answers.containsKey("login-2"));
        // Cancelled with no data, as when the user backs out of Facebook's screen.
        page.activityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        // A cancel is answered as a failure with code -2.
        assertEquals(-2, answer(page, "login-2", false).getInt("code"));
    }

    /**
     * Fails with a NullPointerException if no answer was stored for the id.
     */
    private static JSONObject answer(Page page, String callbackId, boolean success) {
        Object[] answer = page.answers.get(callbackId);
        assertEquals(success, answer[1]);
        return (JSONObject) answer[0];
    }
}
