/*
 * Draws a two-sided PK score bar: the home share of the combined score fills a slanted gradient
 * shape from the left, the guest share fills the rest, and each side's raw value is printed at its
 * outer end. Score updates go through updatePkValues, which runs a chain of short animators that
 * each chase the latest stored values until the bar reaches them. setValuesImmediately and startPk
 * set the split with no animation. startPk also freezes the bar and greys out the side that is
 * behind. reset unfreezes it and moves the bar back toward an even split.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class LiveRoomPkProgress extends View {

    /**
     * Receives the home bar width in pixels whenever the split changes through an animation frame,
     * setValuesImmediately or startPk; onDraw recomputes the width without calling it.
     */
    public interface OnUpdateProgressListener {
        void update(float barWidth);
    }

    private Paint barPaint, textPaint;

    private Path path = new Path();

    private LinearGradient homeGradient;
    private LinearGradient guestGradient;
    private LinearGradient tieGradient;

    /**
     * Fraction of the view width given to the home side; starts at an even 0.5 and is kept within
     * [minProgress, maxProgress] by calcProgress.
     */
    private float progress = 0.5f;

    private int viewWidth = 0;
    private int viewHeight;
    private int paddingStart;
    private int textOffset;
    private float textBaseline;
    private float barWidth;

    /**
     * 1 means home ahead, 2 means guest ahead, 3 means equal; only startPk changes it, so
     * isHomeWinning reports true before any PK has ended.
     */
    private int pkState = 1;

    private long homeValue;
    private long guestValue;

    private OnUpdateProgressListener updateListener;

    private boolean pkStarted;
    /**
     * True while an animator chain is running, so updatePkValues never starts a second chain over
     * the first.
     */
    private boolean animating = false;

    private ValueAnimator.AnimatorUpdateListener progressUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Once startPk has fixed the final split, frames from an animator still running are
            // dropped so they cannot overwrite it.
            if (pkStarted) {
                return;
            }

            progress = (float) animation.getAnimatedValue();

            barWidth = progress * viewWidth;
            invalidate();

            if (updateListener != null) {
                updateListener.update(barWidth);
            }
        }
    };

    /**
     * Each side always keeps at least 15% of the width, so progress stays in [0.15, 0.85].
     */
    private float minProgress = 0.15f;
    float maxProgress = 1.0f - minProgress;

    public LiveRoomPkProgress(Context context) {
        this(context, null);
    }

    public LiveRoomPkProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveRoomPkProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 左侧（主队）进度条渐变
        homeGradient = new LinearGradient(0, 0, 0, h, new int[]{0xFFEE82FF, 0xFFFE4278}, null, Shader.TileMode.CLAMP);

        // 右侧（客队）进度条渐变
        guestGradient = new LinearGradient(0, 0, 0, h, new int[]{0xFFFFC50E, 0xFFFFF842}, null, Shader.TileMode.CLAMP);

        // PK 结束后失败方的灰色渐变
        tieGradient = new LinearGradient(0, 0, 0, h, new int[]{0xFFA0A0A0, 0xFFDDDDDD}, null, Shader.TileMode.CLAMP);

        viewHeight = h;
        viewWidth = w;

        paddingStart = getPaddingStart();

        // Values are inset twice the start padding so they sit clear of the slanted outer ends.
        textOffset = paddingStart * 2;

        Paint.FontMetrics metrics = textPaint.getFontMetrics();

        // Places the middle of the glyph box at half the height; for example h = 40, ascent = -12,
        // descent = 3 gives (40 + 12 - 3) / 2 = 24.5.
        textBaseline = (viewHeight + (Math.abs(metrics.ascent) - metrics.descent)) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed every frame, so a width change from onSizeChanged is picked up without a new
        // value arriving.
        barWidth = this.progress * viewWidth;

        path.reset();
        // The home shape starts at the bottom-left corner and rises to (paddingStart, 0), which
        // slants its outer end; its inner edge is a vertical line at barWidth.
        path.moveTo(0, viewHeight);

        // 左边
        path.lineTo(paddingStart, 0);
        path.lineTo(barWidth, 0);
        path.lineTo(barWidth, viewHeight);
        path.lineTo(0, viewHeight);
        path.close();

        // After the PK, state 2 (guest ahead) greys the home side; in a draw (state 3) both sides
        // keep their colours.
        if (pkStarted && pkState == 2) {
            barPaint.setShader(tieGradient);
        } else {
            barPaint.setShader(homeGradient);
        }

        canvas.drawPath(path, barPaint);

         // 右边
        path.reset();

        // The guest shape mirrors the home one: its top reaches the right edge while its bottom
        // stops paddingStart short of it.
        path.moveTo(barWidth, 0);
        path.lineTo(barWidth, viewHeight);
        path.lineTo(viewWidth - paddingStart, viewHeight);
        path.lineTo(viewWidth, 0);
        path.lineTo(barWidth, 0);
        path.close();

        if (pkStarted && pkState == 1) {
            barPaint.setShader(tieGradient);
        } else {
            barPaint.setShader(guestGradient);
        }

        canvas.drawPath(path, barPaint);

        // 取消渐变效果
        barPaint.setShader(null);

        // 两侧的数值
        float sx = textOffset;

        canvas.drawText(String.valueOf(homeValue), sx, textBaseline, textPaint);

        String guestText = String.valueOf(guestValue);

        float maxTextWidth = textPaint.measureText(guestText);

        // Right-aligns the guest value by subtracting its measured width, using the same inset as
        // the home value.
        canvas.drawText(guestText, viewWidth - maxTextWidth - sx, textBaseline, textPaint);
    }

    public void updatePkValues(long home, long guest) {
        if (pkStarted) {
            return;
        }

        homeValue = home;
        guestValue = guest;

        // While a chain is running, only the stored values change here; the chain's end callback
        // reads them and animates on toward them.
        if (!animating) {
            animating = true;
            float endProgress = calcProgress(home, guest);

            animateProgress(progress, endProgress);
        }

        invalidate();
    }

    public void setValuesImmediately(long home, long guest) {
        if (pkStarted) {
            return;
        }

        homeValue = home;
        guestValue = guest;

        // Applies the split for these values at once. The next updatePkValues animates from here.
        progress = calcProgress(home, guest);

        barWidth = progress * viewWidth;
        invalidate();

        if (updateListener != null) {
            updateListener.update(barWidth);
        }
    }

    /**
     * Returns the home share, clamped to the limits; for example 30 vs 10 gives 0.75, and 95 vs 5
     * gives 0.95, clamped to 0.85.
     */
    private float calcProgress(long home, long guest) {
        float progressValue;

        // No score on either side shows an even bar, and a score on only one side pushes the bar
        // straight to that side's limit.
        if (home == 0 && guest == 0) {
            progressValue = 0.5f;
        } else if (home > 0 && guest == 0) {
            progressValue = maxProgress;
        } else if (home == 0 && guest > 0) {
            progressValue = minProgress;
        } else {
            progressValue = home * 1f / (home + guest);
            // 进度条的最小值和最大值

            if (progressValue < minProgress) {
                progressValue = minProgress;
            } else if (progressValue > maxProgress) {
                progressValue = maxProgress;
            }
        }

        return progressValue;
    }

    public void setOnUpdateListener(OnUpdateProgressListener listener) {
        this.updateListener = listener;
    }

    private void animateProgress(float startProgress, float endProgress) {
        // The chain ends once the bar has reached the target, and animating is cleared so the next
        // updatePkValues can start a new chain.
        if (startProgress == endProgress) {
            animating = false;
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(startProgress, endProgress);
        animator.setDuration(120);
        animator.addUpdateListener(progressUpdater);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Reads the latest stored values, so scores that arrived during this 120 ms step
                // start one more step from where the bar now is.
                float endProgress = calcProgress(homeValue, guestValue);

                animateProgress(progress, endProgress);
            }
        });
        animator.start();
    }

    public void startPk() {
        if (pkStarted) {
            return;
        }

        pkStarted = true;

        // Snaps to the final split at once; because pkStarted is already true, any running
        // animator can no longer move it.
        progress = calcProgress(homeValue, guestValue);

        barWidth = progress * viewWidth;
        invalidate();

        if (updateListener != null) {
            updateListener.update(barWidth);
        }

        // Decides which side onDraw greys out and what isHomeWinning and isDraw return.
        if (homeValue == guestValue) {
            pkState = 3;
        } else if (homeValue > guestValue) {
            pkState = 1;
        } else {
            pkState = 2;
        }

        invalidate();
    }

    public void reset() {
        // Unfreezes the bar first, because updatePkValues returns early while a PK is started;
        // calcProgress(0, 0) then moves the bar toward 0.5, while pkState keeps its last value.
        pkStarted = false;

        updatePkValues(0, 0);
    }

    public float getProgress() {
        return progress;
    }

    public boolean isHomeWinning() {
        return pkState == 1;
    }

    public boolean isDraw() {
        return pkState == 3;
    }

    public long getHomePkValue() {
        return homeValue;
    }

    public long getGuestPkValue() {
        return guestValue;
    }
}
