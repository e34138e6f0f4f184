/*
 * ExpandableListView that measures to the full height of its rows and takes part in nested
 * scrolling as a child. Every NestedScrollingChild method forwards to one
 * NestedScrollingChildHelper created in the constructor. Enabling, starting, dispatching and
 * stopping nested scrolls therefore share the helper's record of the current parent.
 */
package com.velviria.feelsowarm.pingli.ui.comment;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class CommentExpandableListView extends ExpandableListView implements NestedScrollingChild {

    private NestedScrollingChildHelper nestedScrollingHelper;


    /**
     * This is the only constructor and it takes XML attributes; the helper is created first
     * because every override below dereferences it.
     */
    public CommentExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        // Nested scrolling is switched on only from API 21; on older releases the helper keeps its
        // default disabled state, so start and every dispatch return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A huge AT_MOST height makes the list measure all its rows and report their total height
        // instead of the height its parent offers.
        heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Finds and records an ancestor that accepts nested scrolling on these axes; the dispatch
        // methods below reach a parent only after this returns true.
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // Reports the scroll already applied and the leftover amounts to the parent;
        // offsetInWindow, when non-null, receives how far this view moved as a result.
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // Lets the parent consume part of dx and dy first; consumed[0] and consumed[1] receive the
        // parent's share.
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
