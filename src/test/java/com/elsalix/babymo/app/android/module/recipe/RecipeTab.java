package com.elsalix.babymo.app.android.module.recipe;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import io.dcloud.feature.sdk.DCUniMPSDK;

/** The recipe tests' reach into the recipe tab: switching tabs, picking rows, the mini-program's side. */
final class RecipeTab {
    private RecipeTab() {
    }

    /** Taps the main tab bar's recipe tab and returns the tab's fragment. */
    static RecipeFragment open(MainActivity main) {
        tab(main, R.id.tab3);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecipeFragment) return (RecipeFragment) fragment;
        }
        throw new AssertionError("no recipe tab");
    }

    /** Taps a tab of the main tab bar. */
    static void tab(MainActivity main, int id) {
        main.findViewById(R.id.tabBar).findViewById(id).performClick();
        AppHost.run(300);
    }

    /** The row at position of a list, once laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the head of the baby at position in the baby strip. */
    static void pickBaby(RecipeFragment fragment, int position) {
        row(fragment.babiesHorRecycler, position).findViewById(R.id.image).performClick();
        AppHost.run(300);
    }

    /** The mini-program sends an event to the app. */
    static void send(String event, Object data) {
        DCUniMPSDK.getInstance().sendEventToApp(event, data);
        AppHost.run(200);
    }

    /** The dialog of this type shown last (it may have closed since), or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        T last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) last = type.cast(dialog);
        }
        return last;
    }

    static String text(View root, int id) {
        return String.valueOf(((android.widget.TextView) root.findViewById(id)).getText());
    }
}
