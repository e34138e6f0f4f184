/*
 * Sets item offsets for a two-column StaggeredGridLayoutManager: the outer edges get spacing, the
 * inner edge of each column gets half of fullSpacing so that the column gap adds up to
 * fullSpacing, and full-span items get either spacing or no side insets.
 */
package com.velviria.feelsowarm.base.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Simple two column decoration for use with a StaggeredGridLayoutManager.
 */
public class StaggeredGridSpacingItemDecorationTwoColumn extends RecyclerView.ItemDecoration {
    private int spacing;
    private int halfSpacing;
    private boolean includeEdge;

    public StaggeredGridSpacingItemDecorationTwoColumn(int spacing, int fullSpacing) {
        this.spacing = spacing;
        // Integer division: a fullSpacing of 10 gives 5 per side and a 10 px gap, while an odd 9
        // gives 4 per side and only 8.
        this.halfSpacing = fullSpacing / 2;
        this.includeEdge = false;
    }

    public StaggeredGridSpacingItemDecorationTwoColumn(int spacing, int fullSpacing, boolean includeEdge) {
        this.spacing = spacing;
        this.halfSpacing = fullSpacing / 2;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Views with no adapter position, such as an item being removed, get zero insets and skip
        // the cast below.
        if (parent.getChildAdapterPosition(view) == -1) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            return;
        }
        // The cast requires StaggeredGridLayoutManager params; any other layout manager's params
        // throw ClassCastException here.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = layoutParams.getSpanIndex();

        if (layoutParams.isFullSpan()) {
            //单独占满一行的特殊view
            if (includeEdge) {
                outRect.left = 0;
                outRect.right = 0;
            } else {
                outRect.left = spacing;
                outRect.right = spacing;
            }
        } else {
            // Any span index other than 0 is treated as the right column.
            if (column == 0) {
                outRect.left = spacing;
                outRect.right = halfSpacing;
            } else {
                outRect.left = halfSpacing;
                outRect.right = spacing;
            }
        }
        outRect.top = 0;
        // Each item gets only a bottom inset of halfSpacing, which is the whole gap between rows.
        outRect.bottom = halfSpacing;
    }
}
