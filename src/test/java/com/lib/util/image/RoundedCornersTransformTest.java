/*
 * The tests check two things. A 100×200 bitmap asked for as a 50×50 target comes back 100×100: the
 * crop keeps the source's shorter side and does not scale down to the target. Transforms compare
 * equal only when radius, corner set and border all match. The disk cache keys differ whenever
 * equals does, so Glide neither mixes them in memory nor on disk.
 */
package com.lib.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;

/** The avatar and picture corners: the crop to the target shape, and which transforms Glide may take for one another. */
@RunWith(RobolectricTestRunner.class)
public class RoundedCornersTransformTest {
    /**
     * Robolectric's application, used both to build the transforms and to reach Glide's bitmap
     * pool.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSquareFromATallImageIsItsCentreSquare() {
        // Blank pixels are enough, since only the output size is checked.
        Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        Bitmap out = new RoundedCornersTransform(context, 10)
                .transform(context, BitmapResource.obtain(tall, Glide.get(context).getBitmapPool()), 50, 50).get();
        // 100 is the tall image's width: the output is the centre 100×100 square, not 50×50.
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
    }

    @Test
    public void otherRadiusCornersOrBorderAreAnotherTransform() throws Exception {
        // Glide keys its memory cache on equals and hashCode, so two transforms with the same
        // settings must match on both.
        RoundedCornersTransform all = new RoundedCornersTransform(context, 10);
        assertEquals(all, new RoundedCornersTransform(context, 10));
        assertEquals(all.hashCode(), new RoundedCornersTransform(context, 10).hashCode());
        // Each one differs from the first in one setting only: radius 20, TOP corners, or a 2 px
        // white border.
        for (RoundedCornersTransform other : new RoundedCornersTransform[]{
                new RoundedCornersTransform(context, 20),
                new RoundedCornersTransform(context, 10, RoundedCornersTransform.RoundType.TOP),
                new RoundedCornersTransform(context, 10, RoundedCornersTransform.RoundType.ALL, 2, Color.WHITE)}) {
            assertNotEquals(all, other);
            // If updateDiskCacheKey wrote the same bytes for these, a bitmap cached under one
            // transform could be served for another.
            assertFalse(Arrays.equals(cacheKey(all), cacheKey(other)));
        }
    }

    /**
     * The same settings give the same digest, so the comparison only sees what updateDiskCacheKey
     * feeds in.
     */
    private static byte[] cacheKey(RoundedCornersTransform transform) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        transform.updateDiskCacheKey(digest);
        return digest.digest();
    }
}
