package com.velviria.feelsowarm.base.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击切换开/关，滑块滑动、底色渐变，切换后回调 onClickCheckedListener。
 * <p>
 * Off is a grey track with the thumb on the left; on is the theme colour with the thumb on the
 * right. The listener is called after each tap, when isChecked() already reports the new state.
 */
public class SwitchView extends View {

    public interface onClickCheckedListener {
        void onClick();
    }

    private static final String COLOR_OFF = "#E5E5E5";
    private static final String COLOR_ON = "#FF4A7E";

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    private boolean checked;
    /** 0: thumb on the left (off) .. 1: on the right (on). */
    private float progress;
    private String trackColor = COLOR_OFF;
    private ValueAnimator animator;
    private onClickCheckedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbPaint.setColor(Color.WHITE);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    public boolean isChecked() {
        return checked;
    }

    /** Sets the state without animation and without calling the listener. */
    public void setChecked(boolean checked) {
        if (animator != null) {
            animator.cancel();
        }
        this.checked = checked;
        progress = checked ? 1f : 0f;
        trackColor = checked ? COLOR_ON : COLOR_OFF;
        invalidate();
    }

    public void setOnClickCheckedListener(onClickCheckedListener listener) {
        this.listener = listener;
    }

    private void toggle() {
        checked = !checked;
        final String from = trackColor;
        final String to = checked ? COLOR_ON : COLOR_OFF;
        final float startProgress = progress;
        final float endProgress = checked ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        final ColorEvaluator evaluator = new ColorEvaluator();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            progress = startProgress + (endProgress - startProgress) * f;
            trackColor = (String) evaluator.evaluate(f, from, to);
            invalidate();
        });
        animator.start();
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (44 * density), widthMeasureSpec);
        int h = resolveSize((int) (24 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        track.set(left, top, left + w, top + h);
        trackPaint.setColor(Color.parseColor(trackColor));
        canvas.drawRoundRect(track, h / 2f, h / 2f, trackPaint);
        float inset = h * 0.1f;
        float radius = h / 2f - inset;
        float cx = left + h / 2f + (w - h) * progress;
        canvas.drawCircle(cx, top + h / 2f, radius, thumbPaint);
    }
}
