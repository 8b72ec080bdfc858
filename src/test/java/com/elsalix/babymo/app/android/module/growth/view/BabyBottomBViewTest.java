/*
 * Robolectric test of the bar under a feed post, on the demo account's 午睡 row, which is post 102.
 * A tap on likeCover slides a LikeGroup picker into likeContainer; picking the ic_card8 symbol
 * likes the post, and the test checks both the row and the post as the backend now returns it. A
 * second tap on likeCover removes the like. WXUtil.iwxapi is swapped for a dynamic proxy that
 * records the arguments of sendReq, so the share button's request can be inspected. post reads a
 * post back from the server's list for baby 12.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.GrowthFragment;
import com.elsalix.babymo.app.android.module.growth.GrowthHost;
import com.elsalix.babymo.app.android.module.view.LikeGroup;
import com.elsalix.babymo.app.android.util.WXUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The bar under a post: like with a symbol from LikeGroup, unlike, share to WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BabyBottomBViewTest {
    /**
     * Runs after each test so that the next one starts a fresh activity and login.
     */
    @After
    public void close() {
        GrowthHost.close();
    }

    @Test
    public void likeUnlikeAndShareAPost() {
        GrowthFragment g = GrowthHost.start(BackendServer.DEMO_MOBILE);
        View nap = GrowthHost.row(GrowthHost.page(g), "午睡");
        View like = nap.findViewById(R.id.like);
        TextView likeNum = nap.findViewById(R.id.likeNum);
        // 午睡 starts unliked, matching the empty likeNum the feed test sees.
        assertFalse(like.isSelected());

        nap.findViewById(R.id.likeCover).performClick();
        AppHost.run(400); // the picker slides in
        ViewGroup container = nap.findViewById(R.id.likeContainer);
        assertTrue(container.getChildAt(0) instanceof LikeGroup);
        LikeGroup picker = (LikeGroup) container.getChildAt(0);
        // Picks the symbol by its drawable resource rather than its index; the server then stores
        // it as "glad".
        for (int i = 0; i < picker.getChildCount(); i++) {
            ImageView symbol = (ImageView) picker.getChildAt(i);
            if (shadowOf(symbol.getDrawable()).getCreatedFromResId() == R.mipmap.ic_card8) symbol.performClick();
        }
        AppHost.waitFor(() -> like.isSelected());
        assertEquals("1", likeNum.getText().toString());
        JsonObject post = post(102);
        assertTrue(post.get("isLikeEd").getAsBoolean());
        assertEquals("glad", post.get("likeEdSymbol").getAsString());
        assertEquals(1, post.get("likeNum").getAsInt());
        // After a further 400 ms the picker has slid out and been removed from likeContainer.
        AppHost.run(400);
        assertEquals(0, container.getChildCount()); // the picker slid out

        nap.findViewById(R.id.likeCover).performClick(); // a second tap takes the like back
        AppHost.waitFor(() -> !like.isSelected());
        assertEquals("", likeNum.getText().toString());
        assertFalse(post(102).get("isLikeEd").getAsBoolean());
        assertEquals(0, post(102).get("likeNum").getAsInt());

        List<Object> sent = new ArrayList<>();
        // The proxy stands in for WeChat: it records the request passed to sendReq and answers
        // TRUE for methods returning boolean, null for all others.
        WXUtil.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add(args[0]);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }); // WeChat, installed
        nap.findViewById(R.id.share).performClick();
        // One request for a chat share (WXSceneSession), carrying the post's title, its
        // description and a thumbnail, and pointing the mini-program to the detail page of post
        // 102.
        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("午睡", req.message.title);
        assertEquals("睡了两个小时", req.message.description);
        assertNotNull(req.message.thumbData);
        assertEquals("/package/post/detail/index?id=102", ((WXMiniProgramObject) req.message.mediaObject).path);
    }

    private static JsonObject post(int id) {
        // Searches the first page of 20 posts for baby 12 and returns null if the id is not among
        // them.
        for (JsonElement p : BackendServer.get(BackendServer.DEMO_MOBILE, "/client/post/getPostList?babyIds=12&page=1&pageSize=20").getAsJsonArray("data")) {
            if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        }
        return null;
    }
}
