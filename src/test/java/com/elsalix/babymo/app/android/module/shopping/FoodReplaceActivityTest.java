/*
 * Starts from the demo user's shopping tab and taps a material's row, which opens
 * FoodReplaceActivity with that material's alternatives and the current one checked. Picking
 * another alternative closes the screen, and the list then shows the new material at the same
 * weight. The server's entry 201 also holds the new material's id. Reopening the screen from the
 * new material and tapping its own row, the header, also closes it. After a pause, the server's
 * entry is exactly as it was, so that tap sent no change.
 */
package com.elsalix.babymo.app.android.module.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A material's arrow opens FoodReplaceActivity; a pick swaps the material, the header row only closes. */
@RunWith(RobolectricTestRunner.class)
public class FoodReplaceActivityTest {

    @Test
    public void replacesAMaterialAndTheHeaderCloses() {
        // openShop logs in, switches to the shopping tab and waits for the list. It also keeps the
        // MainActivity that ShoppingFragmentTest's helpers use.
        ShoppingFragment shop = ShoppingFragmentTest.openShop();
        View list = shop.getView().findViewById(R.id.listRecycler);
        View pumpkin = ShoppingFragmentTest.item(ShoppingFragmentTest.item(list, "南瓜米粉糊").findViewById(R.id.foodRecycler), "南瓜");
        // The arrow is shown only on a material that can be replaced.
        assertTrue(pumpkin.findViewById(R.id.arrow).isShown());
        pumpkin.performClick();
        // startNext returns the activity started by the tap.
        Activity replace = AppHost.startNext();
        assertTrue(replace instanceof FoodReplaceActivity);
        View choices = replace.findViewById(R.id.listRecycler);
        assertEquals("南瓜\n胡萝卜\n红薯\n", AppHost.texts(choices));
        // The material being replaced is the checked choice.
        assertTrue(((RadioButton) ShoppingFragmentTest.item(choices, "南瓜").findViewById(R.id.radio)).isChecked());

        ShoppingFragmentTest.item(choices, "红薯").performClick();
        assertTrue(replace.isFinishing());
        // The weight stays 30 g; only the material changes.
        AppHost.waitFor(() -> AppHost.texts(list).contains("红薯\n30\ng"));
        // Index 1 of entry 201's materials is the replaced slot, which now holds id 5.
        assertEquals(5, ShoppingFragmentTest.entry(201).getAsJsonArray("material").get(1).getAsJsonObject().get("id").getAsInt());

        // the header row (the material itself) closes the screen and changes nothing
        ShoppingFragmentTest.item(ShoppingFragmentTest.item(list, "南瓜米粉糊").findViewById(R.id.foodRecycler), "红薯").performClick();
        replace = AppHost.startNext();
        // Snapshot of the server's entry before the header tap.
        JsonObject before = ShoppingFragmentTest.entry(201);
        ShoppingFragmentTest.item(replace.findViewById(R.id.listRecycler), "红薯").performClick();
        assertTrue(replace.isFinishing());
        // The pause gives any request time to reach the server before the entry is compared.
        AppHost.run(500);
        assertEquals(before, ShoppingFragmentTest.entry(201));
    }
}
