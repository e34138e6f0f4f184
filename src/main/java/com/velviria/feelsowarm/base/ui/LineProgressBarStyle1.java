/*
 * ProgressBar that places a bitmap marker from a drawable resource at the current progress
 * position. The bitmap is decoded once and held in a static soft reference shared by all
 * instances, so views reuse it and decode it again only after the garbage collector clears it.
 * Each draw moves a destination rectangle to the progress x and stretches the whole bitmap to the
 * view's height.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.velviria.plat.base.R;

import java.lang.ref.SoftReference;

public class LineProgressBarStyle1 extends ProgressBar {
    /**
     * Shared by every instance; the collector may clear it under memory pressure.
     */
    private static SoftReference<Bitmap> cachedBitmap;

    private Bitmap getLineBitmap() {
        // Decode when nothing is cached yet or the soft reference has been cleared; otherwise
        // return the cached bitmap.
        if (cachedBitmap == null) {
            return loadBitmap();
        } else {
            Bitmap bitmap = cachedBitmap.get();
            if (bitmap == null) {
                return loadBitmap();
            } else {
                return bitmap;
            }
        }
    }

    private Bitmap loadBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.base_item_audio_ic_line);
        // Replaces the shared reference, so later calls in any instance reuse this decode.
        cachedBitmap = new SoftReference<>(bitmap);
        return bitmap;
    }

    private Paint paint;
    private Rect srcRect;
    private Rect dstRect;

    public LineProgressBarStyle1(Context context) {
        super(context);
        initPaint();
    }

    public LineProgressBarStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LineProgressBarStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LineProgressBarStyle1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same position as in LineProgressBar: progress 30 of 120 in a 400px view puts the
        // marker's left edge at 100.
        float x = getProgress() * 1f / getMax() * getMeasuredWidth();
        drawLine(canvas, x);
    }

    private void drawLine(Canvas canvas, float x) {
        Bitmap bitmap = getLineBitmap();
        // Left edge at x, width equal to the bitmap's own, height the full view, so a 10px-tall
        // bitmap in a 40px view is drawn four times taller.
        dstRect.left = (int) x;
        dstRect.right = dstRect.left + bitmap.getWidth();
        dstRect.top = 0;
        dstRect.bottom = getMeasuredHeight();
        canvas.drawBitmap(getLineBitmap(), srcRect, dstRect, paint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = getLineBitmap();
        // The source always covers the whole bitmap; the destination size set here is replaced on
        // every draw.
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }


}
