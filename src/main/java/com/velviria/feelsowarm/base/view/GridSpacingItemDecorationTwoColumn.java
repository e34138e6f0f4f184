/*
 * Spaces a two-column grid. Each outer column gets edgeSpacing on its outer side and half the
 * inner spacing on its inner side, so the gap between columns equals the full spacing, and each
 * positioned item gets half the spacing below it.
 */
package com.velviria.feelsowarm.base.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecorationTwoColumn extends RecyclerView.ItemDecoration {

    private int halfSpacing;
    private int edgeSpacing;

    public GridSpacingItemDecorationTwoColumn(int edgeSpacing, int spacing) {
        this.edgeSpacing = edgeSpacing;
        // Integer halving drops an odd remainder: spacing 9 gives a half of 4 and a gap of 8.
        halfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position gets no offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        } else {

            // Requires a GridLayoutManager, whose layout params carry the span index. Example with
            // edge 16 and spacing 10: the span-0 item gets 16 left and 5 right, and the other item
            // gets 5 left and 16 right.
            int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            if (spanIndex == 0) {
                outRect.left = edgeSpacing;
                outRect.right = halfSpacing;
            } else {
                outRect.left = halfSpacing;
                outRect.right = edgeSpacing;
            }
            outRect.top = 0;
            outRect.bottom = halfSpacing;
        }
    }
}
