/*
 * Takes over touch handling so that a vertical pull drags a given scroll view down, then either
 * reports the pull or springs the view back. Each down decides, from an optional top rectangle in
 * screen coordinates, whether this layout handles the gesture; if it doesn't, events pass to the
 * children unchanged. While a gesture is handled, moves feed a GestureDetector whose scroll
 * callback offsets the scroll view. The first axis to pass the touch slop stays locked until the
 * finger lifts, and children get only the down plus either the up (for a tap) or a cancel. On
 * release, a pull beyond maxMoveHeight runs the callback; otherwise the view animates back.
 */
package com.velviria.feelsowarm.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * <pre>
 *      <p>
 *          与手势有关的布局
 *      </p>
 *      <p>
 *          toTop：{@link #setCanScroll(boolean)}
 *          {@link #setOnScrollViewPullListener(OnScrollViewPullListener)}
 *      </p>
 *          1. 垂直手势：
 *              单独垂直手势滑动；
 *
 *          2. 垂直&水平手势：
 *              同时监听，一旦监听到第一个手势（水平|垂直），
 *              锁定该手势，直到手指抬起。
 * </pre>
 */
public class GestureConstraintLayout extends ConstraintLayout {

    private GestureDetector gestureDetector;
    private float downY;
    private float downX;
    /**
     * distanceY is the previous position minus the current one, so pulling down gives a negative
     * value. The offset sums these values and is clamped at 0, so only downward pulls move the
     * view. Example: a 30 px pull gives scrollOffset -30 and scrollTo(0, -30), which shows the
     * content 30 px lower.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With canScroll false the view doesn't move, but handled gestures still stop reaching
            // the children.
            if (!canScroll) {
                return false;
            }

            // Only a vertical lock moves the view; a horizontal lock leaves it still.
            if (verticalMoved && scrollView != null) {
                scrollOffset += distanceY;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                scrollView.scrollTo(0, (int) scrollOffset);
            }

            return false;
        }
    };
    private int touchSlop;

    public interface CallBack {
        void call();
    }

    private CallBack callBack;
    private int maxMoveHeight;
    private float scrollOffset;
    private View scrollView;
    private boolean listView;
    private RectF topRange;
    /**
     * 是否响应垂直手势滑动
     */
    private boolean canScroll = true;

    private boolean horizontalMoved;
    private boolean verticalMoved;
    private OnScrollViewPullListener scrollPullListener;

    private boolean intercepting = true;

    public GestureConstraintLayout(Context context) {
        super(context);
        initGesture();
    }

    public GestureConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture();
    }

    public GestureConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture();
    }

    private void initGesture() {
        gestureDetector = new GestureDetector(getContext().getApplicationContext(), gestureListener);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from a clean state, with no offset and no axis lock.
                scrollOffset = 0;
                horizontalMoved = false;
                verticalMoved = false;
                downY = event.getRawY();
                downX = event.getRawX();

                // With no topRange, every down is intercepted.
                intercepting = topRange == null || topRange.contains(downX, downY);

                // Children always get the down: here when the gesture is handled, otherwise
                // through the final branch.
                if (intercepting) {
                    super.dispatchTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The horizontal check comes first, so a move past the slop on both axes locks
                // horizontal.
                if (!horizontalMoved && !verticalMoved) {
                    if (Math.abs(event.getRawX() - downX) > touchSlop) {
                        horizontalMoved = true;
                    } else if (Math.abs(event.getRawY() - downY) > touchSlop) {
                        verticalMoved = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // When the callback runs, the view is not sprung back and stays at its pulled
                // offset.
                if (Math.abs(scrollOffset) > maxMoveHeight) {
                    if (callBack != null) {
                        callBack.call();
                    }
                } else if (intercepting && !horizontalMoved && !verticalMoved) { // 未滑动时把抬起事件交给子视图
                    super.dispatchTouchEvent(event);
                    return true;
                } else {
                    springBack();
                }
                if (intercepting) {
                    // 滑动后取消子视图的按下状态，抬起时不再触发点击
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                // Reached only for an unhandled gesture; the up then goes to the children through
                // the final branch.
                intercepting = false;
                break;
        }

        if (!intercepting) {
            super.dispatchTouchEvent(event);
            return true;
        } else {
            // The detector is null between detach and the next attach.
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreated here because detach clears it.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext().getApplicationContext(), gestureListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        gestureDetector = null;
    }


    /**
     * 刚性人工弹簧
     */
    private void springBack() {
        if (scrollView == null) {
            return;
        }
        // Animates from the current offset back to 0 over 240 ms. The scroll view is checked again
        // on each frame because it can be cleared in the meantime.
        ValueAnimator animator = ValueAnimator.ofInt((int) scrollOffset, 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(240);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (scrollView != null) {
                    int scrollY = (Integer) animation.getAnimatedValue();
                    scrollView.scrollTo(0, scrollY);
                }
            }
        });
        animator.start();
    }


    public void setListView(boolean listView) {
        this.listView = listView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Compared with the absolute offset on release; the default is 0, so any pull runs the
     * callback.
     */
    public void setMaxMoveHeight(int maxMoveHeight) {
        this.maxMoveHeight = maxMoveHeight;
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * 设置是否响应垂直滑动手势，松手时超过{@link #maxMoveHeight}回调，否则回弹
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * @deprecated use {@link #setInTopRange(RectF)} instead
     */
    @Deprecated
    public void setInRange(RectF topRange) {
        setInTopRange(topRange);
    }

    /**
     * 设置顶部范围
     */
    public void setInTopRange(RectF top) {
        // Null lets every gesture be handled. The rectangle is tested against raw screen
        // coordinates, not view-local ones.
        topRange = top;
    }

    public void setOnScrollViewPullListener(OnScrollViewPullListener scrollPullListener) {
        this.scrollPullListener = scrollPullListener;
    }

    public interface OnScrollViewPullListener {
        /**
         * 是否可以滑动，未避开冲突，本布局增加此方法
         *
         * @return 是否可以滑动
         */
        boolean canScroll();
    }


}
