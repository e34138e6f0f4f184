/*
 * Draws a pill-shaped switch whose background colour shows the on or off state, with a rounded
 * thumb carrying the state label that slides between the left (on) and right (off) ends.
 * onSizeChanged derives the geometry from the measured size. A tap flips the state, notifies the
 * listener and animates the thumb, and onDraw paints background, thumb and centred label from the
 * current state. Colours, texts, sizes, padding and offset can come from XML attributes.
 */
package com.velviria.feelsowarm.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velviria.plat.base.R;

public class ToggleView extends View implements ValueAnimator.AnimatorUpdateListener {
    private Paint paint;
    private float textSize;

    private String openText = "可续聊";
    private String closeText = "不可续聊";

    private int openBgColor = 0xfffe4278;
    private int closeBgColor = 0xff999999;
    private int openTextColor = 0xfffe4278;
    private int closeTextColor = 0xff999999;
    private int contentBgColor = 0xffffffff;
    private int contentWidth;
    /**
     * Rightmost left edge of the thumb, set in onSizeChanged; the thumb's left edge is never
     * allowed past it.
     */
    private int thumbMaxLeft;
    private int padding = 4;
    /**
     * Extra shift of the thumb from padding, used only for the placement in onSizeChanged; it
     * stays 0 unless the XML attribute sets it.
     */
    private int offset;

    private float textBaseline;
    private float cornerRadius;
    private float thumbRadius;

    private OnCheckChangeListener checkChangeListener;
    private Rect windowFrame = new Rect();
    private boolean checked = true;

    private RectF backgroundRect = new RectF();
    private RectF thumbRect = new RectF();

    private boolean useAnimator = true;
    private ValueAnimator animator;

    public ToggleView(Context context) {
        this(context, null);
    }

    public ToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Defaults of 12sp text and a 64dp thumb width apply when no attributes are given or an
        // attribute is absent.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        contentWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleView);
            openBgColor = typedArray.getColor(R.styleable.ToggleView_tvOpenBgColor, openBgColor);
            closeBgColor = typedArray.getColor(R.styleable.ToggleView_tvCloseBgColor, closeBgColor);
            openTextColor = typedArray.getColor(R.styleable.ToggleView_tvOpenTextColor, openTextColor);
            closeTextColor = typedArray.getColor(R.styleable.ToggleView_tvCloseTextColor, closeTextColor);
            contentBgColor = typedArray.getColor(R.styleable.ToggleView_tvContentBgColor, contentBgColor);
            if (typedArray.hasValue(R.styleable.ToggleView_tvOpenText)) {
                openText = typedArray.getString(R.styleable.ToggleView_tvOpenText);
            }
            if (typedArray.hasValue(R.styleable.ToggleView_tvCloseText)) {
                closeText = typedArray.getString(R.styleable.ToggleView_tvCloseText);
            }
            textSize = typedArray.getDimension(R.styleable.ToggleView_tvTextSize, textSize);

            offset = typedArray.getDimensionPixelSize(R.styleable.ToggleView_tvOffset, 0);
            padding = typedArray.getDimensionPixelSize(R.styleable.ToggleView_tvPadding, padding);
            contentWidth = typedArray.getDimensionPixelSize(R.styleable.ToggleView_tvContentWidth, contentWidth);

            typedArray.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.getWindowVisibleDisplayFrame(windowFrame);

        paint.setTextSize(textSize);
        // Baseline that centres the text vertically on the middle of the view; it is computed here
        // because it depends on both height and text size.
        textBaseline = getTextBaseline(paint, h / 2);

        cornerRadius = h / 2;

        backgroundRect = new RectF(0, 0, w, h);

        thumbRect.top = padding;
        thumbRect.bottom = h - padding;
        // Integer division happens before the result becomes a float: h = 41 with padding 4 gives
        // a radius of 18.
        thumbRadius = (h - padding) / 2;

