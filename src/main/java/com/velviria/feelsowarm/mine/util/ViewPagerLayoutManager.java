package com.velviria.feelsowarm.mine.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row (or column) of items that behaves like a pager: items are itemSpace apart, the first and
 * the last item can be scrolled to the middle, and each item is handed its distance from the
 * middle (in items) after every layout and scroll, so subclasses can scale or fade it.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final int itemSpace;
    private RecyclerView recyclerView;

    private final RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int before = itemSpace / 2;
            int after = itemSpace - before;
            if (getOrientation() == HORIZONTAL) {
                outRect.set(before, 0, after, 0);
            } else {
                outRect.set(0, before, 0, after);
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation, int itemSpace) {
        super(context, orientation, false);
        this.itemSpace = itemSpace;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.removeItemDecoration(spacing);
        view.addItemDecoration(spacing);
        view.setClipToPadding(false);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(spacing);
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        centerEnds();
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    /**
     * Called for every shown item; offset is its distance from the middle in items (0 in the
     * middle, 1 one item away, negative before the middle).
     */
    protected void transformChild(View child, float offset) {
    }

    /**
     * How far to scroll so the item at position sits in the middle.
     */
    public int getOffsetToPosition(int position) {
        View view = findViewByPosition(position);
        if (view != null) {
            return childCenter(view) - parentCenter();
        }
        View middle = findMiddleChild();
        if (middle == null) {
            return 0;
        }
        return childCenter(middle) - parentCenter() + (position - getPosition(middle)) * itemExtent(middle);
    }

    public int getLayoutPositionOfView(View view) {
        return getPosition(view);
    }

    private void transformChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            float offset = (childCenter(child) - parentCenter()) / (float) Math.max(1, itemExtent(child));
            transformChild(child, offset);
        }
    }

    /**
     * Pads the list so the first and the last item can reach the middle.
     */
    private void centerEnds() {
        final RecyclerView view = recyclerView;
        if (view == null || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        final boolean horizontal = getOrientation() == HORIZONTAL;
        int childSize = horizontal ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
        int size = horizontal ? getWidth() : getHeight();
        final int pad = Math.max(0, (size - childSize) / 2);
        int current = horizontal ? view.getPaddingLeft() : view.getPaddingTop();
        if (current != pad) {
            view.post(() -> {
                if (horizontal) {
                    view.setPadding(pad, view.getPaddingTop(), pad, view.getPaddingBottom());
                } else {
                    view.setPadding(view.getPaddingLeft(), pad, view.getPaddingRight(), pad);
                }
            });
        }
    }

    private View findMiddleChild() {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(childCenter(child) - parentCenter());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private int itemExtent(View child) {
        return getOrientation() == HORIZONTAL ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
    }

    private int childCenter(View child) {
        if (getOrientation() == HORIZONTAL) {
            return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
        }
        return (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
    }

    private int parentCenter() {
        if (getOrientation() == HORIZONTAL) {
            return getWidth() / 2;
        }
        return getHeight() / 2;
    }
}
