/*
 * Holds one indicator shape and the top-left point it is drawn at. Its size is not stored here but
 * in the ShapeDrawable's Shape, so resize, getWidth and getHeight all work through that Shape.
 * CircleIndicator sets x and y during layout and translates the canvas by them before drawing.
 */
package com.velviria.feelsowarm.base.view.indicator;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class IndicatorItem {
    private float x = 0;
    private float y = 0;
    private float scale = 1f;

    private ShapeDrawable drawable;
    private Paint paint;


    public IndicatorItem(ShapeDrawable drawable) {
        this.drawable = drawable;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public ShapeDrawable getDrawable() {
        return drawable;
    }

    public float getWidth() {
        return drawable.getShape().getWidth();
    }

    public float getHeight() {
        return drawable.getShape().getHeight();
    }

    /**
     * Shape.resize sets the size later read by getWidth and getHeight. A drawable used without
     * bounds draws at this size.
     */
    public void resize(float width, float height) {
        drawable.getShape().resize(width, height);
    }
}
