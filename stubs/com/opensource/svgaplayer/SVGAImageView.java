// Stand-in for the unserved SVGAPlayer (com.opensource.svgaplayer, 2.x): a renderer stand-in that
// reads an animation's size, frame rate and frame count but draws none of its frames; this view "plays" its SVGADrawable by stepping through the frames at
// the animation's frame rate, loops times (0 = until stopped), reporting onStep, onRepeat, onPause and,
// at the end, onFinished. The XML attributes loopCount and clearsAfterStop are read when present.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.opensource.svgaplayer.utils.SVGARange;

public class SVGAImageView extends ImageView {
    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private boolean isAnimating;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("loopCount".equals(name)) {
                    loops = attrs.getAttributeIntValue(i, 0);
                } else if ("clearsAfterStop".equals(name)) {
                    clearsAfterStop = attrs.getAttributeBooleanValue(i, true);
                }
            }
        }
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem != null ? new SVGADrawable(videoItem) : null);
    }

    public void startAnimation() {
        startAnimation(null, false);
    }

    /**
     * Plays range (all frames when null), backwards when reverse. Without an SVGADrawable set,
     * nothing happens.
     */
    public void startAnimation(SVGARange range, boolean reverse) {
        stopAnimation(false);
        Drawable current = getDrawable();
        if (!(current instanceof SVGADrawable)) {
            return;
        }
        final SVGADrawable drawable = (SVGADrawable) current;
        drawable.setCleared(false);
        SVGAVideoEntity item = drawable.getVideoItem();
        final int frames = Math.max(item.getFrames(), 1);
        int start = 0;
        int end = frames - 1;
        if (range != null) {
            start = Math.min(Math.max(range.getLocation(), 0), frames - 1);
            end = Math.min(Math.max(range.getLocation() + range.getLength() - 1, start), frames - 1);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration((long) ((end - start + 1) * (1000.0 / item.getFPS())));
        valueAnimator.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        valueAnimator.addUpdateListener(animation -> {
            int frame = (Integer) animation.getAnimatedValue();
            drawable.setCurrentFrame(frame);
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) frames);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) {
                    callback.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stopAnimation();
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator = valueAnimator;
        isAnimating = true;
        if (reverse) {
            valueAnimator.reverse();
        } else {
            valueAnimator.start();
        }
    }

    public void pauseAnimation() {
        stopAnimation(false);
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    /**
     * Stops without reporting onFinished; clear drops the shown frame.
     */
    public void stopAnimation(boolean clear) {
        ValueAnimator running = animator;
        animator = null;
        isAnimating = false;
        if (running != null) {
            running.removeAllListeners();
            running.removeAllUpdateListeners();
            running.cancel();
        }
        Drawable current = getDrawable();
        if (current instanceof SVGADrawable) {
            ((SVGADrawable) current).setCleared(clear);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(clearsAfterStop);
    }
}
