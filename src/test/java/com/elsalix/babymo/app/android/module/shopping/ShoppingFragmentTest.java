package com.elsalix.babymo.app.android.module.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.shopping.data.ShopNicePostData;
import com.elsalix.babymo.app.android.module.shopping.view.ShoppingDrawerView;
import com.elsalix.babymo.app.android.util.MyHttpUtil;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lib.util.ScreenUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.BackendServer;
import io.dcloud.feature.sdk.DCUniMPSDK;

/** The shopping tab (tab 2) against the backend replacement, as the demo user sees it. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingFragmentTest {

    static MainActivity main;

    /** Logs in, taps the shopping tab in the tab bar and waits for its list. */
    static ShoppingFragment openShop() {
        main = AppHost.startLoggedIn();
        // tab2 also names the recipe tab's own page switch, which comes first in the view tree
        main.findViewById(R.id.tabBar).findViewById(R.id.tab2).performClick();
        ShoppingFragment shop = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ShoppingFragment) shop = (ShoppingFragment) f;
        ShoppingFragment found = shop;
        AppHost.waitFor(() -> found.listAdapter.getData().size() > 0);
        AppHost.settle(); // the reloads of the login and the tab switch come in, none is left to overwrite a later one
        return shop;
    }

    /**
     * The next test's MainActivity would add the tabs' shared observers again: this one's tabs go first. The app's
     * session lives in static fields, which a new process would not keep: the user logs out.
     */
    @After
    public void closeTabs() {
        FragmentTransaction remove = main.getSupportFragmentManager().beginTransaction();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) remove.remove(f);
        remove.commitNowAllowingStateLoss();
        AppHost.logout();
    }

    /** The shown row of recycler whose texts hold text as a whole line. */
    static View item(View recycler, String text) {
        ViewGroup group = (ViewGroup) recycler;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (Arrays.asList(AppHost.texts(group.getChildAt(i)).split("\n")).contains(text)) return group.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in\n" + AppHost.texts(recycler));
    }

    /** The server's entry with this id, or null. */
    static JsonObject entry(int id) {
        JsonArray list = BackendServer.get(BackendServer.DEMO_MOBILE, "/client/food/getShopList?page=1&pageSize=100")
                .getAsJsonObject("data").getAsJsonArray("list");
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static int materialStatus(int entryId, int materialId) {
        for (JsonElement m : entry(entryId).getAsJsonArray("material")) {
            if (m.getAsJsonObject().get("id").getAsInt() == materialId) return m.getAsJsonObject().get("status").getAsInt();
        }
        return -1;
    }

    @Test
    public void listServingsBoxesPagingAndEvents() {
        ShoppingFragment shop = openShop();
        View list = shop.getView().findViewById(R.id.listRecycler);
        String shown = AppHost.texts(list);
        assertTrue(shown, shown.contains("苹果泥\n-\n2\n+") && shown.contains("南瓜米粉糊\n-\n1\n+"));
        assertTrue(shown, shown.contains("高铁米粉\n10\ng") && shown.contains("南瓜\n30\ng"));
        // an entry bound again in another, new holder (as after scrolling) still lays out its materials
        BaseViewHolder again = shop.listAdapter.createViewHolder((ViewGroup) list, shop.listAdapter.getItemViewType(0));
        shop.listAdapter.bindViewHolder(again, 0);
        assertNotNull(((RecyclerView) again.itemView.findViewById(R.id.foodRecycler)).getLayoutManager());

        View apple = item(list, "苹果泥");
        apple.findViewById(R.id.add).performClick();
        AppHost.waitFor(() -> entry(202).get("num").getAsInt() == 3); // each tap sends its own request
        apple.findViewById(R.id.add).performClick();
        assertEquals("4", AppHost.texts(apple.findViewById(R.id.num)).trim());
        AppHost.waitFor(() -> entry(202).get("num").getAsInt() == 4);
        apple.findViewById(R.id.subtract).performClick();
        AppHost.waitFor(() -> entry(202).get("num").getAsInt() == 3);
        assertEquals("3", AppHost.texts(apple.findViewById(R.id.num)).trim());

        Object before = shop.listAdapter.getData().get(0);
        View rice = item(item(list, "南瓜米粉糊").findViewById(R.id.foodRecycler), "高铁米粉");
        rice.findViewById(R.id.checkBox).performClick();
        AppHost.waitFor(() -> materialStatus(201, 1) == 1 && shop.listAdapter.getData().get(0) != before);

        // 22 entries page through the server 20 at a time: refresh, then load more
        for (int i = 0; i < 20; i++) BackendServer.addShopEntry(BackendServer.DEMO_MOBILE, 2, 1);
        SmartRefreshLayout refresh = shop.getView().findViewById(R.id.smartRefreshLayout);
        refresh.autoRefresh();
        AppHost.waitFor(() -> shop.listAdapter.getData().size() == 20);
        AppHost.run(500);
        // the server refuses a load-more (the session ran out): the page is asked for again next time
        String token = MyHttpUtil.token;
        MyHttpUtil.token = "expired";
        ShopModel.getShopList(false, ShopModel.shopListPostData); // what the load-more listener calls
        AppHost.settle();
        MyHttpUtil.token = token;
        assertEquals(1, (int) ShopModel.shopListPostData.page);
        assertEquals(20, shop.listAdapter.getData().size());
        refresh.autoLoadMore();
        AppHost.waitFor(() -> shop.listAdapter.getData().size() == 22);
        AppHost.run(500);
        assertEquals(RefreshState.None, refresh.getState());
        assertTrue(AppHost.texts(refresh).contains("没有更多数据了"));
        assertEquals(2, (int) ShopModel.shopListPostData.page);

        // the mini-program's addShopList and updatePlan events reload the list
        BackendServer.addShopEntry(BackendServer.DEMO_MOBILE, 8, 1);
        DCUniMPSDK.getInstance().sendEventToApp("addShopList", "{}");
        AppHost.waitFor(() -> shop.listAdapter.getData().size() == 20 && AppHost.texts(list).startsWith("雪梨羹"));
        BackendServer.addShopEntry(BackendServer.DEMO_MOBILE, 4, 1);
        JSONObject plan = new JSONObject();
        plan.put("babyId", 1);
        plan.put("planDate", "2024-01-01");
        DCUniMPSDK.getInstance().sendEventToApp("updatePlan", plan);
        AppHost.waitFor(() -> AppHost.texts(list).startsWith("红薯小米粥"));
    }

    @Test
    public void minusStopsAtOneAndUntickingMarksUnbought() {
        ShoppingFragment shop = openShop();
        View list = shop.getView().findViewById(R.id.listRecycler);
        View entry = item(list, "南瓜米粉糊");
        entry.findViewById(R.id.subtract).performClick();
        assertEquals("1", AppHost.texts(entry.findViewById(R.id.num)).trim());
        View pumpkin = item(entry.findViewById(R.id.foodRecycler), "南瓜");
        assertTrue(((CheckBox) pumpkin.findViewById(R.id.checkBox)).isChecked() && pumpkin.findViewById(R.id.line2).isShown());
        pumpkin.findViewById(R.id.checkBox).performClick();
        AppHost.waitFor(() -> materialStatus(201, 3) == 0);
        AppHost.run(500);
        pumpkin = item(item(list, "南瓜米粉糊").findViewById(R.id.foodRecycler), "南瓜");
        assertFalse(((CheckBox) pumpkin.findViewById(R.id.checkBox)).isChecked() || pumpkin.findViewById(R.id.line2).isShown());
        assertEquals(1, entry(201).get("num").getAsInt());
    }

    @Test
    public void deletesAMaterial() {
        ShoppingFragment shop = openShop();
        View list = shop.getView().findViewById(R.id.listRecycler);
        item(item(list, "南瓜米粉糊").findViewById(R.id.foodRecycler), "高铁米粉").findViewById(R.id.foodDel).performClick();
        AppHost.waitFor(() -> entry(201).getAsJsonArray("material").size() == 1 && !AppHost.texts(list).contains("高铁米粉"));
        assertTrue(AppHost.texts(item(list, "南瓜米粉糊")).contains("南瓜\n30\ng"));
    }

    @Test
    public void deleteDialogSendsEachType() {
        ShoppingFragment shop = openShop();
        View list = shop.getView().findViewById(R.id.listRecycler);
        shop.getView().findViewById(R.id.trash).performClick();
        Dialog dialog = AppHost.dialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).startsWith("删除已购买的食材\n清空购物清单\n取消"));
        // type 0: the bought 南瓜 goes, the rest stays
        dialog.findViewById(R.id.subTitleOne).performClick();
        assertFalse(dialog.isShowing());
        AppHost.waitFor(() -> !AppHost.texts(list).contains("南瓜\n30\ng"));
        assertTrue(AppHost.texts(list).contains("高铁米粉") && AppHost.texts(list).contains("苹果泥"));
        assertEquals(1, entry(201).getAsJsonArray("material").size());
        // type 1: the whole list goes
        shop.getView().findViewById(R.id.trash).performClick();
        AppHost.dialog().findViewById(R.id.subTitleTwo).performClick();
        AppHost.waitFor(() -> shop.listAdapter.getData().isEmpty());
        assertEquals(0, BackendServer.get(BackendServer.DEMO_MOBILE, "/client/food/getShopList?page=1&pageSize=20")
                .getAsJsonObject("data").getAsJsonArray("list").size());
    }

    @Test
    public void recommendedGoodsShopAndDrawer() {
        ShoppingFragment shop = openShop();
        AppHost.waitFor(() -> shop.bottomAdapter.getData().size() == 3);
        AppHost.run(300);
        View goods = shop.getView().findViewById(R.id.bottomRecycler);
        assertEquals("婴儿辅食碗\n硅胶软勺\n宝宝围兜\n", AppHost.texts(goods));
        assertTrue(item(goods, "硅胶软勺").findViewById(R.id.image).isShown());
        item(goods, "硅胶软勺").performClick();
        assertEquals(UniAppUtil.PATH.PRODUCT_DETAIL.path + "?id=2", DCUniMPSDK.getInstance().getOpenedUniMP().getRedirectPath());
        shop.getView().findViewById(R.id.shopIndex).performClick();
        assertEquals(UniAppUtil.PATH.SHOP_INDEX.path, DCUniMPSDK.getInstance().getOpenedUniMP().getRedirectPath());

        // the drawer opened after the first layout; scrolling the list closes it, dragging it up opens it
        ShoppingDrawerView drawer = shop.getView().findViewById(R.id.bottomDrawer);
        int open = ScreenUtil.dip2px(drawer.getContext(), 140);
        assertEquals(open, ((ViewGroup.MarginLayoutParams) drawer.getLayoutParams()).bottomMargin);
        ((RecyclerView) shop.getView().findViewById(R.id.listRecycler)).smoothScrollBy(0, 200);
        AppHost.run(500);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) drawer.getLayoutParams()).bottomMargin);
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 800, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 740, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 740, 0));
        AppHost.run(500);
        assertEquals(open, ((ViewGroup.MarginLayoutParams) drawer.getLayoutParams()).bottomMargin);

        // a full page of 3 with the hidden 辅食料理机 is not the last; the next page is added to the strip
        ShopNicePostData three = new ShopNicePostData();
        three.pageSize = 3;
        ShopModel.getNiceShopList(true, three);
        AppHost.waitFor(() -> shop.bottomAdapter.getData().size() == 2);
        assertFalse(three.isNoMoreData);
        ShopModel.getNiceShopList(false, three);
        AppHost.waitFor(() -> shop.bottomAdapter.getData().size() == 3);
        assertEquals("婴儿辅食碗\n硅胶软勺\n宝宝围兜\n", AppHost.texts(goods));
    }

    @Test
    public void loggedOutAndEmptyStates() {
        ShoppingFragment shop = openShop();
        View none = shop.getView().findViewById(R.id.noDataGroup);
        // the mini-program logs the user out
        DCUniMPSDK.getInstance().sendEventToApp("userLogout", "{}");
        AppHost.run(500);
        assertTrue(none.isShown());
        assertFalse(shop.getView().findViewById(R.id.smartRefreshLayout).isShown());
        assertEquals("请登录获取更多服务\n登录\n", AppHost.texts(none));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        none.findViewById(R.id.seeFoodTv).performClick();
        assertTrue(AppHost.startNext() instanceof LoginActivity);

        // a new user has an empty list; its button goes to the recipe tab
        AppHost.login("13900000001");
        AppHost.waitFor(() -> AppHost.texts(none).equals("购物清单没有任何物品\n查看食谱\n"));
        none.findViewById(R.id.seeFoodTv).performClick();
        AppHost.run(500);
        assertEquals(2, ((ViewPager) shop.getActivity().findViewById(R.id.viewpager)).getCurrentItem());
    }
}
