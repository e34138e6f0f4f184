/*
 * Pull-to-refresh header for a SmartRefresh layout that plays a LoadingHeader animation while
 * refreshing. The layout calls onStartAnimator when the refresh starts, which starts the
 * animation, and onFinish when it ends, which stops it. Pull distance, drag and state changes draw
 * nothing.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.velviria.feelsowarm.base.view.LoadingHeader;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ClassicsWarmHeader extends LinearLayout implements RefreshHeader {
    private LoadingHeader loadingHeader;

    public ClassicsWarmHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The LoadingHeader is built from the application context, so it takes the application's
        // theme rather than the host activity's.
        initView(context.getApplicationContext());
    }

    public ClassicsWarmHeader(Context context) {
        this(context, null);
    }

    public ClassicsWarmHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        loadingHeader = new LoadingHeader(context);
        // The spinner gets a 40dp slot aligned to the top with a 10dp margin, so with the 50dp
        // minimum height it stays near the top edge as the header grows during a pull.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(40));
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = DensityUtil.dp2px(10);
        addView(loadingHeader, layoutParams);
        setMinimumHeight(DensityUtil.dp2px(50));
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

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Fixed behind the content: the list slides down to uncover the header instead of the
        // header moving with it.
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Stops the spinner whether the refresh succeeded or failed.
        loadingHeader.stopLoading();
        // No extra delay is requested before the layout closes the header.
        return 0;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}
