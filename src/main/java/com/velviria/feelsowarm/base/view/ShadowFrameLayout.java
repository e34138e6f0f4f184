/*
 * Draws a blurred, rounded shadow behind a FrameLayout and keeps the given background inset by the
 * view's padding, so the shadow shows in the padding band around it. The constructor reads the
 * shadow attributes, builds the blur paint and switches the view to a software layer. draw()
 * paints the shadow rectangle first and then lets the frame draw the inset background and children
 * over it. The background methods keep two drawables apart: the plain drawable handed in, and the
 * InsetDrawable actually installed on the view.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velviria.plat.base.R;

public class ShadowFrameLayout extends FrameLayout {
    //-------阴影相关----
    private int shadowColor = Color.argb(0x14, 0x00, 0x00, 0x00);
    /**
     * Blur radius in pixels for the BlurMaskFilter; the shadow_blur attribute, read as a
     * dimension, overrides it.
     */
    private float shadowBlur = 30;
    private float shadowRadius = 0;
    private float shadowDx = 0;
    private float shadowDy = 0;
    private Drawable background;
    /**
     * Field initializers run only after the superclass constructor returns, so this flag is still
     * false during that constructor and any setBackground call made there installs its drawable.
     * The constructor body then sets it back to false, and it stays false, so every later
     * setBackground wraps its drawable.
     */
    private boolean constructed = true;

    private Paint shadowPaint;

    public ShadowFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShadowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructed = false;
        // Re-installs the drawable recorded during superclass construction, wrapped with the
        // padding known now; a null background installs null.
        setBackground(background);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        readAttributes(context, attrs);
        initShadowPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow sits under everything because it is drawn before super.draw paints the
        // background and children.
        canvas.drawRoundRect(getRectF(), shadowRadius, shadowRadius, shadowPaint);
        super.draw(canvas);
    }

    public Drawable getInsetBackground() {
        return super.getBackground();
    }

    @Override
    public Drawable getBackground() {
        return background;
    }

    @Override
    public void setBackground(Drawable background) {
        this.background = background;
        if (constructed) {
            return;
        }

        // Null and drawables that are already InsetDrawable pass through as they are, and any
        // other drawable is wrapped. The insets are the padding at the moment of the call, so a
        // later padding change does not move them.
        super.setBackground(background == null || background instanceof InsetDrawable ? background : new InsetDrawable(background,
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingRight(),
                getPaddingBottom()));
    }

    /**
     * Content area inside the padding, shifted by the shadow offsets. For a 200×200 view with
     * padding 20 on each side, dx 0 and dy 5, the result is (20, 25, 180, 185); a new object is
     * made on each draw.
     */
    private RectF getRectF() {
        return new RectF(getPaddingLeft() + shadowDx, getPaddingTop() + shadowDy,
                getWidth() - getPaddingRight() + shadowDx, getHeight() - getPaddingBottom() + shadowDy);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowFrameLayout);
        // Each attribute falls back to the field's current value, so the field initializers act as
        // defaults.
        if (typedArray != null) {
            shadowColor = typedArray.getColor(R.styleable.ShadowFrameLayout_shadow_color, shadowColor);
            shadowRadius = typedArray.getDimension(R.styleable.ShadowFrameLayout_shadow_radius, shadowRadius);
            shadowBlur = typedArray.getDimension(R.styleable.ShadowFrameLayout_shadow_blur, shadowBlur);
            shadowDx = typedArray.getDimension(R.styleable.ShadowFrameLayout_shadow_dx, shadowDx);
            shadowDy = typedArray.getDimension(R.styleable.ShadowFrameLayout_shadow_dy, shadowDy);
            typedArray.recycle();
        }
    }

    private void initShadowPaint() {
        // BlurMaskFilter is not applied on hardware-accelerated canvases, hence the software layer
        // for the whole view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.NORMAL));
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        shadowPaint.setColor(shadowColor);
        invalidate();
    }

    public float getShadowBlur() {
        return shadowBlur;
    }

    public void setShadowBlur(float shadowBlur) {
        this.shadowBlur = shadowBlur;
        // A new filter is built because its blur radius is fixed at construction. Color and blur
        // go straight into the paint, while radius and offsets are read again at each draw.
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.NORMAL));
        invalidate();
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        invalidate();
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
        invalidate();
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
        invalidate();
    }
}
