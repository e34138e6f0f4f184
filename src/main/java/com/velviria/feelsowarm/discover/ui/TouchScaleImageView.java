/*
 * An AppCompatImageView whose constructors and touch handling only delegate to the superclass, so
 * it behaves like a plain image view.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchScaleImageView extends AppCompatImageView {

    public TouchScaleImageView(Context context) {
        super(context);
    }

    public TouchScaleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchScaleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns whatever the superclass decides, so clicks and other standard touch behavior are
     * unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }
}
