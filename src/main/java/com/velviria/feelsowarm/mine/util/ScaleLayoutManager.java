package com.velviria.feelsowarm.mine.util;

import android.content.Context;
import android.view.View;

/**
 * A horizontal pager row whose middle item is full size and whose neighbours shrink with their
 * distance from the middle, down to 80% one item away and beyond.
 */
public class ScaleLayoutManager extends ViewPagerLayoutManager {

    private static final float MIN_SCALE = 0.8f;

    public ScaleLayoutManager(Context context, int itemSpace) {
        super(context, HORIZONTAL, itemSpace);
    }

    @Override
    protected void transformChild(View child, float offset) {
        float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, Math.abs(offset));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
