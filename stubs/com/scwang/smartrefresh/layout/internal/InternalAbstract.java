// Replacement for the unserved library SmartRefreshLayout 1.1.0: base of headers/footers that may wrap
// another header/footer (mWrappedInternal); every call goes on to the wrapped one.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public abstract class InternalAbstract extends RelativeLayout implements RefreshInternal {

    protected SpinnerStyle mSpinnerStyle;
    protected RefreshInternal mWrappedInternal;

    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RefreshInternal wrapped() {
        return mWrappedInternal != null && mWrappedInternal != this ? mWrappedInternal : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        return obj instanceof RefreshInternal && getView() == ((RefreshInternal) obj).getView();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        if (mSpinnerStyle != null) {
            return mSpinnerStyle;
        }
        RefreshInternal wrapped = wrapped();
        if (wrapped != null) {
            return wrapped.getSpinnerStyle();
        }
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        RefreshInternal wrapped = wrapped();
        if (wrapped != null) {
            wrapped.setPrimaryColors(colors);
        }
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        RefreshInternal wrapped = wrapped();
        if (wrapped != null) {
            wrapped.onInitialized(kernel, height, maxDragHeight);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        RefreshInternal wrapped = wrapped();
        if (wrapped != null) {
            wrapped.onMoving(isDragging, percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        RefreshInternal wrapped = wrapped();
        if (wrapped != null) {
            wrapped.onReleased(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        RefreshInternal wrapped = wrapped();
        if (wrapped != null) {
            wrapped.onStartAnimator(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        RefreshInternal wrapped = wrapped();
        return wrapped != null ? wrapped.onFinish(refreshLayout, success) : 0;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        RefreshInternal wrapped = wrapped();
        if (wrapped != null) {
            wrapped.onStateChanged(refreshLayout, oldState, newState);
        }
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        RefreshInternal wrapped = wrapped();
        if (wrapped != null) {
            wrapped.onHorizontalDrag(percentX, offsetX, offsetMax);
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        RefreshInternal wrapped = wrapped();
        return wrapped != null && wrapped.isSupportHorizontalDrag();
    }

    /** for footers: passes the "no more data" state on to a wrapped footer */
    public boolean setNoMoreData(boolean noMoreData) {
        RefreshInternal wrapped = wrapped();
        return wrapped instanceof RefreshFooter && ((RefreshFooter) wrapped).setNoMoreData(noMoreData);
    }
}
