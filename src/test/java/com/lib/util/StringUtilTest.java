package com.lib.util;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.elsalix.babymo.app.android.module.recipe.data.FoodListPostData;

import org.junit.Test;

import java.util.Arrays;

/** StringUtil.attachParam: the query values a request URL carries, read back by the server with URL-decoding. */
public class StringUtilTest {
    @Test
    public void attachedValuesAreUrlEncoded() {
        assertEquals("/food?keyword=egg+%26+jam%3D1&page=1&pageSize=20",
                StringUtil.attachParam("/food", new FoodListPostData(null, null, "egg & jam=1", null)));
        assertEquals("/label?babyIds=12%2C13&type=1", StringUtil.attachParam("/label", Arrays.asList(
                new Pair<>("babyIds", "12,13"), new Pair<>("type", "1"))));
    }
}
