/*
 * Adds vertical space above RecyclerView items by setting each item's top offset to a fixed
 * spacing, skipping the item at layout position 0 unless includeFirst is set.
 */
package com.velviria.feelsowarm.base.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean includeFirst;

    public SpaceDecoration(int spacing) {
        this(spacing, false);
    }

    public SpaceDecoration(int spacing, boolean includeFirst) {
        this.spacing = spacing;
        this.includeFirst = includeFirst;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With spacing 16 and includeFirst false, position 0 gets no top offset and every later
        // item gets 16.
        if (includeFirst || parent.getChildLayoutPosition(view) != 0) {
            outRect.top = spacing;
        }
    }
}
