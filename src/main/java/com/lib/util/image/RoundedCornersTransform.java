/*
 * Glide bitmap transformation that center-crops the source to the output's aspect ratio and paints
 * it into a rounded rectangle, with an optional stroked border. A constructor turns a RoundType
 * into four per-corner flags, and setNeedCorner can replace them later. transform then rounds
 * every corner and paints square image patches over the corners whose flag is false. The radius,
 * the four flags, borderWidth and borderColor together make up the disk cache key, the hash and
 * equality, so instances with the same settings count as the same transformation.
 */
package com.lib.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Objects;

public class RoundedCornersTransform implements Transformation<Bitmap> {

    //圆角半径像素
    private float radius;
    //圆角位置
    private boolean isLeftTop;
    private boolean isRightTop;
    private boolean isLeftBottom;
    private boolean isRightBottom;

    //绘制边框的宽度和颜色
    private float borderWidth;
    private int borderColor;

    /**
     * Supplies the output bitmap, and BitmapResource.obtain hands that bitmap back to this pool
     * when Glide releases the resource.
     */
    private BitmapPool mBitmapPool;
    /**
     * Created only by the five-argument constructor. transform uses it only when borderWidth is
     * above 0, and the other constructors leave borderWidth at 0, so it is never used while null.
     */
    private Paint mBorderPaint;

    /**
     * Prefix of the disk cache key and part of hashCode. equals skips it because every instance
     * holds the same constant.
     */
    private static final String ID = "com.bumptech.glide.transformations.RoundedCornersTransform";

    //--------------各种构造函数相关方法---------------------------
    public void setNeedCorner(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom) {
        // Overrides the corners chosen from RoundType. These flags feed the cache key and equals,
        // so changing them makes the instance a different transformation.
        this.isLeftTop = isLeftTop;
        this.isRightTop = isRightTop;
        this.isLeftBottom = isLeftBottom;
        this.isRightBottom = isRightBottom;
    }

