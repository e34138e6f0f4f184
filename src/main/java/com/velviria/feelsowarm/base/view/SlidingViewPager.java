/*
 * A ViewPager whose swiping can be switched off at runtime and which can re-announce the current
 * page to its listeners after an adapter swap. While scrolling is disabled, touch and intercept
 * calls decline the gesture, and intercepted events go to an optional listener instead. Page
 * change listeners are recorded locally as they are added. setAdapter raises a flag that the next
 * onLayout consumes by calling onPageSelected with the current item on each recorded listener.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class SlidingViewPager extends ViewPager {

    public SlidingViewPager(Context context) {
        super(context);
    }

    public SlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set by setAdapter and cleared at the end of every onLayout, so the replay runs at most once
     * per adapter change.
     */
    private boolean adapterChanged = false;

    private boolean mScrollEnabled = true;
    private boolean selectCurrentOnLayout = true;
    private List<OnPageChangeListener> pageChangeListeners;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mScrollEnabled) {
            // Each event that reaches interception while paging is disabled goes to the listener
            // and is then declined, so children still receive the gesture.
            if (slidingDisableListener != null) {
                slidingDisableListener.onTouchEvent(ev);
            }
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public SlidingViewPager setSelectCurrentOnLayout(boolean selectCurrentOnLayout) {
        this.selectCurrentOnLayout = selectCurrentOnLayout;
        return this;
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        // The list is created on first use, so it stays null and the replay is skipped until a
        // listener is added.
        if (pageChangeListeners == null) {
            pageChangeListeners = new ArrayList<>();
        }
        pageChangeListeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (selectCurrentOnLayout && adapterChanged && pageChangeListeners != null) {
            for (OnPageChangeListener listener : pageChangeListeners) {
                if (listener != null) {
                    listener.onPageSelected(getCurrentItem());
                }
            }
        }
        // The flag is cleared even when replay is turned off, so turning it on later does not
        // replay an earlier adapter change.
        adapterChanged = false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Both directions get the same answer, so any scroll check by a parent or nested view sees
        // this pager as scrollable exactly while paging is enabled.
        return isScrollEnabled();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        adapterChanged = true;
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    public void setEnableScrollable(boolean enableScrollable) {
        mScrollEnabled = enableScrollable;
    }

    private IOnSlidingWithDisableListener slidingDisableListener;

    public void setOnSlidingWhenDisableListener(IOnSlidingWithDisableListener listener) {
        slidingDisableListener = listener;
    }

    public interface IOnSlidingWithDisableListener {
        void onTouchEvent(MotionEvent event);
    }
}
