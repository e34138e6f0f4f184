/*
 * RelativeLayout that consumes every touch event it receives and uses the gesture to slide its
 * second child. While a finger moves, that child animates down by its own height, and when the
 * finger lifts it animates back to its resting place. The child reference is resolved after
 * inflation and must be a LinearLayout.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {

    private LinearLayout contentLayout;

    public InterceptRelativeLayout(Context context) {
        super(context, null);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentLayout = (LinearLayout) getChildAt(1);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the second child is looked up here; anything
        // other than a LinearLayout in that position throws ClassCastException.
        contentLayout = (LinearLayout) getChildAt(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Each move restarts the same animation toward a fixed target, so the content
                // slides fully out of view rather than following the finger.
                contentLayout.animate().translationY(contentLayout.getHeight());
                break;
            case MotionEvent.ACTION_UP:
                contentLayout.animate().translationY(0);
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
}
