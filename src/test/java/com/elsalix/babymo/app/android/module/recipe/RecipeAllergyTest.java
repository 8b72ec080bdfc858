/*
 * Tests the recipe tab's allergy chips for baby 11, which must reload each time the mini-program
 * sends saveAllergyRecord or saveAllergyOnFile with the baby's id after the server gets a new
 * allergy. The record entry must open the allergy record page for that baby. A baby with no
 * records hides the allergy title.
 */
package com.elsalix.babymo.app.android.module.recipe;

import static com.elsalix.babymo.app.android.AppHost.opened;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import backend.BackendServer;

/** The recipe tab's allergy chips follow the mini-program's allergy events; the record entry opens its page. */
@RunWith(RobolectricTestRunner.class)
public class RecipeAllergyTest {
    @Test
    public void chipsReloadOnTheMiniProgramsEventsAndTheRecordOpens() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        RecipeFragment recipe = RecipeTab.open(main);
        View root = recipe.getView();
        View title = root.findViewById(R.id.allergyTitle);
        View chips = root.findViewById(R.id.allergyLayout);
        // The first load for baby 11 gives one chip; texts ends each text with a newline.
        AppHost.waitFor(() -> AppHost.texts(chips).equals("鸡蛋黄\n"));
        assertEquals(View.VISIBLE, title.getVisibility());
        // the records go through Java serialization, as in a screen's extras
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(RecipeModel.allergyDataMutableLiveData.getValue().get(11));

        BackendServer.addAllergy(11, 6);
        // The event's data is the baby id as a string, and the chips must gain the allergy just
        // added on the server.
        RecipeTab.send("saveAllergyRecord", "11");
        AppHost.waitFor(() -> AppHost.texts(chips).equals("鸡蛋黄\n苹果\n"));
        BackendServer.addAllergy(11, 7);
        RecipeTab.send("saveAllergyOnFile", "11");
        AppHost.waitFor(() -> AppHost.texts(chips).equals("鸡蛋黄\n苹果\n梨\n"));

        root.findViewById(R.id.historyBtn).performClick();
        assertEquals("/package/baby/babysAllergyRecord/index?babyId=11", opened());

        // 小禾 has no records
        RecipeTab.pickBaby(recipe, 1);
        AppHost.waitFor(() -> title.getVisibility() == View.GONE);
    }
}
