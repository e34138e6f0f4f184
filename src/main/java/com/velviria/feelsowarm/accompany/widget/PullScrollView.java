/*
 * A ScrollView that lets its first child be dragged past the top or bottom scroll edge and springs
 * it back on release. Each touch goes through handleTouch before normal scrolling handles it.
 * While at an edge, each move shifts the child by a quarter of the finger travel, and the child's
 * bounds from before the drag are kept in originalRect. On ACTION_UP, if bounds were saved, the
 * child is laid out back at them with a 200 ms translate animation.
 */
package com.velviria.feelsowarm.accompany.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class PullScrollView extends ScrollView {

    /**
     * Empty means no pull is in progress; it is filled at the first move at an edge and cleared by
     * resetPosition.
     */
    private Rect originalRect = new Rect();
    private View child;
    private float lastY;

    public PullScrollView(Context context) {
        super(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first child is moved; any later children are ignored.
            child = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (child == null) {
            return super.onTouchEvent(ev);
        } else {
            handleTouch(ev);
            return super.onTouchEvent(ev);
        }
    }

    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // At the top or bottom edge the child follows a quarter of the finger movement
                float tmpY = ev.getY();
                // The float difference is cast to int before dividing. Example: lastY 400 and tmpY
                // 360 give 40 / 4 = 10, moving the child up 10 px, while a 7 px move gives 1.
                int offset = (int) (lastY - tmpY) / 4;
                lastY = tmpY;
                if (isAtEdge()) {
                    // The first move at an edge only records the bounds, so the shift starts with
                    // the next move.
                    if (originalRect.isEmpty()) {
                        originalRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                        return;
                    }
                    int top = child.getTop() - offset;
                    int bottom = child.getBottom() - offset;
                    child.layout(child.getLeft(), top, child.getRight(), bottom);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hasPulled()) {
                    resetPosition();
                }
                break;
            default:
                break;
        }
    }

    public void resetPosition() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, child.getTop(),
                originalRect.top);
        anim.setDuration(200);
        child.startAnimation(anim);
        // The child is laid out back at its saved bounds, and the rect is cleared so the next pull
        // records fresh bounds.
        child.layout(originalRect.left, originalRect.top, originalRect.right,
                originalRect.bottom);
        originalRect.setEmpty();
    }

    public boolean hasPulled() {
        return !originalRect.isEmpty();
    }

    public boolean isAtEdge() {
        // offset is the largest scroll position, so the check is true at either end. For a child
        // shorter than the view, offset is negative and only scrollY 0 matches.
        int offset = child.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        return (scrollY == 0 || scrollY == offset);
    }
}
