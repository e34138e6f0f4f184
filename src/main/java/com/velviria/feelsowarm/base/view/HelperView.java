/*
 * A plain View with no drawing or state of its own. Its measure and size-change overrides only
 * delegate to View, so it measures and lays out exactly like an empty View.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class HelperView extends View {

    public HelperView(Context context) {
        super(context);
    }

    public HelperView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HelperView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
