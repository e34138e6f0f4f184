/*
 * Shows an avatar and a status line above a circle that pulses, with the status reading a fixed
 * label followed by a cycling count of dots. The constructor inflates the layout and starts both
 * animators, so the view animates as soon as it exists. The view itself is the update listener of
 * the dot animator and rewrites the text on every frame. Detaching from the window cancels both
 * animators, and startAnimations is called only from initView.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.listen_component.R;

public class AccompanyInitiateView extends ConstraintLayout implements ValueAnimator.AnimatorUpdateListener {

    private ImageView iconView;
    private TextView statusText;
    private View circleView;

    private AnimatorSet animatorSet;
    private ValueAnimator dotsAnimator;

    private StringBuilder textBuilder;

    public AccompanyInitiateView(Context context) {
        this(context, null);
    }

    public AccompanyInitiateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccompanyInitiateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Turning clipping off lets the circle draw past the layout bounds when it is scaled up to
        // 1.2.
        setClipChildren(false);
        LayoutInflater inflate = LayoutInflater.from(context);
        inflate.inflate(R.layout.friends_accompany_initiate, this, true);
        iconView = findViewById(R.id.friends_main_companion_info_icon);
        statusText = findViewById(R.id.friends_main_companion_info_text);

        circleView = findViewById(R.id.circle_anim_view);
        textBuilder = new StringBuilder();

        startAnimations();
    }

    private void startAnimations() {
        /** 呼吸缩放 **/
        // ObjectAnimator -> x
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(circleView, "scaleX",
                1.2f, 1f);
        scaleXAnim.setRepeatMode(ObjectAnimator.REVERSE);
        scaleXAnim.setRepeatCount(ObjectAnimator.INFINITE);
        // ObjectAnimator -> y
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(circleView, "scaleY",
                1.2f, 1f);
        scaleYAnim.setRepeatMode(ObjectAnimator.REVERSE);
        scaleYAnim.setRepeatCount(ObjectAnimator.INFINITE);
        // AnimatorSet
        animatorSet = new AnimatorSet();
        // The set's duration is applied to both children, so each pass from 1.2 to 1 takes 1000 ms
        // and then reverses, giving a 2000 ms breathing cycle.
        animatorSet.setDuration(1000);
        animatorSet.play(scaleXAnim).with(scaleYAnim);

        /** 更新文字 **/
        dotsAnimator = ValueAnimator.ofInt(0, 4);
        dotsAnimator.addUpdateListener(this);
        dotsAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        dotsAnimator.setDuration(1500);

        animatorSet.start();
        dotsAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        if (textBuilder != null && statusText != null) {
            // The same builder is cleared and refilled on each frame instead of allocating a new
            // string; a value of 3 gives the label followed by three dots.
            textBuilder.delete(0, textBuilder.length());
            textBuilder.append("等待陪聊");
            for (int i = 0; i < value; i++) {
                textBuilder.append(".");
            }
            if (statusText != null) {
                statusText.setText(textBuilder);
            }
        }
    }

    /**
     * While the dot animator runs, its next update replaces this text with the label and dots.
     */
    public void setStatusText(String text) {
        statusText.setText(text);
    }

    public void setAvatar(String avatarUrl) {
        ImageLoadUtils.loadUserCircle(iconView, avatarUrl);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the infinite repeats from running after the view has left the window.
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (dotsAnimator != null) {
            dotsAnimator.cancel();
        }
    }
}
