/*
 * Covers a stage change reported by the mini-program for the demo account's baby 11 while a week
 * plan is shown. The test first taps the stage name, which opens a dialog listing the five stages
 * with their age ranges. Then the server's answers move the baby to stage 3 and a changeBabyStage
 * event arrives. A FoodFinishDialog is shown, and the header switches to the new stage. After the
 * finish dialog closes on its own, a dialog about the unfinished old plan appears. Cancelling it
 * clears the old plan: the week shows an empty row, today's card is empty, and checkBabyPlan on
 * the server reports no plan.
 */
package com.elsalix.babymo.app.android.module.recipe;

import static com.elsalix.babymo.app.android.module.recipe.RecipeTab.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.ImageBigFoodGroup;
import com.elsalix.babymo.app.android.module.view.dialog.BabyStageTipDialog;
import com.elsalix.babymo.app.android.module.view.dialog.FoodFinishDialog;
import com.elsalix.babymo.app.android.module.view.dialog.SelectStateWithNoCompleteFoodDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** A stage change in the mini-program: the finish dialog, checkBabyPlan, clearing the old plan; the stage explained. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecipeStageChangeTest {

    @Test
    public void stageChangeFinishesThenClearsTheOldPlanAndReloadsTheWeek() {
        MainActivity main = AppHost.startLoggedIn();
        RecipeFragment recipe = RecipeTab.open(main);
        View root = recipe.getView();
        RecyclerView list = recipe.leftView.findViewById(R.id.listRecycler);
        // More than four rows means the week has planned days, so there is an old plan for the
        // stage change to clear.
        AppHost.waitFor(() -> recipe.adapters.get(0).getData().size() > 4);

        // the stage name explains the stages
        root.findViewById(R.id.progressName).performClick();
        AppHost.waitFor(() -> AppHost.dialog() instanceof BabyStageTipDialog);
        Dialog tip = AppHost.dialog();
        RecyclerView stages = tip.findViewById(R.id.recycler_view);
        // The stage list fills in after the dialog shows, so the wait comes before the rows are
        // read.
        AppHost.waitFor(() -> stages.getAdapter().getItemCount() == 5);
        // Each row's text starts with its title line followed by its age range, and the rows are
        // checked in order from stage 1 to stage 5.
        String[] titles = {"准备期\n(0-5月龄)", "初尝期\n(5-7月龄)", "适应期\n(7-9月龄)", "进阶期\n(9-12月龄)", "过渡期\n(1-3岁)"};
        for (int i = 0; i < titles.length; i++) {
            String shown = AppHost.texts(RecipeTab.row(stages, i));
            assertTrue(shown, shown.startsWith(titles[i]));
        }
        tip.findViewById(R.id.ok).performClick();

        // the mini-program's questionnaire moves 小满 on to stage 3 and tells the app
        BackendServer.answerQuestions(11, 3);
        // The event arrives after the server already holds stage 3, so the header can read the new
        // stage.
        RecipeTab.send("changeBabyStage", JSONObject.parseObject("{\"type\":\"question\",\"success\":true,\"stageId\":3}"));
        assertNotNull(RecipeTab.shown(FoodFinishDialog.class));
        AppHost.waitFor(() -> "适应期 (7-9月龄)".equals(text(root, R.id.progressName)));
        // the finish closes by itself, then the old plan is found and cleared
        AppHost.waitFor(() -> AppHost.dialog() instanceof SelectStateWithNoCompleteFoodDialog);
        AppHost.dialog().findViewById(R.id.cancel).performClick();
        // Three fixed rows plus a single row for an empty week.
        AppHost.waitFor(() -> recipe.adapters.get(0).getData().size() == 4);
        AppHost.waitFor(() -> ((ImageBigFoodGroup) RecipeTab.row(list, 1).findViewById(R.id.viewpager)).dataBeans.isEmpty());
        String empty = AppHost.texts(RecipeTab.row(list, 3));
        // Row 3 is that empty-week row, showing the no-plan text.
        assertTrue(empty, empty.contains("这周还没有安排辅食"));
        // The server agrees: checkBabyPlan for baby 11 reports no plan.
        assertFalse(BackendServer.get(BackendServer.DEMO_MOBILE, "/client/baby/checkBabyPlan?id=11")
                .getAsJsonObject("data").get("isHasPlan").getAsBoolean());
    }
}
