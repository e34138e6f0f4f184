/*
 * RecyclerView that measures to the full height of its content by replacing the parent's height
 * limit.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FixedHeightRecyclerView extends RecyclerView {
    public FixedHeightRecyclerView(Context context) {
        super(context);
    }

    public FixedHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 (536870911) fits in the size bits of a MeasureSpec, whose top two
        // bits hold the mode; AT_MOST with that bound lets the list grow to wrap every item.
        super.onMeasure(widthSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
    }
}
