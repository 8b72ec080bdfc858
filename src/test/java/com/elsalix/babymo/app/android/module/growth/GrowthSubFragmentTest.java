/*
 * Robolectric tests of a GrowthSubFragment feed page, reached through GrowthHost.start on the
 * seeded demo account. They read the page's rows and bound views, switch between list and photo
 * layouts with the header's filter button and check that the choice is written to the account's
 * postLayout on the server, page through posts seeded with BackendServer.addPost via the
 * SmartRefreshLayout, and send the mini-program's events through DCUniMPSDK to trigger reloads.
 * GrowthModel.getPostList(refresh, growthPostData) is called directly to force loads, and its
 * results reach the page through the MutableLiveData kept per growthPostData in
 * growthDataMutableLiveData. The private helpers build the expected day header, seed a post for
 * baby 11 and read values back from the server or from a row.
 */
package com.elsalix.babymo.app.android.module.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.data.GrowthData;
import com.elsalix.babymo.app.android.module.view.ImageBigGroup;
import com.elsalix.babymo.app.android.module.view.ImageGroup;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.lib.util.http.HttpUtil;
import com.lib.view.BaseCardView;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;
import io.dcloud.feature.sdk.DCUniMPSDK;
import okhttp3.OkHttpClient;

/** The feed pages: list and photo modes, paging through the server, reloads on the mini-program's events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GrowthSubFragmentTest {
    /**
     * Runs after each test so that the next one starts a fresh activity and login.
     */
    @After
    public void close() {
        GrowthHost.close();
    }

    @Test
    public void feedShowsPostsAsListOrPhotosAndKeepsTheChosenLayout() throws IOException {
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        GrowthSubFragment all = GrowthHost.page(g);
        // Seven rows: the combined page's six posts plus one blank row that closes the list.
        assertEquals(7, GrowthHost.rows(all).size()); // six posts and the closing blank row
        // Java serialization throws NotSerializableException if any object reachable from
        // growthData is not Serializable, so this line fails the test in that case.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(all.growthData); // can travel in an intent

        // row only finds rows the RecyclerView has bound, which the tall h2000dp screen of @Config
        // allows for these first rows.
        View first = GrowthHost.row(all, "第一口南瓜糊"), nap = GrowthHost.row(all, "午睡"), walk = GrowthHost.row(all, "公园散步");
        List<GrowthData.DataDTO> posts = all.growthData.data; // newest first: 第一口南瓜糊, 午睡, 公园散步, ...
        assertEquals(View.VISIBLE, first.findViewById(R.id.dateLayout).getVisibility());
        assertEquals(day(posts.get(0)), text(first, R.id.date));
        assertTrue(text(first, R.id.timeTv).startsWith("小满妈妈 "));
        assertEquals("吃得满脸都是", text(first, R.id.cardDesc));
        assertEquals("2", text(first, R.id.msgNum));
        assertEquals("1", text(first, R.id.likeNum));
        assertTrue(first.findViewById(R.id.like).isSelected());
        assertEquals(Color.parseColor("#FDC942"), ((BaseCardView) first.findViewById(R.id.cardLayout)).getCardBackgroundColor().getDefaultColor());
        assertEquals(View.VISIBLE, first.findViewById(R.id.babiesHorGroup).getVisibility()); // the ALL page shows whose post
        // a day header only where the day changes; no photo: the mood's picture
        assertEquals(day(posts.get(0)).equals(day(posts.get(1))), nap.findViewById(R.id.dateLayout).getVisibility() == View.GONE);
        // A post without a photo shows the ic_mood_happy resource in cardImage.
        assertEquals(R.mipmap.ic_mood_happy, shadowOf(((ImageView) nap.findViewById(R.id.cardImage)).getDrawable()).getCreatedFromResId());
        // A post with no likes shows an empty string rather than "0".
        assertEquals("", text(nap, R.id.likeNum));
        assertEquals(day(posts.get(2)), text(walk, R.id.date));

        // The filter switches to photo mode; the test waits both for the first row to become
        // BABY_GROWTH_LIST_BIG_PIC and for the server's postLayout to read 1.
        View filter = g.getView().findViewById(R.id.filter);
        filter.performClick();
        AppHost.waitFor(() -> GrowthHost.type(all, 0) == AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_PIC);
        AppHost.waitFor(() -> postLayout() == 1);
        assertTrue(filter.isSelected());
        // Counts the photo cells and the month title rows of the photo layout.
        int photos = 0, months = 0;
        for (int i = 0; i < GrowthHost.rows(all).size(); i++) {
            if (GrowthHost.type(all, i) == AdapterUtil.TYPE.BABY_GROWTH_LIST_MINI_PIC) photos++;
            if (GrowthHost.type(all, i) == AdapterUtil.TYPE.BABY_GROWTH_LIST_MONTH_TITLE) months++;
        }
        assertEquals(4, photos); // 1 + 2 + 1 photos of the three posts that have any
        // Expected month titles come from updatedAt: "M月" in the current year, otherwise
        // "yyyy年M月". The LinkedHashSet keeps first-seen order, so iterator().next() is the newest
        // post's month; for example a post updated in March of this year gives "3月".
        Set<String> monthNames = new LinkedHashSet<>();
        for (GrowthData.DataDTO post : all.growthData.data) {
            LocalDate d = OffsetDateTime.parse(post.updatedAt).toLocalDate();
            monthNames.add(d.getYear() == LocalDate.now().getYear() ? d.getMonthValue() + "月" : d.getYear() + "年" + d.getMonthValue() + "月");
        }
        assertEquals(monthNames.size(), months);
        // The photo section's heading "所有图片" must be followed directly by the newest month's
        // title.
        assertTrue(AppHost.texts(all.getView()).contains("所有图片\n" + monthNames.iterator().next()));

        // a reload keeps the grid, so the list stays where it was scrolled
        AppHost.settle();
        RecyclerView.LayoutManager grid = all.listRecycler.getLayoutManager();
        GrowthData shown = all.growthData;
        GrowthModel.getPostList(true, all.growthPostData);
        AppHost.waitFor(() -> all.growthData != shown);
        AppHost.settle();
        assertSame(grid, all.listRecycler.getLayoutManager());
        // the memoir cards, given the posts in another order, open the post each one shows
        ImageBigGroup cards = GrowthHost.row(all, AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_PIC).findViewById(R.id.viewpager);
        // The cards get the posts in reverse order, and each card's click must open the id of the
        // post whose title that card shows, so a card is tied to its own post rather than to its
        // position.
        List<GrowthData.DataDTO> reversed = new ArrayList<>(all.growthData.data);
        Collections.reverse(reversed);
        cards.setImages(reversed);
        AppHost.run(200);
        assertTrue(cards.getChildCount() > 1);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            card.performClick();
            String id = Uri.parse(AppHost.opened()).getQueryParameter("id");
            assertEquals(text(card, R.id.cardTitle), reversed.stream().filter(p -> String.valueOf(p.id).equals(id)).findFirst().get().title);
        }
        // photos given again after none are shown
        ImageGroup images = new ImageGroup(g.getContext());
        images.setImages(null);
        images.setImages(new ArrayList<>(Collections.singletonList("a.png")));
        assertNotNull(images.getAdapter());
        assertEquals(1, images.getAdapter().getItemCount());

        // the layout comes back from the server with the account
        AppHost.login(BackendServer.DEMO_MOBILE);
        AppHost.run(1000);
        assertTrue(filter.isSelected());
        assertEquals(AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_PIC, GrowthHost.type(all, 0));

        // The second toggle returns to the list layout: the first row becomes
        // BABY_GROWTH_LIST_RIGHT_PIC and the server's postLayout becomes 0.
        filter.performClick();
        AppHost.waitFor(() -> GrowthHost.type(all, 0) == AdapterUtil.TYPE.BABY_GROWTH_LIST_RIGHT_PIC);
        AppHost.waitFor(() -> postLayout() == 0);
    }

    @Test
    public void feedPagesThroughTheServerAndReloadsOnMiniProgramEvents() {
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        GrowthHost.head(g, 1).findViewById(R.id.image).performClick(); // 小满
        AppHost.waitFor(() -> GrowthHost.page(g) != null && GrowthHost.page(g).growthData != null);
        GrowthSubFragment page = GrowthHost.page(g);
        // 小满's own page holds 4 posts before any are added.
        assertEquals(4, page.growthData.data.size());
        AppHost.run(1000); // the reloads of the page change have all answered

        // 20 new posts for baby 11 on top of her 4 make 24. A pull to refresh then brings a full
        // first page of 20, the newest first, so 记录19, added last, comes first; isNoMoreData stays
        // false because the page was full.
        for (int i = 0; i < 20; i++) add("记录" + i);
        AppHost.run(500);
        assertTrue(page.smartRefreshLayout.autoRefresh()); // pull to refresh: a full first page now
        AppHost.waitFor(() -> "记录19".equals(page.growthData.data.get(0).title));
        assertEquals(20, page.growthData.data.size());
        assertFalse(page.growthPostData.isNoMoreData);

        // autoLoadMore is asserted true only once the refresh has returned to RefreshState.None.
        AppHost.waitFor(() -> page.smartRefreshLayout.getState() == RefreshState.None);
        assertTrue(page.smartRefreshLayout.autoLoadMore());
        // The load-more brings the remaining 4 posts, 24 in all, and sets isNoMoreData. The rows
        // are 24 posts plus the blank row, 25 in all, and 打疫苗 is the oldest post, at the end.
        AppHost.waitFor(() -> page.growthData.data.size() == 24);
        assertTrue(page.growthPostData.isNoMoreData);
        assertEquals(25, GrowthHost.rows(page).size());
        assertEquals("打疫苗", page.growthData.data.get(23).title);

        // For each event a post titled with the event name is added, and then the event is sent.
        // delPost carries the bare id string, the others a JSONObject with babyIds [11] and
        // postId. The new post being first after the reload shows that the event triggered one.
        for (String event : new String[]{"createPost", "editPost", "delPost", "postLike", "addComment"}) {
            int id = add(event);
            JSONObject data = new JSONObject();
            data.put("babyIds", new JSONArray(Collections.singletonList(11)));
            data.put("postId", String.valueOf(id));
            DCUniMPSDK.getInstance().sendEventToApp(event, event.equals("delPost") ? String.valueOf(id) : data);
            AppHost.waitFor(() -> event.equals(page.growthData.data.get(0).title));
        }
    }

    @Test
    public void failedLoadMoreKeepsThePostsAndTheirPage() {
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        GrowthHost.head(g, 1).findViewById(R.id.image).performClick(); // 小满
        AppHost.waitFor(() -> GrowthHost.page(g) != null && GrowthHost.page(g).growthData != null);
        GrowthSubFragment page = GrowthHost.page(g);
        AppHost.run(1000);
        for (int i = 0; i < 20; i++) add("记录" + i);
        // A direct refresh loads the first page of 20 posts, out of 24.
        GrowthModel.getPostList(true, page.growthPostData);
        AppHost.waitFor(() -> page.growthData.data.size() == 20);
        AppHost.settle();
        // The LiveData for this growthPostData, through which the model posts each result to the
        // page.
        MutableLiveData<GrowthData> posted = GrowthModel.growthDataMutableLiveData.get(page.growthPostData);

        // The swapped client throws IOException on every request; the finally block restores the
        // real client even if getPostList throws, so later loads are online again.
        OkHttpClient online = HttpUtil.okHttpClient; // offline for one load-more
        HttpUtil.okHttpClient = online.newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build();
        try {
            GrowthModel.getPostList(false, page.growthPostData);
            AppHost.settle();
        } finally {
            HttpUtil.okHttpClient = online;
        }
        // After the failed load-more the page number stays at 1, the 20 posted posts remain, and
        // the rows stay at 20 plus the blank row.
        assertEquals(1, page.growthPostData.page);
        assertEquals(20, posted.getValue().data.size());
        assertEquals(21, GrowthHost.rows(page).size());
        GrowthModel.getPostList(false, page.growthPostData); // again, online: the second page follows
        AppHost.waitFor(() -> page.growthData.data.size() == 24);

        AppHost.settle();
        // With nothing posted and page 1, a load-more posts the second page on its own, which
        // holds the remaining 4 posts.
        posted.setValue(null); // a load-more before any page was posted
        page.growthPostData.page = 1;
        GrowthModel.getPostList(false, page.growthPostData);
        AppHost.settle();
        assertEquals(4, posted.getValue().data.size());
    }

    /** The day header the app shows for a post: 今天 or M月d日. */
    private static String day(GrowthData.DataDTO post) {
        // Uses createdAt in local time and gives "今天" for today, otherwise for example March 5
        // gives "3月5日".
        LocalDate d = OffsetDateTime.parse(post.createdAt).toLocalDate();
        return d.equals(LocalDate.now()) ? "今天" : d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
    }

    private static int add(String title) {
        // Seeds a post for baby 11 with no images and an empty description, and returns its new
        // id.
        return BackendServer.addPost(BackendServer.DEMO_MOBILE, Collections.singletonList(11), Collections.emptyList(), title, "", "none");
    }

    /**
     * Reads the account's saved layout from the server: 0 after the list toggle and 1 after the
     * photo toggle in the tests above.
     */
    private static int postLayout() {
        return BackendServer.get(BackendServer.DEMO_MOBILE, "/client/user/getUserInfo").getAsJsonObject("data")
                .getAsJsonObject("sets").get("postLayout").getAsInt();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
