/*
 * A TextView that drops the click after its content has scrolled far enough. Each ACTION_DOWN
 * resets the moved flag. Scrolling past 50px vertically in either direction sets it, and
 * performClick then reports the click as handled without running the click listener.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MovementTextView extends AppCompatTextView {
    private boolean moved = false;

    public MovementTextView(Context context) {
        super(context);
    }

    public MovementTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MovementTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        if (moved) {
            return true;
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moved = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Only vertical scroll counts. A y of 60 or -60 marks the gesture as moved, while 40 does
        // not.
        if (Math.abs(y) > 50) {
            moved = true;
        }
    }
}
