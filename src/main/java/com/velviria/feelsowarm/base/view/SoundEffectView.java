/*
 * Draws two looping wave layers filled in a translucent colour and clipped to a circle, with the
 * wave level driven by progress values. onLayout sizes the waves from the view and starts two
 * repeating offset animators that scroll the layers sideways. onDraw rebuilds both paths on each
 * frame and masks them through a circle bitmap. setProgress queues from/to segments that a Handler
 * plays one at a time as one-second animations of waveTop, and an idle timer hides the view and
 * clears the queue once progress stops arriving for a second.
 */
package com.velviria.feelsowarm.base.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 遮罩类型的波纹动画
 */
public class SoundEffectView extends View {
    private Path wavePathFront;
    private Path wavePathBack;
    private Paint wavePaint;
    private Paint bitmapPaint;
    private float viewWidth;
    private float viewHeight;

    private int offsetFront;
    private int offsetBack;

    private PorterDuffXfermode maskXfermode;

    private int waveAmplitude;
    private int waveTop;
    /**
     * Replaced by one and a half times the width on each layout, so 300 only applies before the
     * first layout.
     */
    private int waveLength = 300;

    private ValueAnimator frontAnimator;
    private ValueAnimator backAnimator;
    private List<Animator> animators;
    private AnimatorSet animatorSet;

    private boolean autoStart;
    private int waveColor;
    private int animationDuration;
    private float strokeWidth;

    private Bitmap maskBitmap;

    private float progress;
    private SegmentHandler handler = new SegmentHandler(this);
    /**
     * Pending from/to steps; the head is the one being animated, and it is removed only when its
     * animation ends.
     */
    private LinkedList<ProgressSegment> segments = new LinkedList<>();
    private long lastProgressTime;

    public SoundEffectView(Context context) {
        this(context, null);
    }

