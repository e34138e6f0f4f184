/*
 * Horizontal progress bar drawn as two rounded rectangles: a full-width background track and a bar
 * whose width is the view width times a 0..1 fraction. setLineLength stores the fraction and
 * redraws. setColors supplies both colors, which stay 0 (transparent) until it is called.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class ExperienceProgressLine extends View {
    private Paint paint;
    private float lineLength;
    private int progressColor;
    private int backgroundColor;


    public ExperienceProgressLine(Context context) {
        super(context);
        initPaint(context);
    }

    public ExperienceProgressLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ExperienceProgressLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }


    private void initPaint(Context context) {
        // Makes sure onDraw runs for this custom-drawn view.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for both exact and at-most specs, so wrap_content
        // fills the space the parent offers.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineLength = this.lineLength;
        paint.setColor(backgroundColor);
        // Track first, then progress on top, both with 10px corner radii.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10, 10, paint);
        paint.setColor(progressColor);
        // Progress width scales the view width, e.g. 300px wide at 0.4 gives a 120px bar; at 0 the
        // bar has no width.
        RectF progressLineRectF = new RectF(0, 0, getWidth() * this.lineLength, getHeight());
        canvas.drawRoundRect(progressLineRectF, 10, 10, paint);
    }

    public void setLineLength(@FloatRange(from = 0, to = 1) float lineLength) {
        this.lineLength = lineLength;
        invalidate();
    }

    public void setColors(int progressColor, int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Colors are read at the next onDraw; this setter does not request a redraw itself.
        this.progressColor = progressColor;
    }
}
