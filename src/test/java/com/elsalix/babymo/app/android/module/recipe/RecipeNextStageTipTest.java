package com.elsalix.babymo.app.android.module.recipe;

import static com.elsalix.babymo.app.android.module.recipe.RecipeTab.opened;
import static com.elsalix.babymo.app.android.module.recipe.RecipeTab.text;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.main.dao.BabyDatabase;
import com.elsalix.babymo.app.android.module.main.dao.BabyGrowthData;
import com.elsalix.babymo.app.android.module.view.dialog.ChangeState2Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import backend.BackendServer;

/** RecipeModel.checkTipNextStage: the next-stage tip comes again 7 days after it was last shown, as BabyDatabase keeps it. */
@RunWith(RobolectricTestRunner.class)
public class RecipeNextStageTipTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void tipComesAgainAWeekAfterItWasShownAndOnlyOnce() {
        MainActivity main = AppHost.startLoggedIn();
        int mi = BackendServer.addBaby(BackendServer.DEMO_MOBILE, "小米", LocalDate.now().minusDays(230).toString(), 1, 2);
        BackendServer.answerQuestions(mi, 2);
        // eight days ago, at 222 days old and past her stage already, the tip was shown
        BabyGrowthData seen = new BabyGrowthData();
        seen.id = mi;
        seen.days = 222;
        seen.state = 2;
        seen.completedQuestions = true;
        seen.canNotice = true;
        seen.showTime = System.currentTimeMillis() - 8 * DAY;
        BabyDatabase.getInstance().appDataDao().insertAppData(seen);

        RecipeFragment recipe = RecipeTab.open(main);
        AppHost.waitFor(() -> recipe.babiesHorAdapter.getData().size() == 4);
        assertNull(AppHost.dialog());
        RecipeTab.pickBaby(recipe, 2);
        AppHost.waitFor(() -> AppHost.dialog() instanceof ChangeState2Dialog);
        Dialog tip = AppHost.dialog();
        AppHost.waitFor(() -> "适应期".equals(text(tip.findViewById(R.id.root), R.id.desc2)));
        assertTrue(System.currentTimeMillis() - stored(mi).showTime < 60_000);
        tip.findViewById(R.id.ok).performClick();
        assertTrue(opened(), opened().contains("babyId=" + mi) && opened().contains("type=growUp"));

        // told once
        RecipeTab.pickBaby(recipe, 0);
        RecipeTab.pickBaby(recipe, 2);
        assertNull(AppHost.dialog());
    }

    private static BabyGrowthData stored(int id) {
        for (BabyGrowthData data : BabyDatabase.getInstance().appDataDao().getAppDataList()) {
            if (data.id == id) return data;
        }
        return null;
    }
}
