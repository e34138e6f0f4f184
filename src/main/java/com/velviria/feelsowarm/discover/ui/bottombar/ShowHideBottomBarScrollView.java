/*
 * Scroll view that calls the listener's showBottomBar while a touch drags and hideBottomBar when
 * the finger lifts, then lets normal scrolling handle the same event.
 */
package com.velviria.feelsowarm.discover.ui.bottombar;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ShowHideBottomBarScrollView extends NestedScrollView {

    /**
     * Static, so all instances share one listener, and the last setter call on any instance
     * applies to every one.
     */
    private static IShoworHideBottomBarListener listener;

    public ShowHideBottomBarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShoworHideBottomBar(IShoworHideBottomBarListener listener) {
        ShowHideBottomBarScrollView.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                listener.hideBottomBar();
                break;
            case MotionEvent.ACTION_MOVE:
                listener.showBottomBar();
                break;
            default:
                break;
        }
        // The event is always passed on after the callback, so scrolling works whatever the
        // listener does.
        return super.onTouchEvent(ev);
    }
}
