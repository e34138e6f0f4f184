/*
 * Spaces a RecyclerView list vertically: every item gets the given gap below it, and only the item
 * at position 0 also gets one above, so the list has the same gap at both ends.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 我的-动态
 *
 */
public class DynamicItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public DynamicItemSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
        if (parent.getChildPosition(view) == 0) {
            outRect.top = spacing;
        }
    }
}
