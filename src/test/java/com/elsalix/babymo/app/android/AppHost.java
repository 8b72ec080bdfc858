package com.elsalix.babymo.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.LoginPostData;
import com.elsalix.babymo.app.android.module.login.data.VerifyCodePostData;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.elsalix.babymo.app.android.util.MyHttpUtil;
import com.lib.data.AppDataDao;
import com.lib.util.http.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import io.dcloud.feature.sdk.DCUniMP;
import io.dcloud.feature.sdk.DCUniMPSDK;
import okhttp3.Dispatcher;

/**
 * The host's part, for the tests and the start command (AppStart): the backend replacement at MyHttpUtil.host(),
 * the activities the app asks for, real time for its timer threads, and what is on screen.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the backend replacement where the app looks for it (-Dbabymo.host), with its demo data. */
    public static void startBackend() {
        BackendServer.start(URI.create(MyHttpUtil.host()).getPort());
        BackendServer.reset();
    }

    /**
     * A later start of the app with the policy agreed to earlier, logged in as the demo user (through the app's
     * own phone login) before the splash's login check: MainActivity with its four tabs built.
     */
    public static MainActivity startLoggedIn() {
        startBackend();
        AppDataDao.insertValue(DAOUtil.HAS_POPUP_PRIVATE, true);
        MainActivity main = (MainActivity) launch();
        run(1200);
        login(BackendServer.DEMO_MOBILE);
        run(1500);
        // the splash's login check may have asked for the login screen before the login answered
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) startNext().finish();
        return main;
    }

    /** Logs in with the SMS code the backend sends for mobile, through LoginModel as PhoneCodeActivity does. */
    public static void login(String mobile) {
        LoginModel.verifyCodeDataMutableLiveData.setValue(null);
        LoginModel.getVerifyCode(new VerifyCodePostData(mobile));
        waitFor(() -> LoginModel.verifyCodeDataMutableLiveData.getValue() != null);
        LoginModel.login(new LoginPostData(mobile, LoginModel.verifyCodeDataMutableLiveData.getValue().data.smsCode));
        waitFor(LoginModel::isLogin);
    }

    /** Starts the manifest's launcher activity, as the launcher would. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity the app asked for last, or returns null when it asked for none. */
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets ms of real time pass, running the main thread's work as it comes (timer threads sleep for real). */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main thread until the condition holds (network replies arrive on other threads), at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            step();
        }
    }

    /** Runs the main thread until no request of the app's HTTP client has been in flight for 300 ms, at most 15 s. */
    public static void settle() {
        long[] quietSince = {System.currentTimeMillis()};
        waitFor(() -> {
            Dispatcher dispatcher = HttpUtil.okHttpClient.dispatcher();
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) quietSince[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - quietSince[0] > 300;
        });
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The mini-program page the app opened last, with its query, or null. */
    public static String opened() {
        DCUniMP uniMP = DCUniMPSDK.getInstance().getOpenedUniMP();
        return uniMP == null ? null : uniMP.getRedirectPath();
    }

    /** Logs out, so that the next start in this JVM begins afresh (the app keeps its session in static fields). */
    public static void logout() {
        LoginModel.logout(RuntimeEnvironment.getApplication());
        run(100);
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the shown views under view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Draws view into target/screens/name.png (Robolectric's native graphics draw real pixels). */
    public static File screenshot(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
