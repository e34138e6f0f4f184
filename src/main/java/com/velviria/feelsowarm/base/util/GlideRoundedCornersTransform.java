/*
 * A Glide transformation that first center-crops to the target size, then redraws the result
 * through a rounded-rect path. Corner radii come from the chosen CornerType: only the selected
 * corners get the radius and the rest stay square. Pixels outside the path are not painted in the
 * ARGB_8888 output. equals compares radius and cornerType, while hashCode and updateDiskCacheKey
 * combine ID with both. Glide can therefore share cached results between instances with the same
 * pair.
 */
package com.velviria.feelsowarm.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * glide 的圆角变换
 * 自定义显示特殊的圆角痛处
 */
public class GlideRoundedCornersTransform extends com.bumptech.glide.load.resource.bitmap.CenterCrop {

    /**
     * 裁切的角的类型
     */
    public enum CornerType {
        /**
         * 图片四个角均裁切
         */
        ALL,
        /**
         * 左上角
         */
        TOP_LEFT,
        /**
         * 右上角
         */
        TOP_RIGHT,
        /**
         * 左下角
         */
        BOTTOM_LEFT,
        /**
         * 右下角
         */
        BOTTOM_RIGHT,
        /***
         * 顶部的两个角
         */
        TOP,
        /**
         * 底部的两个角
         */
        BOTTOM,
        /**
         * 左边两个角
         */
        LEFT,
        /**
         * 右边两个角
         */
        RIGHT,
        /**
         * 左上角和右下角
         */
        TOP_LEFT_BOTTOM_RIGHT,
        /**
         * 右上角和左下角
         */
        TOP_RIGHT_BOTTOM_LEFT,
        /**
         * 左上角和右上角和右下角
         */
        TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT,
        /**
         * 右上角和右下角和左下角
         */
        TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT

    }

    /**
     * Mixed into both the memory hash and the disk cache key. Changing it makes previously cached
     * transformed images stop matching.
     */
    private static final String ID = "com.velviria.plat.baseGlideRoundedCornersTransform.1";
    /**
     * CHARSET comes from Glide's Key interface, so the bytes are stable across runs.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Used as both the x and y radius of each selected corner, so corners are circular arcs. It is
     * measured in pixels of the cropped bitmap.
     */
    private float radius;//圆角的半径

    /**
     * Must not be null: a switch on a null enum throws NullPointerException in applyCorners.
     */
    private CornerType cornerType;//裁切圆角的类型

    /**
     *
     * @param radius 圆角的半径
     * @param cornerType 裁切类型
     */
    public GlideRoundedCornersTransform(float radius,CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Rounding is applied after the crop, so the radius refers to the final output size. For
        // example, a 1000×500 source requested at 200×200 is cropped to 200×200 first, then
        // rounded.
        Bitmap transform = super.transform(pool, toTransform, outWidth, outHeight);
        return roundBitmap(pool, transform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap toTransform) {
        // Guards against a null crop result, in which case nothing is drawn.
        if (toTransform == null) {
            return null;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // A pooled bitmap of the same size is reused when available; otherwise a new one is
        // allocated.
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap
                .Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap
                    .Config.ARGB_8888);
        }

        //创建一局赋予图片进行圆角化处理
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        //获取的bitmap作为着色器对左后的图片进行着色处理
        //TileMode 当着色的范围大于图片实际的背景就直接用 Shader.TileMode.CLAMP进行边缘着色，也可以使用其他的模式来处理
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader
                .TileMode.CLAMP);
        paint.setShader(shader);
        // Anti-aliasing smooths the curved edges of the rounded corners.
        paint.setAntiAlias(true);