    /**
     * 四个脚均加上圆角效果的构造函数，默认情况
     *
     * @param context
     * @param radius  圆角半径像素
     */
    public RoundedCornersTransform(Context context, float radius) {
        // Uses RoundType.ALL, so all four corners are rounded and no border is drawn.
        this(context, radius, RoundType.ALL);
        mBitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    /**
     * 指定位置加上圆角效果的构造函数，可以设置边框宽度和颜色
     *
     * @param context
     * @param radius      圆角半径像素
     * @param roundType   圆角位置类型
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     */
    public RoundedCornersTransform(Context context, float radius, RoundType roundType, float borderWidth, int borderColor) {
        // Corner flags, pool and radius come from the three-argument constructor. A stroke is
        // centred on its path, which is why transform insets the border rectangle by half of
        // borderWidth.
        this(context, radius, roundType);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setFilterBitmap(true);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * 某一位置添加圆角效果的构造函数，
     *
     * @param context
     * @param radius
     * @param roundType
     */
    public RoundedCornersTransform(Context context, float radius, RoundType roundType) {
        // The flags start false, so each case sets only the corners it rounds. For example, TOP
        // leaves both bottom flags false, and transform later squares those corners.
        switch (roundType) {
            case ALL:
                isLeftTop = true;
                isRightTop = true;
                isLeftBottom = true;
                isRightBottom = true;
                break;
            case TOP:
                isLeftTop = true;
                isRightTop = true;
                break;
            case LEFT:
                isLeftTop = true;
                isLeftBottom = true;
                break;
            case RIGHT:
                isRightTop = true;
                isRightBottom = true;
                break;
            case BOTTOM:
                isLeftBottom = true;
                isRightBottom = true;
                break;
            case LEFT_TOP:
                isLeftTop = true;
                break;
            case RIGHT_TOP:
                isRightTop = true;
                break;
            case BOTTOM_LEFT:
                isLeftBottom = true;
                break;
            case BOTTOM_RIGHT:
                isRightBottom = true;
                break;
            default:
                break;
        }

        mBitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    public enum RoundType {
        ALL, LEFT, TOP, RIGHT, BOTTOM,
        LEFT_TOP, RIGHT_TOP, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    //---------------转换核心函数----------------------------

    /*
     * 以最短边截取中心部分图像放入矩形边框,按照最小缩放处理
     * 按照给定的宽高进行平铺处理
     * */
    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {

        Bitmap source = resource.get();

        //用给定宽高+原始图片宽高  确定最小比例
        int width;
        int height;

        // Takes the largest source region with the output's aspect ratio. Example: a 200x100
        // output gives ratio 0.5, so a 400x300 source is cropped to 400x200. With a 400x100 source
        // the height would be 200, which exceeds 100, so the crop becomes 200x100 instead.
        if (outWidth > outHeight) {
            float ratio = ((float) outHeight) / ((float) outWidth);
            width = source.getWidth();
            height = (int) ((source.getWidth()) * ratio);

            if (height > source.getHeight()) {
                float inverseRatio = ((float) outWidth) / ((float) outHeight);
                height = source.getHeight();
                width = (int) ((source.getHeight()) * inverseRatio);
            }

        } else if (outWidth < outHeight) {
            // Mirrors the landscape case: a 100x200 output from a 300x400 source keeps the height
            // of 400 and takes a width of 200.
            float ratio = ((float) outWidth) / ((float) outHeight);
            height = source.getHeight();
            width = (int) ((source.getHeight()) * ratio);

            if (width > source.getWidth()) {
                float inverseRatio = ((float) outHeight) / ((float) outWidth);
                width = source.getWidth();
                height = (int) ((source.getWidth()) * inverseRatio);
            }
        } else {
            // A square output uses the source's shorter side for both sides.
            width = height = Math.min(source.getWidth(), source.getHeight());
        }

        // 按裁剪后的尺寸缩放圆角半径，不改变字段以便重复使用
        float radius = this.radius * (((float) height) / ((float) outHeight));

        // The bitmap has the crop's size, not outWidth x outHeight. ARGB_8888 has an alpha
        // channel, so pixels outside the drawn shapes can be transparent.
        Bitmap bitmap = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

        // Integer halves of the leftover space centre the crop. A 400x300 source cropped to
        // 400x200 gives offsetX 0 and offsetY 50, so the shader shifts up 50 pixels.
        int offsetX = (source.getWidth() - width) / 2;
        int offsetY = (source.getHeight() - height) / 2;

        if (offsetX != 0 || offsetY != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-offsetX, -offsetY);
            shader.setLocalMatrix(matrix);
        }


        paint.setShader(shader);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Filling the whole canvas through the image shader rounds all four corners; the corner
        // flags are applied after this.
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        //边框不为0则画边框
        if (borderWidth > 0) {
            // Insetting by half the stroke width keeps the whole border inside the bitmap. For
            // example, a width of 4 gives a rectangle from 2 to size minus 2.
            rectF = new RectF(borderWidth / 2, borderWidth / 2, canvas.getWidth() - borderWidth / 2, canvas.getHeight() - borderWidth / 2);
            canvas.drawRoundRect(rectF, radius, radius, mBorderPaint);
        }
        // Each unrounded corner gets a radius-by-radius square drawn with the same shader paint,
        // which refills that corner with image pixels and makes it square.
        if (!isLeftTop) {
            canvas.drawRect(0f, 0f, radius, radius, paint);
        }
        if (!isRightTop) {
            canvas.drawRect(canvas.getWidth() - radius, 0f, canvas.getWidth(), radius, paint);
        }
        if (!isLeftBottom) {
            canvas.drawRect(0f, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (!isRightBottom) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius,
                    canvas.getWidth(), canvas.getHeight(), paint);
        }
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Writes every setting that changes the output as one UTF-8 string, so different radii,
        // corners or borders get separate disk cache entries.
        try {
            messageDigest.update((ID + radius + isLeftTop + isRightTop + isLeftBottom + isRightBottom + borderWidth + borderColor).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consistent with equals: radius, corners and border make up the hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ID, radius, isLeftTop, isRightTop, isLeftBottom, isRightBottom, borderWidth, borderColor);
    }

    /**
     * Compares the same settings that hashCode and the cache key use, so equal instances also have
     * equal hashes and cache keys.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof RoundedCornersTransform)) return false;
        RoundedCornersTransform t = (RoundedCornersTransform) o;
        return radius == t.radius && isLeftTop == t.isLeftTop && isRightTop == t.isRightTop && isLeftBottom == t.isLeftBottom
                && isRightBottom == t.isRightBottom && borderWidth == t.borderWidth && borderColor == t.borderColor;
    }
}
