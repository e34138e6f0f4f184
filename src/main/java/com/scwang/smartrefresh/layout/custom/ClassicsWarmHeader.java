/*
 * Header that shows a single looping Lottie animation pinned near its top, with no text and no
 * state-dependent display. The animation plays from onStartAnimator until onFinish cancels it. It
 * reports the FixedBehind spinner style. RankLevelHeader.setRefreshHeader uses that style to
 * insert it at child index 0, and RankLevelHeader.moveHeader leaves it unmoved.
 */
package com.scwang.smartrefresh.layout.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsWarmHeader extends LinearLayout implements RefreshHeader {

    private LottieAnimationView lottieView;

    public ClassicsWarmHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The animation view is built with the application context rather than the context passed
        // in.
        initView(context.getApplicationContext());
    }

    public ClassicsWarmHeader(Context context) {
        this(context,null);
    }

    public ClassicsWarmHeader(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);

        lottieView = new LottieAnimationView(context);
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.setAnimation("loading.json");
        lottieView.setImageAssetsFolder("images/");


        // These params are applied to the animation: a 40dp-high box, aligned to the top, with a
        // 10dp top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(40));
        params.gravity = Gravity.TOP;
        params.topMargin = DensityUtil.dp2px(10);

        addView(lottieView, params);
        // With the 10dp margin and the 40dp animation, the content fills exactly this 50dp minimum
        // height.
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
        // Starts the infinite loop. Nothing else in this class drives the animation's progress.
        lottieView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Stops the loop when the refresh ends.
        lottieView.cancelAnimation();
        return 0;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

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
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }
}
