package com.velviria.feelsowarm.base.view.RoundedImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velviria.plat.base.R;

/**
 * 圆角/圆形图片控件，可带描边。
 * <p>
 * The image is clipped to a rounded rectangle (or to an oval with riv_oval), and a border of
 * borderWidth px in borderColor is drawn inside the edge. A width of 0 draws no border.
 */
public class RoundedImageView extends AppCompatImageView {

    private float cornerRadius;
    private float borderWidth;
    private int borderColor = Color.TRANSPARENT;
    private boolean oval;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0f);
            borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0f);
            borderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.TRANSPARENT);
            oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
            a.recycle();
        }
    }

    /** Corner radius in px. */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    /** Corner radius in px. */
    public void setCornerRadius(int radius) {
        setCornerRadius((float) radius);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /** Border width in px; 0 draws no border. */
    public void setBorderWidth(float width) {
        this.borderWidth = Math.max(0f, width);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public boolean isOval() {
        return oval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        bounds.set(0, 0, w, h);
        clipPath.reset();
        if (oval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        if (borderWidth > 0 && Color.alpha(borderColor) != 0) {
            float half = borderWidth / 2f;
            bounds.set(half, half, w - half, h - half);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            if (oval) {
                canvas.drawOval(bounds, borderPaint);
            } else {
                float r = Math.max(0f, cornerRadius - half);
                canvas.drawRoundRect(bounds, r, r, borderPaint);
            }
        }
    }
}
