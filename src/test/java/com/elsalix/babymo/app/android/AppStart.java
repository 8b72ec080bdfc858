package com.elsalix.babymo.app.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/**
 * The start command (README), not a test: starts the backend replacement, runs the app from the manifest's
 * launcher activity in Robolectric, lets its timers run, and prints each screen's texts with a screenshot under
 * target/screens/. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws IOException {
        AppHost.startBackend();
        Activity main = AppHost.launch();
        AppHost.run(500);
        show("1-splash", main.getWindow().getDecorView());
        AppHost.run(2000);
        Activity next = AppHost.startNext();
        AppHost.run(1000);
        Activity top = next != null ? next : main;
        show("2-" + top.getClass().getSimpleName(), top.getWindow().getDecorView());
        Dialog dialog = AppHost.dialog();
        if (dialog != null) show("3-" + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
    }

    private static void show(String name, View view) throws IOException {
        System.out.println("== " + name + " ==");
        System.out.print(AppHost.texts(view));
        System.out.println("(screenshot: " + AppHost.screenshot(view, name) + ")");
    }
}
