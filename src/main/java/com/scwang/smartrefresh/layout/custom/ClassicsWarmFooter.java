/*
 * Footer that shows only a centered, looping Lottie animation. It has no text and shows no
 * state-dependent display. The animation plays from onStartAnimator until onFinish cancels it, and
 * every other callback is empty. It reports the FixedBehind spinner style.
 */
package com.scwang.smartrefresh.layout.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsWarmFooter extends LinearLayout implements RefreshFooter {


    private LottieAnimationView lottieView;

    public ClassicsWarmFooter(@NonNull Context context) {
        this(context,null);
    }

    public ClassicsWarmFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Both shorter constructors delegate here, so initView runs once per instance.
     */
    public ClassicsWarmFooter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);

        lottieView = new LottieAnimationView(context);
        // The INFINITE repeat keeps the animation cycling for as long as loading lasts, since only
        // onFinish stops it.
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.setAnimation("loading.json");
        lottieView.setImageAssetsFolder("images/");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.topMargin = DensityUtil.dp2px(10);


        // The animation is added with wrap-content width and a fixed 40dp height. The layout's
        // CENTER gravity centers it in the footer.
        addView(lottieView, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(40));

        // The 50dp minimum keeps the footer taller than the 40dp animation.
        setMinimumHeight(DensityUtil.dp2px(50));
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
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        lottieView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Stops the infinite loop once loading finishes.
        lottieView.cancelAnimation();
        return 0;
    }

    /**
     * No state-dependent display: the footer looks the same in every state.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {


    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return false;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedBehind;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is not supported, so onHorizontalDrag stays empty.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }
}
