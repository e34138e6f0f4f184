/*
 * Draws a horizontal row of equal-sized dots with one highlighted, as a page indicator. Radius,
 * gap and both colors come from XML attributes. onMeasure settles the size and computeLayout
 * centres the row, and draw paints each dot, switching the paint color for the selected index. A
 * count of 1 hides the view from inside draw, and setMaxCircleCount makes it visible again once
 * the count moves away from 1.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.velviria.plat.base.R;

public class CircleIndicatorView extends View {
    /**
     * Pixel dimensions; the defaults of 10 and 13 are used as raw pixels, since getDimension
     * returns the given default unconverted.
     */
    private float radius, padding;
    private float startX;
    private int maxCircleCount = 1;
    /**
     * Zero-based index of the highlighted dot; any index outside 0..maxCircleCount-1 leaves every
     * dot in the default color.
     */
    private int currentSelected = 0;
    private int defaultColor;
    private int selectedColor;
    private Paint paint;

    private int viewWidth, viewHeight;

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaint();
        computeLayout();
    }

    private void computeLayout() {
        // Row width is all diameters plus the gaps between dots, e.g. radius 10, padding 13, 3
        // dots: 60 + 26 = 86, so in a 200px view startX = (200 - 86) / 2 = 57.
        float w = radius * 2 * maxCircleCount + padding * (maxCircleCount - 1);
        startX = (viewWidth - w) / 2;
        invalidate();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        context = context.getApplicationContext();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicatorView);
        radius = a.getDimension(R.styleable.CircleIndicatorView_circle_radius, 10f);
        padding = a.getDimension(R.styleable.CircleIndicatorView_circle_padding, 13f);
        defaultColor = a.getColor(R.styleable.CircleIndicatorView_circle_color_default, context.getResources().getColor(R.color.base_common_color7));
        selectedColor = a.getColor(R.styleable.CircleIndicatorView_circle_color_selected, Color.WHITE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The last measured width is passed as the desired size, so a wrap_content pass starting
        // from 0 resolves to 0, while an exact spec yields the spec size.
        viewWidth = resolveSize(viewWidth, widthMeasureSpec);
        viewHeight = resolveSize(viewHeight, heightMeasureSpec);
        // With no resolved height, fall back to one diameter so the dots fit exactly.
        if (viewHeight == 0) {
            viewHeight = (int) (radius * 2);
        }
        setMeasuredDimension(viewWidth, viewHeight);
        computeLayout();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(defaultColor);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (maxCircleCount == 1) {
            setVisibility(View.INVISIBLE);
            return;
        }
        for (int i = 0; i < maxCircleCount; i++) {
            if (currentSelected == i) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(defaultColor);
            }
            // The centre of dot i is startX plus i gaps, i diameters and one radius; with the
            // numbers above the centres fall at 67, 100 and 133, symmetric about 100, and every
            // dot is vertically centred.
            canvas.drawCircle(startX + i * padding + i * 2 * radius + radius, viewHeight / 2, radius, paint);
        }
    }

    public void setMaxCircleCount(int maxCircleCount) {
        this.maxCircleCount = maxCircleCount;
        if (maxCircleCount != 1 && getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
        invalidate();
    }

}
