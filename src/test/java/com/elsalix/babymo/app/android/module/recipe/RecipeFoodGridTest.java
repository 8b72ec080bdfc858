/*
 * Tests the recipe tab's food grid. It loads for the current baby, and stays when a baby added on
 * the server shows up on a tab switch. It must refresh, and it must apply the search page's
 * keyword, food type and stage as removable chips. Tapping an item opens the detail page with the
 * food and baby ids. An account with no baby must still get a grid and be able to search. A second
 * test calls RecipeModel.getFoodList directly to check paging. The tall screen qualifier lets all
 * eight foods be laid out at once, which names depends on.
 */
package com.elsalix.babymo.app.android.module.recipe;

import static com.elsalix.babymo.app.android.AppHost.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.recipe.data.FoodListData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodListPostData;
import com.elsalix.babymo.app.android.util.MyHttpUtil;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import io.dcloud.feature.sdk.DCUniMP;
import io.dcloud.feature.sdk.DCUniMPSDK;

/** The recipe tab's food grid: getFoodList for the baby, refresh, the mini-program's search, the detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecipeFoodGridTest {

    @Test
    public void gridLoadsRefreshesSearchesAndOpensTheDetail() {
        MainActivity main = AppHost.startLoggedIn();
        RecipeFragment recipe = RecipeTab.open(main);
        recipe.getView().findViewById(R.id.tab2).performClick();
        // tab2 is the recipe page's own view of that name, not the main tab bar item.
        AppHost.waitFor(() -> names(recipe).size() == 8);

        // a baby added in the mini-program reaches the account on the next tab switch: the grid stays and refreshes
        BackendServer.addBaby(BackendServer.DEMO_MOBILE, "小米", LocalDate.now().minusDays(100).toString(), 1, 1);
        // The tab2 then tab3 switch is what makes the new baby reach the account, and the baby
        // strip then holds four entries.
        RecipeTab.tab(main, R.id.tab2);
        RecipeTab.tab(main, R.id.tab3);
        AppHost.waitFor(() -> recipe.babiesHorAdapter.getData().size() == 4);
        // The extra 500 ms give a reload time to happen, so the count of 8 shows the grid stayed.
        AppHost.run(500);
        assertEquals(8, names(recipe).size());
        recipe.foodSmart.autoRefresh();
        // Waiting for the state to leave None and then return shows that a refresh ran and
        // finished, not that it never started.
        AppHost.waitFor(() -> recipe.foodSmart.getState() != RefreshState.None);
        AppHost.waitFor(() -> recipe.foodSmart.getState() == RefreshState.None);
        assertEquals(8, names(recipe).size());

        // the search page sends its filters, and is closed
        recipe.searchIv.performClick();
        assertEquals("/package/food/search/index", opened());
        DCUniMP search = DCUniMPSDK.getInstance().getOpenedUniMP();
        RecipeTab.send("foodSearch", JSONObject.parseObject(
                "{\"keyword\":\"泥\",\"selectFoodType\":{\"id\":1,\"title\":\"泥糊\"},\"selectStage\":{\"id\":2,\"title\":\"初尝期\"}}"));
        // Sending the search result closes the search page.
        assertEquals(DCUniMP.State.CLOSED, search.getState());
        ViewGroup chips = (ViewGroup) ((ViewGroup) recipe.getView().findViewById(R.id.searchFoodLayout)).getChildAt(0);
        // The chips are the keyword, the food type title and the stage title, in that order.
        assertEquals("泥\n泥糊\n初尝期\n", AppHost.texts(chips));
        AppHost.waitFor(() -> names(recipe).equals(Arrays.asList("胡萝卜泥", "苹果泥")));
        // a tapped chip drops its filter
        chips.getChildAt(0).performClick();
        // Chip 0 is the keyword, so removing it leaves only the type and stage filters, and the
        // list grows from two foods to three.
        AppHost.waitFor(() -> names(recipe).equals(Arrays.asList("南瓜米粉糊", "胡萝卜泥", "苹果泥")));

        RecipeTab.row(recipe.foodRecyclerView, 1).findViewById(R.id.root).performClick();
        assertTrue(opened(), opened().startsWith("/package/food/detail/index?"));
        // Row 1 is the second food in the list; its id is 2 and the current baby's id is 11.
        assertTrue(opened(), opened().contains("foodId=2") && opened().contains("babyId=11"));

        // an account with no baby gets the grid of the filters shown, and searches too
        LoginModel.logout(main);
        // This account has no baby, so currentBaby becomes null after the switch.
        AppHost.login("13900000002");
        AppHost.waitFor(() -> recipe.currentBaby == null && LoginModel.isLogin());
        AppHost.waitFor(() -> names(recipe).equals(Arrays.asList("南瓜米粉糊", "胡萝卜泥", "苹果泥")));
        RecipeTab.send("foodSearch", JSONObject.parseObject("{\"keyword\":\"粥\"}"));
        AppHost.waitFor(() -> names(recipe).equals(Arrays.asList("红薯小米粥", "菠菜猪肉粥")));
        assertEquals(View.GONE, recipe.foodEmptyLayout.getVisibility());
        RecipeTab.row(recipe.foodRecyclerView, 0).findViewById(R.id.root).performClick();
        // With no baby, babyId is still sent but has an empty value.
        assertTrue(opened(), opened().contains("foodId=4") && opened().contains("babyId="));
    }

    /**
     * Tests paging without any screen. A refresh call with true loads page 1, and each call with
     * false appends the next page. With pageSize 3 over 8 foods, the pages hold 3, 3 and 2, and
     * the short third page sets isNoMoreData, leaving page at 3 and ids 1 to 8 in order.
     */
    @Test
    public void loadMoreAppendsTheNextPageUntilAShortPage() {
        AppHost.startBackend();
        MyHttpUtil.init(RuntimeEnvironment.getApplication());
        FoodListPostData key = new FoodListPostData(999, 0, "", 0);
        key.pageSize = 3;
        RecipeModel.getFoodList(true, key);
        // The key object itself is the map key in foodsLiveHashMap, so results are read back with
        // this same instance.
        AppHost.waitFor(() -> ids(key).size() == 3);
        assertFalse(key.isNoMoreData);

        RecipeModel.getFoodList(false, key);
        AppHost.waitFor(() -> ids(key).size() == 6);
        assertFalse(key.isNoMoreData);
        // the last page is short: no more data
        RecipeModel.getFoodList(false, key);
        AppHost.waitFor(() -> ids(key).size() == 8);
        assertTrue(key.isNoMoreData);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), ids(key));
        assertEquals(Integer.valueOf(3), key.page);
    }

    private static List<String> names(RecipeFragment recipe) {
        List<String> names = new ArrayList<>();
        // Only attached child views are read, so it lists the rows laid out on screen, not the
        // whole adapter.
        for (int i = 0; i < recipe.foodRecyclerView.getChildCount(); i++) {
            names.add(String.valueOf(((TextView) recipe.foodRecyclerView.getChildAt(i).findViewById(R.id.title)).getText()));
        }
        return names;
    }

    private static List<Integer> ids(FoodListPostData key) {
        List<Integer> ids = new ArrayList<>();
        FoodListData data = RecipeModel.foodsLiveHashMap.getValue().get(key);
        // An empty list is returned until data for the key has arrived.
        if (data != null) for (FoodListData.DataDTO.ListDTO food : data.data.list) ids.add(food.id);
        return ids;
    }
}
