/*
 * An ImageSpan that can rescale its drawable to a target height, keeping the aspect ratio, and
 * that centres the image on the middle of the surrounding text. getDrawable applies the scaling to
 * the drawable's bounds. getSize and draw both read those bounds through getDrawable, so measuring
 * and drawing agree. getSize stretches the line metrics to the image height around the font
 * centre, and draw translates the canvas to that same centre.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/*
 * 可缩放的ImageSpan
 * 1. 实现垂直居中
 * 2. 按照给定的高度进行等比缩放
 */
public class ScalableImageSpan extends ImageSpan {

    /**
     * MIN_VALUE means no target height; while it holds, getDrawable leaves the bounds as ImageSpan
     * set them.
     */
    private int targetHeight = Integer.MIN_VALUE;

    public ScalableImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public ScalableImageSpan(@NonNull Context context, @NonNull Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            // Example: ascent -20 and descent 5 give fontHeight 25, so centerY = -20 + 12 = -8; a
            // 40px drawable then gets ascent -28 and bottom 12.
            int centerY = fmPaint.ascent + fontHeight / 2;

            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The width is rect.right because scaled bounds always start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // Save and restore keep the translate from leaking into later drawing on the same canvas.
        canvas.save();
        Rect rect = drawable.getBounds();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        int fontHeight = fmPaint.descent - fmPaint.ascent;
        //注意fontHeight可能大于drHeight
        int transY = y + fmPaint.descent - fontHeight / 2 - (rect.bottom - rect.top) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = super.getDrawable();
        if (targetHeight != Integer.MIN_VALUE) {
            Rect rect = drawable.getBounds();
            // Example: bounds 60x30 with a target of 20 give scale 0.667, so the new bounds are
            // 40x20 after rounding. If the same drawable comes back on a later call, its height
            // already equals the target, so the scale is 1.
            float scale = 1.0f * targetHeight / rect.height();
            rect.set(0, 0, (int) (rect.right * scale + 0.5f), (int) (rect.bottom * scale + 0.5f));
            drawable.setBounds(rect);
        }
        return drawable;
    }

    /**
     * Returns this for chaining; call it before the span is measured, since getSize reads the
     * scaled bounds.
     */
    public ScalableImageSpan setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
        return this;
    }
}
