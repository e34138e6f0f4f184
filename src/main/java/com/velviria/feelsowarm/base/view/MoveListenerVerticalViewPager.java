/*
 * A VerticalViewPager that reports the first finger move it sees while deciding whether to
 * intercept touches. The listener fires at most once per setMoveListener call, and setMoveListener
 * returns the pager for chaining.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.annimon.stream.function.Consumer;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class MoveListenerVerticalViewPager extends VerticalViewPager {
    private Consumer<Void> moveListener;

    public MoveListenerVerticalViewPager(Context context) {
        super(context);
    }

    public MoveListenerVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index so multi-touch moves still match. The listener is
        // cleared right after firing, so later moves are ignored until a new one is set.
        if (null != moveListener && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            moveListener.accept(null);
            moveListener = null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public MoveListenerVerticalViewPager setMoveListener(Consumer<Void> moveListener) {
        this.moveListener = moveListener;
        return this;
    }
}
