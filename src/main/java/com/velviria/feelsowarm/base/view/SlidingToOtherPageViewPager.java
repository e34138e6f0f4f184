/*
 * Lets a left drag on the last page hand off to another screen. When both endPage and
 * needToOtherPage are set, a drag longer than a quarter of the view height calls the callback with
 * true once per gesture. The caller must set both flags and the callback; in every other case the
 * base pager's touch handling runs.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velviria.feelsowarm.base.callback.BaseCallBack;

import oms.mmc.util.LogUtil;

/**
 * 最后一页之后，向右滑滚动一定距离，给其他页面
 * 需要有个开关控制是否需要此功能，因为可以用在其他页面中
 */

public class SlidingToOtherPageViewPager extends SlidingViewPager {

    private boolean needToOtherPage;
    private float scrollThreshold;
    private float lastRawX = -1;
    private boolean endPage;
    private BaseCallBack<Boolean> callback;
    private boolean callbackFired;

    public SlidingToOtherPageViewPager(Context context) {
        super(context);
    }

    public SlidingToOtherPageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (endPage && needToOtherPage) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The start X comes from the first ACTION_MOVE rather than ACTION_DOWN, and −1
                    // marks it as unset.
                    if (lastRawX == -1) {
                        lastRawX = ev.getRawX();
                    } else {
                        // Positive when the finger moves left.
                        float dragDistance = lastRawX - ev.getRawX();
                        // A height of 800 gives a threshold of 200, so a drag from raw X 700 to
                        // 480 (220 px) fires the callback.
                        if (scrollThreshold < dragDistance) {
                            if (!callbackFired) {
                                callbackFired = true;
                                if (callback != null) {
                                    callback.call(true);
                                }
                            }
                            // While the drag is past the threshold, moves are consumed here and
                            // not passed to the base pager.
                            return true;
                        }
                        LogUtil.d("onPageScrolled" + dragDistance);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // ACTION_UP re-arms the callback and clears the start X for the next gesture.
                    callbackFired = false;
                    lastRawX = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division of the height, so a height of 801 still gives 200.
        scrollThreshold = h / 4;
    }

    public void setNeedToOtherPage(boolean needToOtherPage) {
        this.needToOtherPage = needToOtherPage;
    }

    public void setEndPage(boolean endPage) {
        this.endPage = endPage;
    }

    public void setCallback(BaseCallBack<Boolean> callback) {
        this.callback = callback;
    }
}
