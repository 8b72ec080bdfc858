/*
 * Stands in for WeChat with a package installed under its name, signed with the SDK's own expected
 * signature and reporting a chosen open-SDK level. A content provider records every query the SDK
 * makes of it. The test then runs each feature through the real opensdk: the post share card, the
 * customer service chat, the pay entry screen and the log share. Messages sent to WeChat are read
 * back from the started intent with sentToWeChat. installWeChat can be called again to change the
 * reported level.
 */
package com.elsalix.babymo.app.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.wxapi.WXPayEntryActivity;
import com.lib.data.AppDatabase;
import com.lib.data.LogData;
import com.lib.data.LogManager;
import com.lib.util.EnvUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The WeChat extras through the real opensdk, with WeChat's side played by an installed package and its provider. */
@RunWith(RobolectricTestRunner.class)
public class WXUtilTest {
    /** WeChat's open-SDK provider: records the queries the SDK makes of it. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static and never cleared, so entries pile up across installs. Checks use contains or
         * noneMatch rather than exact contents.
         */
        static final List<String> queries = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Records the path and the comma-joined selection args. For example,
            // "/openCustomerServiceChat" with args [a, b, c] becomes "/openCustomerServiceChat
            // a,b,c". Returning null gives the SDK no cursor.
            queries.add(uri.getPath() + " " + (args == null ? "" : String.join(",", args)));
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Installs WeChat, signed as the SDK expects it, reporting the given open-SDK level. */
    static void installWeChat(int sdkLevel) throws Exception {
        // Reads the signature the SDK checks WeChat against, by reflection on its private static
        // field, so the fake package passes that check.
        java.lang.reflect.Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) sig.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The level the SDK reads from WeChat's meta-data to decide which features it may use.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkLevel);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Registers the recorder under the authority the SDK queries.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /**
     * Depth-first search that returns the first matching view which isShown, meaning it and its
     * ancestors are visible and attached. This skips copies of the id in pages that are not on
     * screen.
     */
    static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void shareCardCustomerServicePayScreenAndLogShare() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        installWeChat(0x28000800);
        View root = main.getWindow().getDecorView();

        // the share button under a growth post sends the post's mini-program card
        AppHost.waitFor(() -> find(root, R.id.share) != null);
        find(root, R.id.share).performClick();
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("第一口南瓜糊", req.message.title);
        assertEquals("吃得满脸都是", req.message.description);
        WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("YOUR_MINI_PROGRAM_ID@app", card.userName);
        assertEquals("/package/post/detail/index.html?id=101", card.path);
        Bitmap icon = ((BitmapDrawable) main.getDrawable(R.mipmap.ic_login_icon)).getBitmap();
        assertTrue(icon.sameAs(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length)));

        // the mini-program's openService: the chat is asked for only from a WeChat that supports it
        installWeChat(671090490 - 1);
        DCUniMPSDK.getInstance().sendEventToApp("openService", "");
        AppHost.run(100);
        assertTrue(WeChatProvider.queries.stream().noneMatch(q -> q.startsWith("/openCustomerServiceChat")));
        installWeChat(671090490);
        DCUniMPSDK.getInstance().sendEventToApp("openService", "");
        AppHost.run(100);
        assertTrue(WeChatProvider.queries.contains("/openCustomerServiceChat YOUR_WECHAT_APP_ID,YOUR_CORP_ID,https://work.weixin.qq.com/kfid/YOUR_KF_ID"));

        // WeChat Pay answers through the pay entry screen, found by its name
        Intent pay = new Intent().setClassName(main, main.getPackageName() + ".wxapi.WXPayEntryActivity");
        assertNotNull(main.getPackageManager().resolveActivity(pay, 0));
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get() instanceof IWXAPIEventHandler);

        // five taps on the growth logo share log.db, in the TEST environment only
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View logo = find(root, R.id.logo);
        // Outside the TEST environment, five taps start nothing.
        for (int i = 0; i < 5; i++) logo.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        EnvUtil.env = EnvUtil.ENV.TEST;
        // Writes a log row so that log.db exists with content when shared.
        LogManager.insert(new LogData("app", "before share"));
        for (int i = 0; i < 5; i++) logo.performClick();
        req = sentToWeChat();
        assertEquals("sendLog", req.transaction);
        Uri uri = Uri.parse(((WXFileObject) req.message.mediaObject).filePath);
        // The file is offered through the app's FileProvider as cache/log.db, not by a raw path.
        assertEquals("content://com.elsalix.babymo.app.android.fileprovider/cache/log.db", uri.toString());
        try (Cursor file = main.getContentResolver().query(uri, null, null, null, null)) {
            file.moveToFirst();
            assertEquals("log.db", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The provider reports the real file's name and its current length at LOG_PATH.
            assertEquals(new File(AppDatabase.LOG_PATH).length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The share leaves the logged rows in the database.
        assertTrue(AppDatabase.getInstance().logDataDao().getAppDataList().stream().anyMatch(row -> "before share".equals(row.getValue())));
    }

    /**
     * Consumes the next started intent, checks that it targets WeChat's stub entry activity, and
     * rebuilds the request from its extras with fromBundle.
     */
    private static SendMessageToWX.Req sentToWeChat() {
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        return req;
    }
}
