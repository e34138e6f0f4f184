/*
 * RecyclerView that measures as tall as its content, whatever height its parent offers.
 */
package com.velviria.feelsowarm.pingli.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView高度会跟RecycleView显示的内容相关，不包括剩余空白高度
 */
public class FixedHeightRecyclerView extends RecyclerView {

    public FixedHeightRecyclerView(Context context) {
        super(context);
    }

    public FixedHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Shifting right by 2 keeps the size inside MeasureSpec's size bits, which the two mode
        // bits would otherwise overwrite; AT_MOST with this huge bound lets the content set the
        // height.
        heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
