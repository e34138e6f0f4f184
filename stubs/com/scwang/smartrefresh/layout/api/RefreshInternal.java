// Replacement for the unserved library SmartRefreshLayout 1.1.0: what a header or footer implements.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshInternal extends OnStateChangedListener {
    /** the view shown in the layout */
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** called once the layout has measured it: height is its height, maxDragHeight the furthest it may be pulled */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /** called while the spinner moves; percent = offset / height */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** refresh or loading starts */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** refresh or loading ends; returns how long (ms) the finished state stays shown */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();
}
