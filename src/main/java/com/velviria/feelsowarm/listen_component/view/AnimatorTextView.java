/*
 * A text view that starts collapsed to zero height and can animate open to the full height of its
 * text and back again. The first global layout pins the height to zero, onMeasure records the
 * text's natural height, and setText clears that record so the next measure takes it again. expand
 * and collapse each build a 360 ms linear animator that writes its value into the layout params
 * height on every frame. A call made while an animation runs, or one that would not change the
 * state, is ignored.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class AnimatorTextView extends TextView {
    private boolean expanded = false;
    private int cachedHeight;
    private ValueAnimator animator;

    public AnimatorTextView(Context context) {
        super(context);
        setupLayoutListener();
    }

    private void setupLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the zero height is applied once, after the first
                // layout, and not on every later layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setHeight(0);
            }
        });
    }

    public AnimatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayoutListener();
    }

    public AnimatorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayoutListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is cached only from the first measure after construction or a text change.
        // Measures during a height animation do not overwrite it. It is taken from the text layout
        // and paddings, since the measured height may be forced to zero or to an animated value.
        if (cachedHeight == 0) {
            cachedHeight = getLayout().getHeight() + getCompoundPaddingTop() + getCompoundPaddingBottom();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Clearing the cache before the text changes makes the next measure record the new text's
        // height.
        cachedHeight = 0;
        super.setText(text, type);
    }

    public void expand() {
        if (expanded || isAnimating()) return;
        // The flag is set before the animator is built because createAnimator picks the direction
        // from it.
        expanded = true;
        animator = createAnimator();
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void collapse() {
        if (!expanded || isAnimating()) return;
        expanded = true;
        expanded = false;
        animator = createAnimator();
    }

    private ValueAnimator createAnimator() {
        // With a cached height of 140 px this animates 0 to 140 when expanding and 140 to 0 when
        // collapsing.
        ValueAnimator animator = expanded ? ValueAnimator.ofInt(0, cachedHeight)
                : ValueAnimator.ofInt(cachedHeight, 0);
        animator.setDuration(360);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(heightUpdateListener);
        animator.start();
        return animator;
    }

    /**
     * Each frame puts the animated value into the layout params height, and setLayoutParams
     * requests a new layout so the parent gives the view that height; frames are skipped while the
     * view has no layout params.
     */
    private ValueAnimator.AnimatorUpdateListener heightUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = (int) animation.getAnimatedValue();
                setLayoutParams(layoutParams);
            }
        }
    };
}