        // For w = 300, padding 4 and contentWidth 192, the thumb can move between 4 and 104.
        thumbMaxLeft = w - padding - contentWidth;
        // The placement is padding + offset when checked and thumbMaxLeft otherwise, clamped at thumbMaxLeft.
        moveThumb(checked ? padding + offset : thumbMaxLeft);
    }

    private int getTextBaseline(Paint paint, int y) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

        // Centres the font's top-to-bottom box on y: with top -30 and bottom 8 the result is y +
        // 19 - 8 = y + 11, so the box spans y - 19 to y + 19.
        return y + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (checked) {
            paint.setColor(openBgColor);
        } else {
            paint.setColor(closeBgColor);
        }
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);

        paint.setColor(contentBgColor);
        canvas.drawRoundRect(thumbRect, thumbRadius, thumbRadius, paint);

        if (checked) {
            drawLabel(canvas, openText, openTextColor);
        } else {
            drawLabel(canvas, closeText, closeTextColor);
        }
    }

    private void moveThumb(int offX) {
        // Only the upper end is clamped: with thumbMaxLeft 104, a request of 154 lands at 104,
        // while smaller or negative values pass through.
        thumbRect.left = (offX > thumbMaxLeft ? thumbMaxLeft : offX);
        thumbRect.right = thumbRect.left + contentWidth;
    }

    private void toggle() {
        // The listener hears the new state before the thumb starts moving.
        checked = !checked;
        if (checkChangeListener != null) {
            checkChangeListener.change(checked);
        }
        startThumbAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (backgroundRect.contains(event.getX(), event.getY())) {
                // Taps during a running animation are ignored, so the thumb always finishes its
                // current slide.
                if (animator == null || !animator.isRunning()) {
                    toggle();
                }
            }
            // Every event is consumed, which keeps the gesture coming here through to ACTION_UP; a
            // release outside the bounds does nothing.
            return true;
        }
        return true;
    }

    private void startThumbAnimation() {
        if (!useAnimator) {
            // Without animation the thumb jumps straight to padding, not to padding + offset.
            moveThumb(checked ? padding : thumbMaxLeft);
            invalidate();
            return;
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // toggle has already flipped checked, so the slide starts from the old end: turning on
        // moves from thumbMaxLeft to padding over 240 ms.
        int start = checked ? thumbMaxLeft : padding;
        int end = checked ? padding : thumbMaxLeft;
        animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(this);
        animator.setDuration(4 * 60L);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void drawLabel(Canvas canvas, String text, int textColor) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        paint.setColor(textColor);

        // The text is centred across the thumb's width from thumbRect.left, so it travels with the
        // thumb.
        canvas.drawText(text, (contentWidth - paint.measureText(text)) / 2 + thumbRect.left,
                textBaseline, paint);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // ofInt yields Integer values.
        moveThumb((Integer) animation.getAnimatedValue());
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOpen(boolean open) {
        // Always sets the state without animation, so the listener is not called.
        setCheckedAnimated(open, false);
    }

    public void setCheckedAnimated(boolean checked, boolean animated) {
        // Setting the current state again does nothing.
        if (this.checked != checked) {
            if (animated) {
                // The animated path goes through toggle and so notifies the listener; the direct
                // path below does not.
                toggle();
            } else {
                this.checked = checked;
                moveThumb(this.checked ? padding : thumbMaxLeft);
                invalidate();
            }
        }
    }

    public void setUseAnimator(boolean useAnimator) {
        this.useAnimator = useAnimator;
    }

    public void setTextSize(float textSize) {
        if (this.textSize == textSize) {
            return;
        }
        this.textSize = textSize;
        // Only a redraw is requested here; the paint and baseline take the new size when
        // onSizeChanged next runs.
        invalidate();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.checkChangeListener = listener;
    }

    public interface OnCheckChangeListener {
        void change(boolean checked);
    }
}
