/*
 * Checks a stored session through MainActivity against a local backend: an account saved as JSON
 * in AppDataDao is loaded at start and refreshed from the server. It is then cleared when a
 * request answers code 7, and again when the mini-program sends userLogout. Everything runs in one
 * method because each step relies on the state the last one left: the backend's sessions, the
 * stored account and LoginModel's live data. post calls the backend with a new OkHttpClient, so
 * the seeded login does not go through the app's client.
 */
package com.elsalix.babymo.app.android.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.login.data.LoginPostData;
import com.elsalix.babymo.app.android.module.login.data.VerifyCodePostData;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.elsalix.babymo.app.android.util.MyHttpUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.data.AppDataDao;
import com.lib.util.http.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.dcloud.feature.sdk.DCUniMPSDK;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** A stored session: restored and refreshed on a new start; ended by code 7 or by the mini-program's userLogout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void storedAccountRestoredThenEndedByCode7AndByUserLogout() throws IOException {
        AppHost.startBackend();
        // With the flag stored first, no policy dialog stands between the splash and the main
        // screen.
        AppDataDao.insertValue(DAOUtil.HAS_POPUP_PRIVATE, true);
        // an earlier run logged in and stored the account; the stored copy of the user is out of date
        JsonObject account = post("/client/base/getVerifyCode", "{\"mobile\":\"" + PhoneLoginTest.DEMO + "\"}");
        // The code comes from the response and is sent back with the number, so the stored account
        // holds a token the backend knows.
        String sms = account.getAsJsonObject("data").get("SmsCode").getAsString();
        account = post("/client/base/login", "{\"mobile\":\"" + PhoneLoginTest.DEMO + "\",\"smsCode\":\"" + sms + "\"}");
        // The old name lets the test see the refresh: the username has to change from this value
        // to the server's.
        account.getAsJsonObject("data").getAsJsonObject("user").addProperty("username", "旧名字");
        AppDataDao.insertValue(DAOUtil.ACCOUNT, account.toString());

        MainActivity main = (MainActivity) AppHost.launch();
        AppHost.run(2300);
        // With an account stored, no login screen is started after the splash.
        assertNull(AppHost.startNext());
        // The refresh replaces the live user, and the stored JSON is rewritten with the new name.
        AppHost.waitFor(() -> "小满妈妈".equals(LoginModel.getAccountDataMutableLiveData().getValue().data.user.username));
        assertTrue(AppDataDao.getValue(DAOUtil.ACCOUNT, "").contains("小满妈妈"));
        AppHost.waitFor(() -> LoginModel.babyListDataMutableLiveData.getValue() != null);
        // The baby list is loaded and stored too; the demo account has two babies.
        assertEquals(2, LoginModel.babyListDataMutableLiveData.getValue().data.size());
        assertFalse(AppDataDao.getValue(DAOUtil.BABY_LIST, "").isEmpty());

        // the server no longer knows the token: the next refresh (a tab) answers code 7 and the user is logged out
        BackendServer.reset();
        main.findViewById(R.id.tabBar).findViewById(R.id.tab3).performClick();
        AppHost.waitFor(() -> !LoginModel.isLogin());
        AppHost.run(100);
        assertEquals("登录已失效，请重新登录", PhoneLoginTest.toast());
        // Logout empties both stored values and starts the login screen once; the null from the
        // second startNext shows that no other screen was started.
        assertEquals("", AppDataDao.getValue(DAOUtil.ACCOUNT, ""));
        assertEquals("", AppDataDao.getValue(DAOUtil.BABY_LIST, ""));
        assertTrue(AppHost.startNext() instanceof LoginActivity);
        assertNull(AppHost.startNext());

        // logged in again, the mini-program's userLogout event logs out
        AppHost.login(PhoneLoginTest.DEMO);
        // No wait follows, so the logout must already be done by the time sendEventToApp returns.
        DCUniMPSDK.getInstance().sendEventToApp("userLogout", new JSONObject());
        assertFalse(LoginModel.isLogin());
        assertTrue(TextUtils.isEmpty(MyHttpUtil.token));
        assertEquals("", AppDataDao.getValue(DAOUtil.ACCOUNT, ""));
        assertTrue(AppHost.startNext() instanceof LoginActivity);

        // a fresh login whose user-info request answers an HTTP error: the login's observers hear it failed
        AppHost.settle();
        OkHttpClient plain = HttpUtil.okHttpClient;
        // The replacement client answers the user-info URL with a 502 and an empty body and sends
        // every other request on; the original client is put back at the end.
        HttpUtil.okHttpClient = plain.newBuilder().addInterceptor(chain -> !chain.request().url().toString().equals(MyHttpUtil.getUserInfo)
                ? chain.proceed(chain.request()) : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(502).message("Bad Gateway").body(ResponseBody.create(null, "")).build()).build();
        List<AccountData> heard = new ArrayList<>();
        // observeForever delivers the current value at once, so the list is cleared afterwards to
        // keep only what this login sends.
        LoginModel.getAccountDataMutableLiveData().observeForever(heard::add);
        heard.clear();
        // Cleared so that the wait below sees the new code and not the one from the earlier login.
        LoginModel.verifyCodeDataMutableLiveData.setValue(null);
        LoginModel.getVerifyCode(new VerifyCodePostData(PhoneLoginTest.DEMO));
        AppHost.waitFor(() -> LoginModel.verifyCodeDataMutableLiveData.getValue() != null);
        LoginModel.login(new LoginPostData(PhoneLoginTest.DEMO, LoginModel.verifyCodeDataMutableLiveData.getValue().data.smsCode));
        AppHost.waitFor(() -> !heard.isEmpty());
        // When the user-info step fails, observers get null instead of an account, and the user
        // stays logged out.
        assertNull(heard.get(0));
        assertFalse(LoginModel.isLogin());
        HttpUtil.okHttpClient = plain;
    }

    /**
     * Posts a JSON body to a backend path and parses the reply as a JSON object; a new
     * OkHttpClient is used, so no app headers or token are added.
     */
    private static JsonObject post(String path, String json) throws IOException {
        Request request = new Request.Builder().url(MyHttpUtil.host() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }
}
