/*
 * Load-more footer for a SmartRefresh layout that shows a LoadingHeader animation. The layout
 * calls onStartAnimator when loading begins, which starts the animation, and onFinish when loading
 * ends, which stops it. The footer stays fixed behind the content, and its drag, move and state
 * callbacks do nothing, so the animation runs only between those two calls.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.velviria.feelsowarm.base.view.LoadingHeader;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ClassicsWarmFooter extends LinearLayout implements RefreshFooter {
    private LoadingHeader loadingHeader;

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


    /**
     * Builds the child once from the constructors; the centred LoadingHeader gets a 40dp slot and
     * the footer keeps a 50dp minimum height so the spinner has room when the layout reveals it.
     */
    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        loadingHeader = new LoadingHeader(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = DensityUtil.dp2px(10);
        // Added with wrap-content width and a fixed 40dp height.
        addView(loadingHeader, LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(40));
        setMinimumHeight(DensityUtil.dp2px(50));
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // FixedBehind keeps the footer still behind the content while the content slides over it.
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int headerHeight, int extendHeight) {
        loadingHeader.startLoading();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Stops on both success and failure.
        loadingHeader.stopLoading();
        // Zero lets the layout close the footer with no extra delay after loading ends.
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returning false reports that this footer has no no-more-data display.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @NonNull
    @Override
    public View getView() {
        // The refresh layout adds and measures this view itself.
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}
