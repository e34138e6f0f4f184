/*
 * Round record button that draws a filled circle and a progress arc just outside it, and turns
 * presses into calls on its RecordClickListener. On press it first asks ListenService whether the
 * float view is showing. If it is, only a toast appears; otherwise a looping radius animation
 * starts along with recording. Release or cancel stops the animation and calls stopRecording. The
 * arc's sweep comes from setProgress.
 */
package com.velviria.feelsowarm.mine.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import oms.mmc.util.DensityUtils;

public class DynamicRecordView extends View {

    private Paint strokePaint;
    private Paint fillPaint;
    private int outerColor;
    private int innerColor;
    /**
     * Radius of the circle in pixels, 50dp at rest. The press animation and resetRadius overwrite
     * it, and onDraw reads it.
     */
    private int radius = dpToPx(50);
    private ValueAnimator animator;
    private RecordClickListener recordClickListener;
    private int centerX;
    private int centerY;
    /**
     * Fraction of a full turn. onDraw multiplies it by 360, so 0.25 sweeps 90 degrees and 1 draws
     * a full ring.
     */
    private float progress = 0;
    private RectF arcRect;

    public DynamicRecordView(Context context) {
        this(context, null);
    }

    public DynamicRecordView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicRecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both colors come from the RecordingButton styleable and share the same default. The
        // array is recycled before initPaints copies the colors into the paints.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RecordingButton);
        innerColor = typedArray.getColor(R.styleable.RecordingButton_InnerColor, Color.parseColor("#FFFF3985"));
        outerColor = typedArray.getColor(R.styleable.RecordingButton_OuterColor, Color.parseColor("#FFFF3985"));
        typedArray.recycle();
        initPaints();
    }

    private int dpToPx(float value) {
        if (getContext() == null) {
            return DensityUtil.dp2px(value);
        }
        return DensityUtils.dip2px(getContext(), value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The center is half the measured size, e.g. a 300 by 200 px view gives (150, 100).
        // onSizeChanged, which runs after measuring, uses these values to place the arc box.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc box is the circle's square grown by 6dp per side. Example at 3x density: center
        // 200, radius 150 px, and 6dp = 18 px give edges at 32 and 368.
        arcRect = new RectF(
                centerX - radius - dpToPx(6),
                centerY - radius - dpToPx(6),
                centerX + radius + dpToPx(6),
                centerY + radius + dpToPx(6)
        );
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(innerColor);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(outerColor);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(dpToPx(4));
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        // 270 degrees is the top of the circle, and a positive sweep runs clockwise from there.
        canvas.drawArc(arcRect, 270, progress * 360, false, strokePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every gesture is consumed by returning true, so it ends in ACTION_UP or ACTION_CANCEL.
        // setRecordClickListener must be called before any touch, because both branches call the
        // listener without a null check.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ListenService listenService = ServiceRouter.getService(ListenService.class);
                // While the float view is showing, a press only shows a toast: no animation starts
                // and startRecording is not called.
                if (listenService.getFloatViewSate()) {
                    ToastUtils.getInstance().show(R.string.no_record_when_listen);
                } else {
                    startAnimation();
                    recordClickListener.startRecording();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetRadius();
                // Called on every up or cancel, including after a refused down, so the listener must
                // tolerate stopRecording without a prior start.
                recordClickListener.stopRecording();
                break;
            default:
                break;
        }

        return true;
    }

    private void resetRadius() {
        // Only a running animator is cancelled and the radius set back to 50dp. invalidate runs
        // either way, so the current radius and progress are redrawn.
        if (animator != null && animator.isRunning()) {
            radius = DensityUtil.dp2px(50);
            animator.cancel();
        }
        invalidate();
    }

    /**
     * 开始动画
     */
    private void startAnimation() {
        int start = dpToPx(50);
        int middle = dpToPx(45);
        // Each 1500 ms cycle takes the radius from 50dp down to 45dp and back, and it repeats
        // until resetRadius cancels it. Each press builds a new animator and replaces the field.
        animator = ValueAnimator.ofInt(start, middle, start);
        animator.addUpdateListener(this::onAnimationUpdate);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    /**
     * 更新半径
     */
    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        // ofInt delivers Integer values, so the cast unboxes. invalidate makes onDraw use the new
        // radius.
        int animatedValue = (int) valueAnimator.getAnimatedValue();
        radius = animatedValue;
        invalidate();
    }

    /**
     * 响应事件集合
     */
    public interface RecordClickListener {

        void startRecording();

        void stopRecording();
    }

    public void setProgress(float progress) {
        // Does not redraw; the new sweep appears on the next invalidate, such as an animation
        // frame or resetRadius.
        this.progress = progress;
    }

    public void setRecordClickListener(RecordClickListener recordClickListener) {
        this.recordClickListener = recordClickListener;
    }

}
