/*
 * Adds even spacing around the items of a StaggeredGridLayoutManager list. getItemOffsets splits
 * the spacing between columns by span index, gives full-span items the whole spacing on both sides
 * and puts vertical space only below each item.
 */
package com.velviria.feelsowarm.base.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class StaggeredGridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    /**
     * @param spanCount The number of columns in the grid
     * @param spacing   The amount of padding to set between each item, in pixels
     */
    public StaggeredGridSpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        // A negative position means the view has no adapter position, for example while it is
        // being removed, so it gets zero offsets.
        if (parent.getChildAdapterPosition(view) >= 0) {
            // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager; with any other
            // layout manager it throws ClassCastException.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)
                    view.getLayoutParams();
            int spanIndex = layoutParams.getSpanIndex();
            if (layoutParams.isFullSpan() ) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else {
                // Integer division splits the spacing so that each inner gap totals one spacing
                // and each outer edge gets a full one. With spacing 12 and spanCount 2, span 0
                // gets left 12 and right 6, and span 1 gets left 6 and right 12.
                outRect.left = spacing - spacing * spanIndex / spanCount;
                outRect.right = spacing * (spanIndex + 1) / spanCount;
            }

            // Rows are separated only by the bottom offset, so the first row has no space above
            // it.
            outRect.top = 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
