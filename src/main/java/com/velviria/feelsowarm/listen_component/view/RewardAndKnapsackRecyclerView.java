/*
 * RecyclerView that, on each touch it dispatches, asks its parent not to intercept the gesture, so
 * enclosing scrolling containers do not take it. setIntercept(false) stops these requests so that
 * the parent can claim gestures again.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RewardAndKnapsackRecyclerView extends RecyclerView {

    /**
     * On by default, so the list keeps its gestures until told otherwise.
     */
    private boolean intercept = true;

    public RewardAndKnapsackRecyclerView(@NonNull Context context) {
        super(context);
    }

    public RewardAndKnapsackRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardAndKnapsackRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (intercept) {
            // Sent before the event is handled, on every event, so the request is repeated
            // throughout the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(e);
    }

    public void setIntercept(boolean inter) {
        intercept = inter;
    }
}
