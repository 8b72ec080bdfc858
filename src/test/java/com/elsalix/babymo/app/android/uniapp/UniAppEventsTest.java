/*
 * Each event is pushed through the SDK's sendEventToApp, and the test then checks what the event
 * drives: a LiveData in UniAppUtil, the state of the open page, a started activity, or the account
 * reloaded from the backend. The steps run in one order against shared static state. startLoggedIn
 * comes first. The logout loop logs back in after each case. The final logged-out block relies on
 * delBaby still holding 12 from the start of the test.
 */
package com.elsalix.babymo.app.android.uniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.main.VideoExoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackendServer;
import io.dcloud.feature.sdk.DCUniMP;
import io.dcloud.feature.sdk.DCUniMPSDK;

/** Events the mini-program sends: each reaches what it drives; JSON ones only while logged in. */
@RunWith(RobolectricTestRunner.class)
public class UniAppEventsTest {
    /**
     * Sends the event, then advances AppHost by 50 so that work the handler posts has run before
     * the caller asserts.
     */
    private static void send(String event, Object data) {
        DCUniMPSDK.getInstance().sendEventToApp(event, data);
        AppHost.run(50);
    }

    /**
     * Arguments alternate key and value, and each key must be a String. For example, json("id",
     * 12) gives {"id":12}. An odd count fails on keyValues[i + 1].
     */
    private static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    /**
     * Opens the FOOD_SEARCH page with no extra data and no query, and returns the SDK's opened
     * instance so its state can be read after an event.
     */
    private static DCUniMP open() {
        UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_SEARCH, RuntimeEnvironment.getApplication(), null, null);
        return DCUniMPSDK.getInstance().getOpenedUniMP();
    }

    /** The event refreshes the user: a baby the mini-program added on the server appears in the account. */
    private static void assertRefreshes(String event, Object data) {
        // Adds a baby on the server, named "小" plus the current count, behind the app's back. The
        // wait ends only once the event has made the app reload the account. For example, with 2
        // babies it waits for 3.
        int babies = LoginModel.getAccountDataMutableLiveData().getValue().data.user.baby.size();
        BackendServer.addBaby(BackendServer.DEMO_MOBILE, "小" + babies, "2024-01-01", 1, 2);
        send(event, data);
        AppHost.waitFor(() -> LoginModel.getAccountDataMutableLiveData().getValue().data.user.baby.size() == babies + 1);
    }

    @Test
    public void eachEventReachesWhatItDrives() {
        MainActivity main = AppHost.startLoggedIn();

        // The id from the JSON is published as an Integer.
        send("delBaby", json("id", 12));
        assertEquals(12, (int) UniAppUtil.delBaby.getValue());
        send("createBaby", json("id", 13));
        assertEquals(13, (int) UniAppUtil.createBaby.getValue());
        // Both post events publish the very JSONObject that was sent, so assertSame holds.
        for (String event : new String[]{"createPost", "editPost"}) {
            JSONObject post = json("id", 7, "babyIds", Collections.singletonList(11));
            send(event, post);
            assertSame(post, UniAppUtil.postLiveData.getValue());
        }
        // changeBabyStage both refreshes the account and publishes its parsed stage.
        assertRefreshes("changeBabyStage", json("type", "question", "success", true, "stageId", 3));
        assertEquals(3, UniAppUtil.changeBabyStage.getValue().stageId);
        send("updatePlan", json("babyId", 11, "planDate", "2024-06-01"));
        assertEquals("2024-06-01", UniAppUtil.updatePlan.getValue().planDate);
        assertEquals(11, UniAppUtil.updatePlan.getValue().babyId);

        DCUniMP page = open();
        JSONObject search = json("keyword", "南瓜", "selectFoodType", json("id", 1, "title", "泥糊"));
        // foodSearch publishes the JSON itself and closes the open page. playVideo, below, only
        // hides the page.
        send("foodSearch", search);
        assertSame(search, UniAppUtil.searchFood.getValue());
        assertEquals(DCUniMP.State.CLOSED, page.getState());

        page = open();
        send("playVideo", json("videoUrl", "http://127.0.0.1/v.mp4"));
        assertEquals(DCUniMP.State.HIDDEN, page.getState());
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoExoActivity.class.getName(), video.getComponent().getClassName());
        // The single videoUrl arrives as a one-element string list extra under "url".
        assertEquals(Collections.singletonList("http://127.0.0.1/v.mp4"), video.getStringArrayListExtra("url"));

        send("postLike", json("postId", "101"));
        assertEquals("101", UniAppUtil.postLikeLiveData.getValue().postId);
        // addComment publishes to the same postLikeLiveData as postLike.
        send("addComment", json("postId", "102"));
        assertEquals("102", UniAppUtil.postLikeLiveData.getValue().postId);
        send("saveUserSets", json("key", "sound", "value", false));
        assertEquals("sound", UniAppUtil.settingLiveData.getValue().key);
        assertFalse(UniAppUtil.settingLiveData.getValue().value);
        // vipSuccess refreshes the account whether its data is JSON or a string (see the second
        // call below).
        assertRefreshes("vipSuccess", json());

        // events with a string
        send("addShopList", "21");
        assertEquals("21", UniAppUtil.shopLiveData.getValue());
        for (String event : new String[]{"saveAllergyRecord", "delAllergyMaterial", "saveAllergyOnFile"}) {
            send(event, event);
            assertEquals(event, UniAppUtil.allergyLiveData.getValue());
        }
        send("delPost", "103");
        assertEquals("103", UniAppUtil.postDelLiveData.getValue());
        // No WeChat package is installed in this test, so openService ends in this toast.
        send("openService", "");
        assertEquals("目前只支援微信分享，请先安装微信。", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.lib.R.id.app_toast_text)).getText().toString());
        assertRefreshes("vipSuccess", "");

        // Covers both logout events with each payload kind. Clearing the started activities first
        // makes getNextStartedActivity return the LoginActivity intent from this event. Logging in
        // again lets the next case start from a logged-in state.
        Object[][] logouts = {{"userLogout", json()}, {"delUser", json()}, {"userLogout", ""}, {"delUser", ""}};
        for (Object[] logout : logouts) {
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            send((String) logout[0], logout[1]);
            assertFalse(LoginModel.isLogin());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            AppHost.login(BackendServer.DEMO_MOBILE);
        }

        // logged out, JSON events are dropped and string events still arrive
        LoginModel.logout(main);
        // The delBaby value stays 12, so the JSON event is dropped, while the string event still
        // updates shopLiveData. eventLiveData then holds the dropped event's name, not the later
        // string event's name.
        send("delBaby", json("id", 11));
        assertEquals(12, (int) UniAppUtil.delBaby.getValue());
        send("addShopList", "22");
        assertEquals("22", UniAppUtil.shopLiveData.getValue());
        assertEquals("delBaby", UniAppUtil.eventLiveData.getValue());
    }
}