        //绘制自定义圆角图片的方法
        applyCorners(canvas, paint, new Path(), width, height);
        return bitmap;
    }


    /**
     * 按裁切类型生成各角的半径，通过绘制圆角路径来做圆角处理
     *
     * @param canvas 画布
     * @param paint  画笔
     * @param path   路径
     * @param width  图片的宽度
     * @param height 图片的高度
     */
    private void applyCorners(Canvas canvas, Paint paint, Path path, int width, int height) {

        // Each radii array holds 8 floats: an (x, y) pair per corner in the order top-left,
        // top-right, bottom-right, bottom-left, as Path.addRoundRect expects. For example, TOP
        // sets the first two pairs to radius and leaves the bottom pairs 0.
        switch (cornerType) {
            case ALL:
                final float[] radiusArrayAll = {
                        radius, radius,
                        radius, radius,
                        radius, radius,
                        radius, radius};
                drawRoundRect(radiusArrayAll, canvas, paint, path, width, height);
                break;
            case TOP_LEFT:
                final float[] radiusArrayTop_Left = {
                        radius, radius,
                        0, 0,
                        0, 0,
                        0, 0};
                drawRoundRect(radiusArrayTop_Left, canvas, paint, path, width, height);
                break;
            case TOP_RIGHT:
                final float[] radiusArrayTop_Right = {
                        0, 0,
                        radius, radius,
                        0, 0,
                        0, 0};
                drawRoundRect(radiusArrayTop_Right, canvas, paint, path, width, height);
                break;
            case BOTTOM_RIGHT:
                final float[] radiusArrayBottom_Right = {
                        0, 0,
                        0, 0,
                        radius, radius,
                        0, 0};
                drawRoundRect(radiusArrayBottom_Right, canvas, paint, path, width, height);
                break;
            case BOTTOM_LEFT:
                final float[] radiusArrayBottom_Left = {
                        0, 0,
                        0, 0,
                        0, 0,
                        radius, radius};
                drawRoundRect(radiusArrayBottom_Left, canvas, paint, path, width, height);
                break;
            case TOP:
                final float[] radiusArrayTop = {
                        radius, radius,
                        radius, radius,
                        0, 0,
                        0, 0};
                drawRoundRect(radiusArrayTop, canvas, paint, path, width, height);
                break;
            case BOTTOM:
                final float[] radiusArrayBottom = {
                        0, 0,
                        0, 0,
                        radius, radius,
                        radius, radius};
                drawRoundRect(radiusArrayBottom, canvas, paint, path, width, height);
                break;
            case LEFT:
                final float[] radiusArrayLeft = {
                        radius, radius,
                        0, 0,
                        0, 0,
                        radius, radius};
                drawRoundRect(radiusArrayLeft, canvas, paint, path, width, height);
                break;
            case RIGHT:
                final float[] radiusArrayRight = {
                        0, 0,
                        radius, radius,
                        radius, radius,
                        0, 0};
                drawRoundRect(radiusArrayRight, canvas, paint, path, width, height);
                break;
            case TOP_LEFT_BOTTOM_RIGHT:
                final float[] radiusArrayTop_LeftBottom_Right = {
                        radius, radius,
                        0, 0,
                        radius, radius,
                        0, 0};
                drawRoundRect(radiusArrayTop_LeftBottom_Right, canvas, paint, path, width, height);
                break;
            case TOP_RIGHT_BOTTOM_LEFT:
                final float[] radiusArrayTop_RightBottom_Left = {
                        0, 0,
                        radius, radius,
                        0, 0,
                        radius, radius};
                drawRoundRect(radiusArrayTop_RightBottom_Left, canvas, paint, path, width, height);
                break;
            case TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT:
                final float[] radiusArrayTop_LeftTop_RightBottom_Right = {
                        radius, radius,
                        radius, radius,
                        radius, radius,
                        0, 0};
                drawRoundRect(radiusArrayTop_LeftTop_RightBottom_Right, canvas, paint, path, width,
                        height);
                break;
            case TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT:
                final float[] radiusArrayTop_RightBottom_RightBottom_Left = {
                        0, 0,
                        radius, radius,
                        radius, radius,
                        radius, radius};
                drawRoundRect(radiusArrayTop_RightBottom_RightBottom_Left, canvas, paint, path,
                        width, height);
                break;
            default:
                // No current constant reaches this branch. A constant added to CornerType without
                // a case here would throw while the image loads.
                throw new RuntimeException("RoundedCorners type not belong to CornerType");
        }

    }

    /**
     * 用圆角路径在画布上绘制图片
     */
    private void drawRoundRect(float[] radii, Canvas canvas, Paint paint, Path path, int width,
                               int
                                       height) {
        // The rectangle covers the whole bitmap, so only the rounded corners cut anything away.
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        // Filling the path with the bitmap-shader paint copies image pixels only inside the path;
        // outside it, the canvas is left as it was.
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideRoundedCornersTransform) {
            GlideRoundedCornersTransform other = (GlideRoundedCornersTransform) o;
            // Float.compare is used instead of ==, so NaN radii compare equal and 0.0 and -0.0 do
            // not.
            return Float.compare(other.radius, radius) == 0 && other.cornerType == cornerType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = ID.hashCode();
        result = 31 * result + Float.floatToIntBits(radius);
        // The enum name's hash is stable between runs, unlike the identity-based hashCode of the
        // enum constant. Equal transforms get equal hashes, as equals requires.
        result = 31 * result + String.valueOf(cornerType).hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is added as its 4 raw big-endian bytes, so any change in the float changes
        // the disk key.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
        // The constant's name is part of the key, so renaming a constant invalidates disk entries
        // made with it.
        messageDigest.update(String.valueOf(cornerType).getBytes(CHARSET));
    }
}
