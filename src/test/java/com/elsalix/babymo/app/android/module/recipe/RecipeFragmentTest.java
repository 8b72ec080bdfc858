/*
 * Runs the recipe tab of the logged-in demo account against the in-process BackendServer and
 * checks its header as different babies are picked in the strip. Two babies are added first: one
 * 160 days old with no stage, and one 300 days old in stage 2 with its questionnaire answered. The
 * header is checked for the default baby and then for each added baby: the name, the age text, the
 * stage name or the prompt that replaces it, and the stage bar. Each prompt's button is tapped,
 * and the mini-program path it opens is read back through AppHost.opened(). The test ends by
 * logging in as another account, which gets the VIP overlay.
 */
package com.elsalix.babymo.app.android.module.recipe;

import static com.elsalix.babymo.app.android.AppHost.opened;
import static com.elsalix.babymo.app.android.module.recipe.RecipeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.BabyProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;

import backend.BackendServer;

/** The recipe tab's header: the baby, its age, stage, stage bar and the prompt its state calls for; the VIP overlay. */
@RunWith(RobolectricTestRunner.class)
public class RecipeFragmentTest {
    private static final String DEMO = BackendServer.DEMO_MOBILE;

    @Test
    public void headerShowsTheBabyItsStageAndThePromptItsStateCallsFor() {
        MainActivity main = AppHost.startLoggedIn();
        // The last argument, 0, leaves this baby without a stage, which is the state the "no stage
        // yet" step below depends on.
        int noStage = BackendServer.addBaby(DEMO, "阿福", LocalDate.now().minusDays(160).toString(), 1, 0);
        int grown = BackendServer.addBaby(DEMO, "大宝贝儿子啊", LocalDate.now().minusDays(300).toString(), 1, 2);
        BackendServer.answerQuestions(grown, 2);
        RecipeFragment recipe = RecipeTab.open(main);
        // The strip holds five entries only after the baby list has reloaded with both new babies,
        // so the assertions wait for that.
        AppHost.waitFor(() -> recipe.babiesHorAdapter.getData().size() == 5);
        View root = recipe.getView();
        BabyProgressBar bar = root.findViewById(R.id.progressBar);

        assertEquals(View.GONE, root.findViewById(R.id.loginLayout).getVisibility());
        assertEquals("小满", text(root, R.id.babyName));
        Period age = Period.between(LocalDate.now().minusDays(200), LocalDate.now());
        // Months are always shown, but days are added only when non-zero. For example, a period of
        // 6 months and 17 days gives "6个月17天", and a period of exactly 6 months gives "6个月".
        assertEquals(age.getMonths() + "个月" + (age.getDays() > 0 ? age.getDays() + "天" : ""), text(root, R.id.babyDay));
        assertEquals("初尝期 (5-7月龄)", text(root, R.id.progressName));
        assertEquals(View.VISIBLE, root.findViewById(R.id.progressName).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progressNoPlan).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progressNoPlanUpdate).getVisibility());
        // 50 of the stage's 60 days
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Stage 2 covers days 150 to 209 of age, which is 60 days, so the bar's max is 60 and a
        // 200-day-old baby sits at 200 − 150 = 50.
        assertEquals(60, bar.getMax());
        assertEquals(50, bar.getValue());

        // no stage yet, questionnaire not done
        RecipeTab.pickBaby(recipe, 2);
        // Strip position 2 is the baby added without a stage.
        assertEquals("阿福", text(root, R.id.babyName));
        assertEquals(View.VISIBLE, root.findViewById(R.id.progressNoPlan).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progressName).getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        View start = recipe.leftView.findViewById(R.id.startFoodLayout);
        assertEquals(View.VISIBLE, start.getVisibility());
        // The start button opens the questionnaire for that baby with type=question, because it
        // has no stage yet.
        start.findViewById(R.id.goFoodBtn).performClick();
        assertTrue(opened(), opened().startsWith("/package/baby/question/index?"));
        assertTrue(opened(), opened().contains("babyId=" + noStage) && opened().contains("type=question"));

        // questionnaire done and older than the stage: time to move up; the bar is back, full
        RecipeTab.pickBaby(recipe, 3);
        // The six-character name is cut to five characters plus "...".
        assertEquals("大宝贝儿子...", text(root, R.id.babyName));
        assertEquals(View.VISIBLE, root.findViewById(R.id.progressNoPlanUpdate).getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The value is days since the stage began: 300 − 150 = 150, past the stage's 60 days, so
        // the bar is full.
        assertEquals(150, bar.getValue());
        root.findViewById(R.id.progressNoPlanUpdate).performClick();
        // The update prompt opens the same questionnaire page, but with type=growUp for the grown
        // baby.
        assertTrue(opened(), opened().contains("babyId=" + grown) && opened().contains("type=growUp"));

        // an account without VIP gets the overlay, whose button opens the VIP page
        View overlay = root.findViewById(R.id.loginLayout);
        // Logging out and in as another account reloads the tab. The wait then holds until the
        // overlay's texts include the vip_tip string.
        LoginModel.logout(main);
        AppHost.login("13900000001");
        AppHost.waitFor(() -> AppHost.texts(overlay).contains(main.getString(R.string.vip_tip)));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.findViewById(R.id.btn).performClick();
        assertEquals("/package/user/vipList/index", opened());
    }
}

