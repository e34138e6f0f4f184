/*
 * A CardView that never handles touches itself. Its onTouchEvent always returns false, so touches
 * reaching it pass back up to its parent. The three constructors only forward to CardView.
 */
package com.velviria.feelsowarm.accompany.wigdet.rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ItemClickLayout extends CardView implements ItemClick {

    public ItemClickLayout(@NonNull Context context) {
        super(context);
    }

    public ItemClickLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemClickLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false leaves the gesture unclaimed, so this view gets no further events of that
     * gesture and click listeners set on it never fire. Child views still receive touches before
     * this method is reached.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
