/*
 * Acts as a pull-to-refresh header for SmartRefreshLayout that centers one LoadAnimatorView. The
 * refresh layout calls onStartAnimator when refreshing begins and onFinish when it ends, which
 * start and stop the sweep. startLoading and stopLoading let callers drive it directly. The other
 * header callbacks do nothing.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class LoadingHeader extends LinearLayout implements RefreshHeader {
    private LoadAnimatorView loadView;

    public LoadingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child view is built with the application context rather than the one passed in.
        initView(context.getApplicationContext());
    }

    public LoadingHeader(Context context) {
        this(context, (AttributeSet) null);
    }

    public LoadingHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void startLoading() {
        if (null != loadView) {
            loadView.startLoading();
        }
    }

    public void stopLoading() {
        if (null != loadView) {
            loadView.stopLoading();
        }
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        loadView = new LoadAnimatorView(context);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        // The height of 0 is replaced by LoadAnimatorView.onMeasure, which derives height from the
        // 28dp width, giving about 31.6dp.
        LinearLayout.LayoutParams params = new LayoutParams(width, 0);
        params.gravity = Gravity.CENTER;
        params.topMargin = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(5.0F);
        addView(loadView, params);
        setMinimumHeight(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(50.0F));
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // FixedBehind keeps the header still behind the content while the content is pulled down
        // over it.
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int headHeight, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int headHeight, int extendHeight) {
        loadView.startLoading();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        loadView.stopLoading();
        // Returns 0 as the finish delay, so the layout does not wait for the stopped animation.
        return 0;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }
}
