package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;

/**
 * 拼接富文本：append 一段文字，随后的 set* 作用在这一段上，create 得到结果。
 * <pre>
 * new SpanUtils().append("余额: ").append("30N币").setForegroundColor(color).create();
 * </pre>
 * Only the last appended piece takes the styles set after it; earlier pieces keep theirs.
 */
public class SpanUtils {

    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_BASELINE = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_TOP = 3;

    /** Colour of the highlighted action text (applyStyle). */
    private static final int STYLE_COLOR = 0xFFFF4A7E;

    private final Context context;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    // the piece being built and its styles
    private CharSequence text;
    private int foregroundColor;
    private boolean hasForegroundColor;
    private int fontSize = -1;
    private boolean fontSizeIsSp;
    private boolean bold;

    public SpanUtils() {
        this(null);
    }

    /** With a context, image sizes given to appendImage are in dp; without, in px. */
    public SpanUtils(Context context) {
        this.context = context;
    }

    public SpanUtils append(@NonNull CharSequence text) {
        flush();
        this.text = text;
        return this;
    }

    /**
     * Appends an image drawn at width x height (dp with a context, else px), aligned to the text
     * line by align (ALIGN_BOTTOM, ALIGN_BASELINE, ALIGN_CENTER, ALIGN_TOP).
     */
    public SpanUtils appendImage(@NonNull Bitmap bitmap, int align, int width, int height) {
        flush();
        int w = toPx(width);
        int h = toPx(height);
        Drawable drawable = context != null
                ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, w, h);
        int start = builder.length();
        builder.append("\u200b");
        builder.setSpan(new AlignedImageSpan(drawable, align), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setForegroundColor(@ColorInt int color) {
        this.foregroundColor = color;
        this.hasForegroundColor = true;
        return this;
    }

    /** @param isSp true: size in sp; false: size in px */
    public SpanUtils setFontSize(int size, boolean isSp) {
        this.fontSize = size;
        this.fontSizeIsSp = isSp;
        return this;
    }

    public SpanUtils setBold() {
        this.bold = true;
        return this;
    }

    /** Highlights the current piece as action text (theme colour, bold). */
    public SpanUtils applyStyle() {
        return setForegroundColor(STYLE_COLOR).setBold();
    }

    public SpannableStringBuilder create() {
        flush();
        return builder;
    }

    private int toPx(int size) {
        if (context == null) {
            return size;
        }
        return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Writes the current piece with its styles into the builder and starts afresh. */
    private void flush() {
        if (text != null) {
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (hasForegroundColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
            }
            if (fontSize >= 0) {
                builder.setSpan(new AbsoluteSizeSpan(fontSize, fontSizeIsSp), start, end, flag);
            }
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
            }
        }
        text = null;
        hasForegroundColor = false;
        fontSize = -1;
        fontSizeIsSp = false;
        bold = false;
    }

    /** Draws a drawable of fixed bounds, aligned to the line as asked. */
    private static class AlignedImageSpan extends ReplacementSpan {
        private final Drawable drawable;
        private final int align;

        AlignedImageSpan(Drawable drawable, int align) {
            this.drawable = drawable;
            this.align = align;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            int h = drawable.getBounds().height();
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                int lineHeight = pfm.descent - pfm.ascent;
                if (h > lineHeight) {
                    int extra = h - lineHeight;
                    fm.ascent = pfm.ascent - extra / 2;
                    fm.descent = pfm.descent + (extra - extra / 2);
                } else {
                    fm.ascent = pfm.ascent;
                    fm.descent = pfm.descent;
                }
                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }
            return drawable.getBounds().width();
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, @NonNull Paint paint) {
            int h = drawable.getBounds().height();
            float transY;
            switch (align) {
                case ALIGN_TOP:
                    transY = top;
                    break;
                case ALIGN_CENTER:
                    transY = top + (bottom - top - h) / 2f;
                    break;
                case ALIGN_BASELINE:
                    transY = y - h;
                    break;
                case ALIGN_BOTTOM:
                default:
                    transY = bottom - h;
                    break;
            }
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
