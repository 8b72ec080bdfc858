/*
 * Adds a 230-day-old baby in stage 2 with its questionnaire answered, which places her past her
 * stage's last day, 209. The test stores a BabyDatabase record showing that the next-stage tip was
 * last shown eight days ago. Picking her in the strip shows ChangeState2Dialog naming the next
 * stage, and it resets the record's showTime to now. Picking another baby and then her again shows
 * nothing more. Next, the plan page's stage row opens SelectStateDialog. Picking stage 3 and
 * confirming opens the growUp questionnaire, records her id in DAOUtil, and, once the server has
 * caught up, gives her stageId 3.
 */
package com.elsalix.babymo.app.android.module.recipe;

import static com.elsalix.babymo.app.android.AppHost.opened;
import static com.elsalix.babymo.app.android.module.recipe.RecipeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.main.dao.BabyDatabase;
import com.elsalix.babymo.app.android.module.main.dao.BabyGrowthData;
import com.elsalix.babymo.app.android.module.view.dialog.ChangeState2Dialog;
import com.elsalix.babymo.app.android.module.view.dialog.SelectStateConfirmDialog;
import com.elsalix.babymo.app.android.module.view.dialog.SelectStateDialog;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import backend.BackendServer;

/**
 * A baby past her stage: the next-stage tip (RecipeModel.checkTipNextStage) comes again a week after it was shown, as
 * BabyDatabase keeps it, and only once; the plan page's stage row picks a stage which, confirmed, the server holds, and
 * the growUp questionnaire opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecipeStagePickTest {

    @Test
    public void tipComesAWeekAfterItWasShownAndThePickedStageOpensTheGrowUpQuestionnaire() {
        MainActivity main = AppHost.startLoggedIn();
        // 230 days old with stage 2, so her stage ended 21 days ago.
        int mi = BackendServer.addBaby(BackendServer.DEMO_MOBILE, "小米", LocalDate.now().minusDays(230).toString(), 1, 2);
        BackendServer.answerQuestions(mi, 2);
        // eight days ago, at 222 days old and past her stage already, the tip was shown
        BabyGrowthData seen = new BabyGrowthData();
        seen.id = mi;
        seen.days = 222;
        seen.state = 2;
        seen.completedQuestions = true;
        seen.canNotice = true;
        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, which is one day past the 604,800,000 ms of a
        // week. The tip is therefore due again.
        seen.showTime = System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L;
        BabyDatabase.getInstance().appDataDao().insertAppData(seen);

        RecipeFragment recipe = RecipeTab.open(main);
        AppHost.waitFor(() -> recipe.babiesHorAdapter.getData().size() == 4);
        // Opening the tab shows the first baby, so no tip appears yet.
        assertNull(AppHost.dialog());
        RecipeTab.pickBaby(recipe, 2);
        AppHost.waitFor(() -> AppHost.dialog() instanceof ChangeState2Dialog);
        Dialog tip = AppHost.dialog();
        // The tip's text fills in after it shows, and it names the stage she would move into.
        AppHost.waitFor(() -> "适应期".equals(text(tip.findViewById(R.id.root), R.id.desc2)));
        for (BabyGrowthData data : BabyDatabase.getInstance().appDataDao().getAppDataList()) {
            // Showing the tip moves her record's showTime to the present.
            if (data.id == mi) assertTrue(System.currentTimeMillis() - data.showTime < 60_000);
        }
        tip.findViewById(R.id.root).performClick();
        // told once
        RecipeTab.pickBaby(recipe, 0);
        RecipeTab.pickBaby(recipe, 2);
        // Within a week of showTime the tip stays hidden, even though she is still past her stage.
        assertNull(AppHost.dialog());

        // She has a stage and answered questions, so the can't-start layout is hidden and row 0 of
        // the list is the stage row.
        assertEquals(View.GONE, recipe.leftView.findViewById(R.id.cantFoodLayout).getVisibility());
        RecyclerView list = recipe.leftView.findViewById(R.id.listRecycler);
        RecipeTab.row(list, 0).findViewById(R.id.root).performClick();
        AppHost.waitFor(() -> AppHost.dialog() instanceof SelectStateDialog);
        Dialog pick = AppHost.dialog();
        RecyclerView stages = pick.findViewById(R.id.recycler_view);
        // Stages load into the dialog after it shows.
        AppHost.waitFor(() -> stages.getAdapter().getItemCount() == 5);
        // 230 days old: 适应期 (210-269 days) can be picked
        RecipeTab.row(stages, 2).findViewById(R.id.root).performClick();
        // Row 2 is the third stage, which fits her age of 230 days.
        pick.findViewById(R.id.ok).performClick();
        AppHost.waitFor(() -> AppHost.dialog() instanceof SelectStateConfirmDialog);
        AppHost.dialog().findViewById(R.id.agree).performClick();

        assertTrue(opened(), opened().startsWith("/package/baby/question/index?"));
        assertTrue(opened(), opened().contains("babyId=" + mi) && opened().contains("type=growUp"));
        // The picked baby's id is kept in DAOUtil's static field.
        assertEquals(mi, DAOUtil.FIRST_BABY_QUESTION_ID);
        // the server holds the picked stage, 适应期 (id 3)
        AppHost.waitFor(() -> {
            // She is the third entry of the server's baby list, and the check repeats until her
            // stageId becomes 3.
            JsonObject baby = BackendServer.get(BackendServer.DEMO_MOBILE, "/client/baby/getBabyList").getAsJsonArray("data").get(2).getAsJsonObject();
            return baby.get("id").getAsInt() == mi && baby.get("stageId").getAsInt() == 3;
        });
    }
}
