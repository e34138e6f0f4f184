/*
 * Lets a vertical drag move its second child's content within a fixed range and snaps it to either
 * end on release. onMeasure caches that child and its measured height; dispatchTouchEvent scrolls
 * it by each move's vertical delta, then passes every event on to the normal dispatch so children
 * still receive touches.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ShowBottomBarLayout extends RelativeLayout {
    private View childView;
    float downX = 0;
    float downY = 0;
    private int childHeight;

    public ShowBottomBarLayout(Context context) {
        super(context);
    }

    public ShowBottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Needs at least two children; the cached view and its height are what dispatchTouchEvent
        // scrolls and clamps against.
        childView = this.getChildAt(1);
        Log.w("test", "mChildView--->" + childView);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        childHeight = childView.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float upX = ev.getX();
                float upY = ev.getY();
                float dx = upX - downX;
                float dy = upY - downY;

                int scrollY = childView.getScrollY();
                Log.e("test", "dispatchTouchEvent: " + " mMeasuredHeight " + childHeight + " dy " + dy + " scrollY " + scrollY + " dy+scrollY " + (dy + scrollY));
                // The two clamps keep scrollY between -childHeight and 0. With childHeight 100 and
                // scrollY -20, a dy of 30 would reach 10, so dy becomes 20 and scrollY ends at 0.
                if (dy + scrollY > 0) {
                    //已经到头部禁止下滑
                    dy = -scrollY;

                }
                // With childHeight 100, scrollY -90 and dy -30, the sum -120 is below -100, so dy
                // becomes -10 and scrollY ends at -100.
                if ((dy + scrollY) < -childHeight) {
                    //已经缩到底部禁止上滑
                    dy = -childHeight - scrollY;

                }
                childView.scrollBy(0, (int) dy);
                // Moving the reference point makes each move scroll by the change since the
                // previous event, not since the down.
                downX = upX;
                downY = upY;
                break;
            case MotionEvent.ACTION_UP:

                // Snaps to the nearer end: with childHeight 100, a scrollY of -60 goes to -100 and
                // -40 goes back to 0.
                if (childView.getScrollY() < -childHeight / 2) {
                    childView.scrollTo(0, -childHeight);

                } else {
                    childView.scrollTo(0, 0);

                }
                break;

        }
        return super.dispatchTouchEvent(ev);
    }


}
