/*
 * ScrollView that tracks whether its first child is scrolled to the bottom or the top, and uses
 * the bottom state to decide who owns touch gestures. onScrollChanged recomputes both flags after
 * every scroll. dispatchTouchEvent then stops the parent from intercepting while the view is not
 * at the bottom, so an outer container can take over only once the content has reached its end.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import oms.mmc.util.LogUtils;

public class SmartScrollView extends ScrollView {

    /**
     * atBottom starts false, so the parent is kept out until a scroll first reports the bottom.
     */
    private boolean atTop = true;
    private boolean atBottom = false;
    private ISmartScrollChangedListener scrollChangedListener;

    public void setScanScrollChangedListener(ISmartScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by the view system when the scroll position of this view changes.
     *
     * @param l    Current horizontal scroll origin.
     * @param t    Current vertical scroll origin.
     * @param oldl Previous horizontal scroll origin.
     * @param oldt Previous vertical scroll origin.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        super.onScrollChanged(l, t, oldl, oldt);

        View view = getChildAt(0);
        if (view != null) {
            // Distance from the visible bottom edge to the child's bottom, where 0 means the end
            // is reached. Example: child bottom 3000, height 1000 and scrollY 2000 give 0.
            int diff = (view.getBottom() - (getHeight() + getScrollY()));

            atBottom = false;
            atTop = false;

            // Bottom is checked before top, so content exactly as tall as the view counts as at
            // bottom even at scroll 0. Shorter content gives a negative diff and counts as top.
            if (diff == 0) {
                atBottom = true;
            } else if (getScrollY() == 0) {
                atTop = true;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtils.e("test", "getScrollY()--->" + getScrollY());
        LogUtils.e("test", "getHeight()--->" + getHeight());
        // Runs on each dispatched event, so the parent regains interception only after a scroll
        // has reached the bottom.
        if (!atBottom) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }


}
