/*
 * A single-line text view that draws an optional rounded background or outline with one line of
 * text centered in it, using separate colors for pressed and disabled states. Attributes set the
 * text, colors, sizes, stroke, corner radius and extra width. onMeasure sizes the view from the
 * text unless the size is exact, and onSizeChanged and onDraw build the background rectangle.
 * onTouchEvent flips the pressed flag that onDraw uses to choose the background color, and the
 * setters invalidate only when a value actually differs.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.velviria.plat.base.R;

public class SimpleTextView extends View {

    private String text;
    private int textColor;
    private int bgColor;
    private float textSize;
    private Paint paint;
    private float strokeWidth;
    /**
     * Corner radius in pixels; −1 means half the height and is resolved at the first size change.
     */
    private int radius;
    private int viewHeight;
    private int viewWidth;
    private RectF bgRect;
    private int padding;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL of a gesture on a clickable, enabled
     * view.
     */
    private boolean pressed;
    private int pressedColor;
    private int unEnabledColor;
    private int unEnabledTextColor;

    public SimpleTextView(Context context) {
        this(context, null);
    }

    public SimpleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        textColor = Color.WHITE;
        unEnabledColor = Color.parseColor("#dddddd");
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        // Without attributes the view keeps zero for background, pressed color, stroke, radius and
        // padding, and a null text. No background is drawn until a non-zero bgColor is set, and
        // corners stay square.
        if (attrs == null) {
            unEnabledTextColor = textColor;
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleTextView);
        text = typedArray.getString(R.styleable.SimpleTextView_stv_text);
        textColor = typedArray.getColor(R.styleable.SimpleTextView_stv_textColor, textColor);
        unEnabledColor = typedArray.getColor(R.styleable.SimpleTextView_stv_unEnabledColor, unEnabledColor);
        // The disabled text color defaults to the resolved normal text color.
        unEnabledTextColor = typedArray.getColor(R.styleable.SimpleTextView_stv_unEnabledTextColor, textColor);
        bgColor = typedArray.getColor(R.styleable.SimpleTextView_stv_bgColor, 0x00000000);
        pressedColor = typedArray.getColor(R.styleable.SimpleTextView_stv_pressedColor, 0x00000000);
        textSize = typedArray.getDimension(R.styleable.SimpleTextView_stv_textSize, textSize);
        strokeWidth = typedArray.getDimension(R.styleable.SimpleTextView_stv_strokeWidth, 0);
        // The −1 default selects the half-height radius in onSizeChanged.
        radius = typedArray.getDimensionPixelSize(R.styleable.SimpleTextView_stv_radius, -1);
        padding = typedArray.getDimensionPixelSize(R.styleable.SimpleTextView_stv_padding, 0);
        typedArray.recycle();

        // An unset or transparent pressed color becomes the background color at alpha 170; for
        // example 0xFF2196F3 gives 0xAA2196F3.
        if (pressedColor == 0) {
            pressedColor = Color.argb(170, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY keeps the parent's size. AT_MOST caps the text-based size, and UNSPECIFIED uses
        // it as is.
        if (specMode != MeasureSpec.EXACTLY) {
            if (TextUtils.isEmpty(text)) {
                // Spec sizes are never negative, so empty text measures as 0.
                specSize = Math.min(0, specSize);
            } else {
                paint.setTextSize(textSize);
                Rect rect = new Rect();
                // Only the first character's bounds (range 0 to 1) are measured, which gives a
                // glyph height that depends on the text size and not on the actual text. The
                // view's top and bottom padding are then added.
                paint.getTextBounds("你好", 0, 1, rect);
                int desiredHeight = rect.height() + getPaddingTop() + getPaddingBottom();
                if (specMode == MeasureSpec.AT_MOST) {
                    specSize = Math.min(desiredHeight, specSize);
                } else {
                    specSize = desiredHeight;
                }
            }

        }
        return specSize;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            if (TextUtils.isEmpty(text)) {
                specSize = Math.min(0, specSize);
            } else {
                paint.setTextSize(textSize);
                // The width adds the stv_padding value once as the total horizontal extra, not the
                // view's own left and right padding.
                int desiredWidth = (int) (paint.measureText(text) + padding);
                if (specMode == MeasureSpec.AT_MOST) {
                    specSize = Math.min(desiredWidth, specSize);
                } else {
                    specSize = desiredWidth;
                }
            }

        }
        return specSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // The background rect is made when bgColor is non-zero at a size change, or at the next
        // draw after a setter gives a non-zero bgColor. Half the stroke is inset so the outline
        // stays inside the view.
        if (bgColor != 0) {
            makeBgRect();
        }
        if (radius == -1) {
            // Resolved once: radius is no longer −1 after this, so later size changes keep the
            // first half-height; h 40 gives 20.
            radius = h / 2;
        }
    }

    private void makeBgRect() {
        float halfStroke = strokeWidth / 2;
        bgRect = new RectF(halfStroke, halfStroke, viewWidth - halfStroke, viewHeight - halfStroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lazy build covers a bgColor that a setter gave before any size change had made the
        // rectangle.
        if (bgRect == null && bgColor != 0) {
            makeBgRect();
        }
        if (bgRect != null) {
            // Disabled wins over pressed: unEnabledColor when disabled, pressedColor while
            // pressed, and bgColor otherwise.
            paint.setColor(isEnabled() ? (pressed ? pressedColor : bgColor) : unEnabledColor);
            if (strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
            }
            canvas.drawRoundRect(bgRect, radius, radius, paint);//绘制矩形背景，如果有边框就绘制边框
            // The style is reset so the text is drawn filled even when the background was drawn as
            // an outline.
            paint.setStyle(Paint.Style.FILL);
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }
        paint.setColor(isEnabled() ? textColor : unEnabledTextColor);
        paint.setTextSize(textSize);
        // The text is centered horizontally on the width and vertically by getCenteredBaseline on
        // half the height.
        int baseline = getCenteredBaseline(paint, getHeight() / 2);
        float textWidth = paint.measureText(text);
        int dx = getWidth() / 2;
        float textX = dx - textWidth / 2;
        canvas.drawText(text, textX, baseline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressed state is tracked only for clickable, enabled views. Events always go on to the
        // superclass, so click handling still runs.
        if (!isClickable() || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    private int getCenteredBaseline(Paint paint, int projectHeight) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Places the middle of the font's top-to-bottom box on the given center. For example, top
        // −20, bottom 5 and center 20 give 20 + 25/2 − 5 = 27, so the box spans 7 to 32.
        int pHeight = projectHeight + (fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        return pHeight - fontMetricsInt.bottom;
    }

    public void setText(String text) {
        // Empty or unchanged text is ignored, so the text cannot be cleared through this method.
        if (TextUtils.isEmpty(text) || text.equals(this.text)) {
            return;
        }
        int oldLength = this.text == null ? 0 : this.text.length();
        int newLength = text.length();
        this.text = text;
        // Width is measured from the text, so a length change asks for a new layout, while
        // same-length text keeps the current size.
        if (oldLength != newLength) {
            requestLayout();
            invalidate();
        } else {
            invalidate();
        }
    }

    public String getText() {
        return text;
    }

    public void setTextAndBgColor(String text, int bgColor) {
        boolean invalidate = false;
        // Applies the same empty and unchanged filter to the text, but this method only
        // invalidates and never requests a new layout.
        if (!TextUtils.isEmpty(text) && !text.equals(this.text)) {
            this.text = text;
            invalidate = true;
        }
        if (this.bgColor != bgColor) {
            this.bgColor = bgColor;
            invalidate = true;
        }
        if (invalidate) {
            invalidate();
        }
    }

    public void setBgColor(int bgColor) {
        boolean invalidate = false;
        if (this.bgColor != bgColor) {
            this.bgColor = bgColor;
            invalidate = true;
        }
        if (invalidate) {
            invalidate();
        }
    }

    public void setTextColor(int textColor) {
        boolean invalidate = false;
        if (this.textColor != textColor) {
            this.textColor = textColor;
            invalidate = true;
        }
        if (invalidate) {
            invalidate();
        }
    }
}
