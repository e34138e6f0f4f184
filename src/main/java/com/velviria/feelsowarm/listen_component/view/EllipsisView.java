/*
 * Shows one, two, then three dots in a loop while the view is attached, driven by a ValueAnimator
 * that restarts every 3 s. The animator is built lazily on attach and is cancelled and dropped on
 * detach, so each attach starts a fresh cycle. The inflated layout's user image is exposed through
 * getUserImageView.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView;
import com.velviria.feelsowarm.listen_component.R;

public class EllipsisView extends LinearLayout {
    private RoundedImageView dotOne;
    private RoundedImageView dotTwo;
    private RoundedImageView dotThree;
    private Context context;
    private View rootView;
    private ImageView userImage;
    /**
     * Last value taken from the animator, in the range 1 to 4.
     */
    private int dotCount = 1;
    private ValueAnimator dotsAnimator;
    private ValueAnimator idleAnimator;

    public EllipsisView(Context context) {
        this(context, null);
    }

    public EllipsisView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsisView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDots();
    }

    private void initDots() {
        rootView = LayoutInflater.from(context).inflate(R.layout.listen_component_ellipsis, this, true);
        dotOne = rootView.findViewById(R.id.listen_component_circular_one);
        dotTwo = rootView.findViewById(R.id.listen_component_circular_two);
        dotThree = rootView.findViewById(R.id.listen_component_circular_three);
    }

    /**
     * Counts outside 1 to 3 match no case and leave the dots as they were.
     */
    private void updateDots(int count) {
        switch (count) {
            case 1:
                dotOne.setVisibility(VISIBLE);
                dotTwo.setVisibility(GONE);
                dotThree.setVisibility(GONE);
                break;
            case 2:
                dotOne.setVisibility(VISIBLE);
                dotTwo.setVisibility(VISIBLE);
                dotThree.setVisibility(GONE);
                break;
            case 3:
                dotOne.setVisibility(VISIBLE);
                dotTwo.setVisibility(VISIBLE);
                dotThree.setVisibility(VISIBLE);
                break;
        }

        invalidate();
    }

    /**
     * Looks the image up again on every call instead of keeping the result from inflation.
     */
    public ImageView getUserImageView() {
        userImage = rootView.findViewById(R.id.listen_component_user_img);
        return userImage;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (idleAnimator != null && idleAnimator.isRunning()) {
            idleAnimator.cancel();
        }

        if (dotsAnimator != null && dotsAnimator.isRunning()) {
            dotsAnimator.cancel();
        }

        // Nulling the animators makes the next attach build a new one in startDotsAnimation.
        dotsAnimator = null;
        idleAnimator = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startDotsAnimation();
    }

    private void startDotsAnimation() {
        if (dotsAnimator == null) {
            // ofInt(1, 4) over 3000 ms with a linear interpolator truncates its value. This gives
            // 1 for the first second, 2 for the second, 3 for the third, and 4 only at the last
            // frame, where updateDots changes nothing. For example, at 1.5 s the fraction 0.5
            // gives 1 + 0.5 × 3 = 2.5, which truncates to 2.
            dotsAnimator = ValueAnimator.ofInt(1, 4);
            dotsAnimator.addUpdateListener(animation -> onDotsTick(animation));
            dotsAnimator.setDuration(3000);
            dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotsAnimator.setRepeatMode(ValueAnimator.RESTART);
            dotsAnimator.setInterpolator(new LinearInterpolator());
        }
        dotsAnimator.start();
    }

    private void onDotsTick(ValueAnimator animation) {
        dotCount = (int) animation.getAnimatedValue();
        updateDots(dotCount);
    }
}
