package com.velviria.feelsowarm.pingli.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;

/**
 * Draws a drawable in place of the characters it covers, scaled to the line's text height and
 * centred on it, so an icon label (hot, recommended) sits level with the title that follows.
 */
public class IconSpan extends ReplacementSpan {

    private final Drawable drawable;

    public IconSpan(Context context, @DrawableRes int drawableRes) {
        drawable = ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * Width of the icon when drawn at the text height of paint, keeping its aspect ratio.
     */
    private int iconWidth(Paint paint) {
        if (drawable == null) {
            return 0;
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int height = fm.descent - fm.ascent;
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        if (intrinsicHeight <= 0 || intrinsicWidth <= 0) {
            return height;
        }
        return intrinsicWidth * height / intrinsicHeight;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        return iconWidth(paint);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        if (drawable == null) {
            return;
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int iconTop = y + fm.ascent;
        int iconBottom = y + fm.descent;
        drawable.setBounds(0, 0, iconWidth(paint), iconBottom - iconTop);
        canvas.save();
        canvas.translate(x, iconTop);
        drawable.draw(canvas);
        canvas.restore();
    }
}
