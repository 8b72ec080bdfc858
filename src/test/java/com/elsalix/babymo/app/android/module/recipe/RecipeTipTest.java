package com.elsalix.babymo.app.android.module.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.main.dao.BabyDatabase;
import com.elsalix.babymo.app.android.module.main.dao.BabyGrowthDao;
import com.elsalix.babymo.app.android.module.main.dao.BabyGrowthData;
import com.elsalix.babymo.app.android.module.view.dialog.ChangeState2Dialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RecipeModel's stage-change tip state, kept per baby in BabyDatabase. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTipTest {
    /** The user's account as the server would send it later: baby 11 (stage 2, which ends at day 209) at days, in stage. */
    private static void laterAccount(int days, int stageId) {
        AccountData account = new Gson().fromJson(new Gson().toJson(LoginModel.getAccountDataMutableLiveData().getValue()), AccountData.class);
        AccountData.DataDTO.UserDTO.BabyDTO baby = account.data.user.baby.stream().filter(b -> b.id == 11).findFirst().get();
        baby.days = days;
        baby.stage.id = stageId;
        LoginModel.getAccountDataMutableLiveData().setValue(account);
    }

    @Test
    public void overdueStageTipsOnceAWeekOnTheRecipeTab() {
        MainActivity main = AppHost.startLoggedIn();
        BabyGrowthDao dao = BabyDatabase.getInstance().appDataDao();
        AppHost.waitFor(() -> dao.getAppDataList().size() == 2);
        BabyGrowthData row = dao.getAppDataById(11);
        assertEquals(2, row.state);
        assertFalse(row.canNotice);
        assertEquals(1, dao.getAppDataById(12).state);

        // past the stage's end: the recipe tab shows the tip, and the time it was shown is kept
        laterAccount(215, 2);
        assertTrue(RecipeModel.tipChangeStateMap.containsKey(11));
        main.findViewById(R.id.tab3).performClick();
        AppHost.run(300);
        assertTrue(AppHost.dialog() instanceof ChangeState2Dialog);
        AppHost.dialog().dismiss();
        assertFalse(RecipeModel.tipChangeStateMap.containsKey(11));
        assertTrue(dao.getAppDataById(11).canNotice);
        assertTrue(System.currentTimeMillis() - dao.getAppDataById(11).showTime < 60000);

        // a day later, within the week: no tip
        laterAccount(216, 2);
        assertFalse(RecipeModel.tipChangeStateMap.containsKey(11));
        // a week after it was shown: tipped again
        row = dao.getAppDataById(11);
        row.showTime -= 8 * 24 * 3600 * 1000L;
        dao.insertAppData(row);
        laterAccount(217, 2);
        assertTrue(RecipeModel.tipChangeStateMap.containsKey(11));

        // a new stage starts a new record
        laterAccount(217, 3);
        assertEquals(3, dao.getAppDataById(11).state);
        assertEquals(217, dao.getAppDataById(11).days);
    }
}
