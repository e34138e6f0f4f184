package com.velviria.feelsowarm.listen_component.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velviria.feelsowarm.listen_component.interf.IRaiseNumber;

/**
 * A TextView that counts its number up (or down) from a start value to an end value. Set the range
 * with setInteger or setFloat, then start(); the text ends on the end value.
 */
public class RiseNumberTextView extends TextView implements IRaiseNumber {

    private static final int TYPE_INT = 0;
    private static final int TYPE_FLOAT = 1;

    private long duration = 1000;
    private int numberType = TYPE_INT;
    private float fromNumber;
    private float toNumber;
    private ValueAnimator animator;
    private EndListener endListener;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setInteger(int start, int end) {
        numberType = TYPE_INT;
        fromNumber = start;
        toNumber = end;
    }

    @Override
    public void setFloat(float start, float end) {
        numberType = TYPE_FLOAT;
        fromNumber = start;
        toNumber = end;
    }

    /**
     * Counts from the start value to the end value over the duration. Equal values just show the
     * number.
     */
    @Override
    public void start() {
        stop();
        if (fromNumber == toNumber) {
            showNumber(toNumber);
            notifyEnd();
            return;
        }
        animator = ValueAnimator.ofFloat(fromNumber, toNumber);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> showNumber((float) animation.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!cancelled) {
                    showNumber(toNumber);
                    notifyEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Stops a running count where it is; the end listener is not called.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setOnEndListener(EndListener listener) {
        this.endListener = listener;
    }

    private void showNumber(float value) {
        if (numberType == TYPE_INT) {
            setText(String.valueOf(Math.round(value)));
        } else {
            setText(String.format(java.util.Locale.getDefault(), "%.2f", value));
        }
    }

    private void notifyEnd() {
        if (endListener != null) {
            endListener.onEndFinish();
        }
    }

    /**
     * Called when a count has reached its end value.
     */
    public interface EndListener {
        void onEndFinish();
    }
}
