package com.elsalix.babymo.app.android.module.recipe;

import static com.elsalix.babymo.app.android.module.recipe.RecipeTab.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.dialog.SelectStateConfirmDialog;
import com.elsalix.babymo.app.android.module.view.dialog.SelectStateDialog;
import com.elsalix.babymo.app.android.util.DAOUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import backend.BackendServer;

/** The plan page's stage row: a stage picked and confirmed opens the growUp questionnaire for the baby. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecipeStagePickTest {

    @Test
    public void pickedStageIsConfirmedAndOpensTheGrowUpQuestionnaire() {
        MainActivity main = AppHost.startLoggedIn();
        int mi = BackendServer.addBaby(BackendServer.DEMO_MOBILE, "小米", LocalDate.now().minusDays(230).toString(), 1, 2);
        BackendServer.answerQuestions(mi, 2);
        RecipeFragment recipe = RecipeTab.open(main);
        AppHost.waitFor(() -> recipe.babiesHorAdapter.getData().size() == 4);
        RecipeTab.pickBaby(recipe, 2);
        assertEquals(View.GONE, recipe.leftView.findViewById(R.id.cantFoodLayout).getVisibility());

        RecyclerView list = recipe.leftView.findViewById(R.id.listRecycler);
        RecipeTab.row(list, 0).findViewById(R.id.root).performClick();
        AppHost.waitFor(() -> AppHost.dialog() instanceof SelectStateDialog);
        Dialog pick = AppHost.dialog();
        RecyclerView stages = pick.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> stages.getAdapter().getItemCount() == 5);
        // 230 days old: 适应期 (210-269 days) can be picked
        RecipeTab.row(stages, 2).findViewById(R.id.root).performClick();
        pick.findViewById(R.id.ok).performClick();
        AppHost.waitFor(() -> AppHost.dialog() instanceof SelectStateConfirmDialog);
        AppHost.dialog().findViewById(R.id.agree).performClick();

        assertTrue(opened(), opened().startsWith("/package/baby/question/index?"));
        assertTrue(opened(), opened().contains("babyId=" + mi) && opened().contains("type=growUp"));
        assertEquals(mi, DAOUtil.FIRST_BABY_QUESTION_ID);
    }
}
