/*
 * A ViewPager that never scrolls or handles touches itself and reports that it cannot scroll
 * horizontally. It still takes a gesture away from its children once that gesture becomes a clear
 * horizontal swipe, judged against the start point recorded on ACTION_DOWN.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidingChildViewPager extends ViewPager {
    private PointF touchStart;

    public SlidingChildViewPager(@NonNull Context context) {
        this(context, null);
    }

    public SlidingChildViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts once the finger has moved more than 100 px horizontally and less than 100 px
        // vertically from the down point.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (touchStart == null) {
                    touchStart = new PointF();
                }
                touchStart.x = ev.getX();
                touchStart.y = ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // With a start point, ACTION_UP only moves that point to the up position. Without
                // one, it falls through to the move check, which then also finds no start point.
                if (touchStart != null) {
                    touchStart.x = ev.getX();
                    touchStart.y = ev.getY();
                    break;
                }
            }
            case MotionEvent.ACTION_MOVE:
                //根据情况拦截
                if (touchStart != null && Math.abs(touchStart.x - ev.getX()) > 100 && Math.abs(touchStart.y - ev.getY()) < 100) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Parents that ask whether this child can scroll horizontally always get false.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //不处理touch
        return false;
    }
}
