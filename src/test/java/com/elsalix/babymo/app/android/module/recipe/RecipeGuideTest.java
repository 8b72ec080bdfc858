/*
 * Checks that the create-plan guide appears only for an account's first plan. The test logs in as
 * a separate account, adds one baby, answers its questionnaire on the server and sends the
 * mini-program's changeBabyStage event. The first event shows a FoodFinishDialog, then the
 * GuideFragment, and the server's showExampleC user setting becomes false. A second identical
 * event shows a new finish dialog. Once that dialog closes and time passes, the same guide
 * fragment instance is still in place, so no second guide was created.
 */
package com.elsalix.babymo.app.android.module.recipe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.main.GuideFragment;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.dialog.FoodFinishDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import backend.BackendServer;

/** The first plan of an account's only baby: the create-plan guide shows once, its flag saved through saveUserSets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecipeGuideTest {
    /**
     * A separate account, so the baby added below is its only one.
     */
    private static final String MOBILE = "13900000003";
    /**
     * The payload the mini-program sends when a questionnaire finishes. stageId 2 matches the
     * answers given by answerQuestions.
     */
    private static final String DONE = "{\"type\":\"question\",\"success\":true,\"stageId\":2}";

    @Test
    public void createPlanGuideShowsOnceAndItsFlagIsSaved() {
        MainActivity main = AppHost.startLoggedIn();
        LoginModel.logout(main);
        AppHost.login(MOBILE);
        int dou = BackendServer.addBaby(MOBILE, "豆豆", LocalDate.now().minusDays(160).toString(), 2, 2);
        RecipeFragment recipe = RecipeTab.open(main);
        // The event is sent only after the fragment has a current baby.
        AppHost.waitFor(() -> recipe.currentBaby != null);

        BackendServer.answerQuestions(dou, 2);
        RecipeTab.send("changeBabyStage", JSONObject.parseObject(DONE));
        FoodFinishDialog first = RecipeTab.shown(FoodFinishDialog.class);
        assertNotNull(first);
        AppHost.waitFor(() -> guide(main) != null);
        // The guide's flag is saved to the server: the user's sets report showExampleC as false.
        AppHost.waitFor(() -> !BackendServer.get(MOBILE, "/client/user/getUserInfo").getAsJsonObject("data")
                .getAsJsonObject("sets").get("showExampleC").getAsBoolean());

        Fragment shown = guide(main);
        RecipeTab.send("changeBabyStage", JSONObject.parseObject(DONE));
        FoodFinishDialog second = RecipeTab.shown(FoodFinishDialog.class);
        assertNotSame(first, second);
        // The second dialog must close before the guide check, and the 1.5 s run gives any
        // follow-up work time to happen.
        AppHost.waitFor(() -> !second.isShowing());
        AppHost.run(1500);
        assertSame(shown, guide(main));
    }

    /**
     * Returns whatever fragment occupies fragmentLayout, but only when it is a GuideFragment;
     * otherwise it returns null.
     */
    private static Fragment guide(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
        return fragment instanceof GuideFragment ? fragment : null;
    }
}
