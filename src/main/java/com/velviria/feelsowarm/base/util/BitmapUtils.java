package com.velviria.feelsowarm.base.util;

import android.graphics.Bitmap;

/**
 * 位图工具。
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * A copy of the bitmap scaled by scale on both sides (at least 1 px each), filtered; null for
     * a null or recycled bitmap. The source bitmap is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
