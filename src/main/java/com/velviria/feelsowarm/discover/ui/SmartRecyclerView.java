/*
 * RecyclerView subclass that only forwards the three standard constructors and adds no behavior of
 * its own, so layouts can reference it by its own class name.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SmartRecyclerView extends RecyclerView {

    public SmartRecyclerView(Context context) {
        super(context);
    }

    public SmartRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
