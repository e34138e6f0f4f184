/*
 * ProgressBar that, on top of its normal rendering, draws a 1dp vertical line in a fixed color at
 * the position of the current progress.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import oms.mmc.util.DensityUtils;

public class LineProgressBar extends ProgressBar {
    private Paint paint;

    public LineProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LineProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fraction of max times width, e.g. progress 30 of 120 in a 400px view gives x = 100; the
        // 1f keeps the division in float, so max 0 yields NaN or infinity rather than an
        // exception.
        float x = getProgress() * 1f / getMax() * getMeasuredWidth();
        drawProgressLine(canvas, x);
    }

    private void drawProgressLine(Canvas canvas, float x) {
        // Spans the full measured height at x.
        canvas.drawLine(x, 0, x, getMeasuredHeight(), paint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFC4A40);
        // Stroke width is 1dp converted to pixels for this screen.
        paint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1.0F));
    }

}
