/*
 * Smoothly scrolls a RecyclerView so that a given child or position lines up, using the pixel
 * offset ViewPagerLayoutManager computes for that position.
 */
package com.velviria.feelsowarm.mine.util;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollHelper {
    static void smoothScrollToPosition(RecyclerView recyclerView, ViewPagerLayoutManager layoutManager,
                                       int position) {
        int offset = layoutManager.getOffsetToPosition(position);
        // The offset is one scalar, applied to y for vertical layouts and to x otherwise.
        if (layoutManager.getOrientation() == OrientationHelper.VERTICAL) {
            recyclerView.smoothScrollBy(0, offset);
        } else {
            recyclerView.smoothScrollBy(offset, 0);
        }
    }

    public static void smoothScrollToTargetView(RecyclerView recyclerView, View target) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Other layout managers have no offset calculation, so the call silently does nothing.
        if (!(layoutManager instanceof ViewPagerLayoutManager)) return;
        ViewPagerLayoutManager viewPagerLayoutManager = (ViewPagerLayoutManager) layoutManager;
        ScrollHelper.smoothScrollToPosition(recyclerView, viewPagerLayoutManager, viewPagerLayoutManager.getLayoutPositionOfView(target));
    }
}
