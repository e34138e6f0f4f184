/*
 * Supplies a SmartRefreshLayout load-more footer that shows only a looping Lottie animation. All
 * constructors chain to the three-argument one, which builds the animation view once. The layout
 * then drives the footer through the RefreshFooter callbacks, where only onStartAnimator and
 * onFinish act, starting and cancelling playback. Drag, state, colour and no-more-data callbacks
 * change nothing, so the footer looks the same in every state.
 */
package com.velviria.feelsowarm.base.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsWarmFooter extends LinearLayout implements RefreshFooter {
    private LottieAnimationView animationView;

    /**
     * Chains through the two-argument constructor so that initView runs once, in the
     * three-argument one.
     */
    public ClassicsWarmFooter(Context context) {
        this(context, null);
    }

    public ClassicsWarmFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsWarmFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);

        animationView = new LottieAnimationView(context);
        // Loops until onFinish cancels it, so one playAnimation call covers a load of any length.
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        // Loads the animation from the app assets, and any bitmaps it references are looked up
        // under the images/ asset folder.
        animationView.setAnimation("loading.json");
        animationView.setImageAssetsFolder("images/");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        lp.topMargin = DensityUtil.dp2px(10);

        // The animation is 40dp tall and only as wide as it needs. With the 50dp minimum height
        // and centred gravity, it sits in the middle of the footer strip.
        addView(animationView, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(40));
        setMinimumHeight(DensityUtil.dp2px(50));
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        // FixedBehind keeps the footer in place behind the content, which slides up to uncover it.
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        animationView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Stops the infinite loop started in onStartAnimator. Returning 0 lets the layout close
        // with no extra delay.
        animationView.cancelAnimation();
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returns false to the layout, since the footer has no separate no-more-data look.
        return false;
    }
}