    public SoundEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
        initPaints();
    }

    private void initDefaults() {
        autoStart = true;
        animationDuration = 4000;
        waveColor = Color.parseColor("#4d5DEEDB");
        strokeWidth = 0;
    }


    private void initPaints() {
        // 遮罩位图的画笔
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);

        // 设置画笔
        wavePaint = new Paint();
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(strokeWidth);
        wavePaint.setColor(waveColor);
        wavePaint.setAntiAlias(true);
        wavePaint.setDither(true);

        // 初始化两个波纹层
        wavePathFront = new Path();
        wavePathBack = new Path();
        initAnimators();

        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    private void initAnimators() {
        animatorSet = new AnimatorSet();
        animators = new ArrayList<>();
        // Values are set in onLayout once the width is known; each animator sweeps the offset from
        // 0 to one wavelength and repeats, which shifts the wave by exactly one period so the loop
        // shows no jump.
        frontAnimator = ValueAnimator.ofInt();
        frontAnimator.addUpdateListener(animator -> updateFrontOffset(animator));
        frontAnimator.setInterpolator(new LinearInterpolator());
        frontAnimator.setDuration(1500);
        frontAnimator.setRepeatCount(ValueAnimator.INFINITE);

        backAnimator = ValueAnimator.ofInt();
        backAnimator.addUpdateListener(animator -> updateBackOffset(animator));
        backAnimator.setInterpolator(new LinearInterpolator());
        backAnimator.setDuration(1500);
        backAnimator.setRepeatCount(ValueAnimator.INFINITE);

        animators.add(frontAnimator);
        // The back layer starts 500 ms later, so the two layers stay out of phase while both
        // repeat every 1500 ms.
        backAnimator.setStartDelay(500);
        animators.add(backAnimator);
    }

    private void updateFrontOffset(ValueAnimator animator) {
        offsetFront = (int) animator.getAnimatedValue();
        invalidate();
    }

    private void updateBackOffset(ValueAnimator animator) {
        offsetBack = (int) animator.getAnimatedValue();
        invalidate();
    }

    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 获得控件的宽和高
        viewWidth = (right - left);
        viewHeight = (bottom - top);
        // The mask is rebuilt on every layout pass, so it always matches the current size.
        createMask();
        // For a 210 x 140 view: amplitude 20, waveTop 140 (baseline at the bottom edge),
        // wavelength 315; waveTop is reset here on each layout until the next segment update
        // changes it.
        waveAmplitude = (int) viewHeight / 7;
        waveTop = (int) viewHeight;
        waveLength = (int) viewWidth * 3 / 2;
        frontAnimator.setIntValues(0, waveLength);
        backAnimator.setIntValues(0, waveLength);
        if (autoStart && animators != null && animators.size() > 0) {
            // The set is started only once; later layouts only change the animators' value ranges.
            if (!animatorSet.isRunning() && !animatorSet.isStarted()) {
                animatorSet.playTogether(animators);
                animatorSet.start();
            }
        }
    }

    private void createMask() {
        // Bitmap.createBitmap rejects zero sizes, so an empty layout leaves the previous mask, or
        // none, in place.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        maskBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(maskBitmap);
        // The paint's default opaque colour gives the circle full alpha, which is all DST_IN uses;
        // the radius shrinks by one and a half stroke widths, which is nothing with the default
        // stroke of 0.
        c.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - strokeWidth * 3 / 2, bitmapPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int halfWaveLength = waveLength / 2;
        wavePathFront.reset();
        wavePathFront.moveTo(0, 0);
        wavePathFront.lineTo(-waveLength + offsetFront, waveTop);
        // Each pass appends one full period starting one wavelength left of the offset; for width
        // 210 and wavelength 315 the loop runs for i = -315, 0 and 315, so three periods cover x
        // from -315 + offset to 630 + offset, wider than the view for any offset from 0 to 315.
        for (int i = -waveLength; i < viewWidth + waveLength; i += waveLength) {
            // The control point sits one amplitude above the baseline, so the crest peaks at half
            // the amplitude; the second curve mirrors it into a trough.
            wavePathFront.rQuadTo(halfWaveLength / 2f, -waveAmplitude, halfWaveLength, 0);
            wavePathFront.rQuadTo(halfWaveLength / 2f, +waveAmplitude, halfWaveLength, 0);
        }
        wavePathFront.lineTo(viewWidth, viewHeight);
        wavePathFront.lineTo(0, viewHeight);
        wavePathFront.lineTo(-waveLength + offsetFront, waveTop);
        wavePathFront.close();

        wavePathBack.reset();
        wavePathBack.moveTo(0, 0);
        wavePathBack.lineTo(-waveLength + offsetBack, waveTop);
        for (int i = -waveLength; i < viewWidth + waveLength; i += waveLength) {
            // The back layer uses half the amplitude, so its crests are half as high.
            wavePathBack.rQuadTo(halfWaveLength / 2f, -waveAmplitude / 2f, halfWaveLength, 0);
            wavePathBack.rQuadTo(halfWaveLength / 2f, waveAmplitude / 2f, halfWaveLength, 0);
        }
        wavePathBack.lineTo(viewWidth, viewHeight);
        wavePathBack.lineTo(0, viewHeight);
        wavePathBack.lineTo(-waveLength + offsetBack, waveTop);
        wavePathBack.close();

        // Waves go into an offscreen layer so the mask below cuts only the wave pixels, not
        // whatever lies under the view.
        int saved = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);

        wavePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(wavePathFront, wavePaint);
        canvas.drawPath(wavePathBack, wavePaint);

        // DST_IN keeps the wave pixels already drawn only where the mask is opaque, leaving them
        // clipped to the circle.
        bitmapPaint.setXfermode(maskXfermode);

        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        }

        // The mode is cleared before restoring, so createMask draws with a plain paint on the next
        // layout.
        bitmapPaint.setXfermode(null);
        canvas.restoreToCount(saved);
    }

    private static class SegmentHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep the view reachable; once it is collected
         * the message is dropped.
         */
        private WeakReference<SoundEffectView> viewRef;

        private SegmentHandler(SoundEffectView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SoundEffectView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 10001:
                    if (view.segments.isEmpty()) {
                        return;
                    }
                    // The head segment is played without being removed; the end listener removes
                    // it and posts the next message, so segments run strictly one after another.
                    ProgressSegment progressSegment = view.segments.get(0);
                    view.startSegment(progressSegment.from, progressSegment.to);
                    break;
            }
        }
    }

    private void startSegment(float from, float to) {
        ValueAnimator animator = ValueAnimator.ofInt();
        // The animated values are floats, so onSegmentUpdate reads a Float.
        animator.setFloatValues(from, to);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> onSegmentUpdate(animator));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An empty queue here means setProgress(0), the idle timer or detaching cleared
                // it, so the chain stops instead of posting again.
                if (segments.isEmpty()) {
                    return;
                }
                segments.remove(0);
                handler.sendEmptyMessage(10001);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // If the queue was cleared before the message arrived, the animator is built but never
        // started.
        if (segments.isEmpty()) {
            return;
        } else {
            animator.start();
        }
    }

    private void onSegmentUpdate(ValueAnimator animator) {
        float currentProgress = (float) animator.getAnimatedValue();
        // With amplitude 20 on a 140-high view, progress of 0.01 or less sets waveTop to 160,
        // sinking even the crests, which reach 10 above the baseline, below the bottom; progress
        // 0.6 gives 140 * 0.7 = 98 and progress 1 gives 70, half the height.
        if (currentProgress <= 0.01) {
            waveTop = ((int) viewHeight + waveAmplitude);
        } else {
            waveTop = ((int) (viewHeight * (1f - 0.5f * currentProgress)));
        }
        invalidate();
    }

    public class ProgressSegment {
        private float from;
        private float to;

        public ProgressSegment(float from, float to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Restarted by every setProgress call, so it finishes only after a full second without
     * progress and then resets the level and hides the view.
     */
    private CountDownTimer idleTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (segments == null) {
                return;
            }
            progress = 0f;
            segments.clear();
            setVisibility(GONE);
        }
    };

    public synchronized void setProgress(float progress) {
        idleTimer.cancel();
        idleTimer.start();
        Log.d("SoundEffectView", "setProgress: " + progress);
        // Zero resets at once and bypasses the throttle, but a segment already animating still
        // runs to its end.
        if (progress == 0) {
            this.progress = 0f;
            segments.clear();
            return;
        }

        // A non-zero value arriving within 200 ms of the last accepted one is dropped, so not
        // every call adds a segment.
        if (System.currentTimeMillis() - lastProgressTime < 200) {
            return;
        }
        lastProgressTime = System.currentTimeMillis();
        // The chain is started only when the queue was empty; otherwise the running segment's end
        // listener picks up the new one, and the handler reads the queue only when the message is
        // delivered.
        if (segments.isEmpty()) {
            Log.d("SoundEffectView", "sendEmptyMessage: " + progress);
            handler.sendEmptyMessage(10001);
        }
        // Each segment starts from the last accepted value, so calls with 0.3 and then 0.8 queue 0
        // to 0.3 and then 0.3 to 0.8.
        segments.add(new ProgressSegment(this.progress, progress));
        this.progress = progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A segment animator already running is not cancelled here, but its end listener finds the
        // cleared queue and stops.
        segments.clear();
        idleTimer.cancel();
        handler.removeMessages(10001);
        cancelAnimation();
    }
}
