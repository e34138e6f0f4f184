/*
 * ScrollView that reports scroll changes and a three-state scroll status to a listener, and
 * returns unhandled those touches that would drag past either end. Touch tracking sets touching on
 * DOWN in onInterceptTouchEvent and clears it on UP or CANCEL in dispatchTouchEvent.
 * onScrollChanged picks user scrolling or after-release scrolling from that flag. A delayed
 * main-thread check then reports idle once the position stops changing while no finger is down.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 垂直方向的scrollView
 */
public class VerticalScrollView extends ScrollView {

    //未在滚动
    private static final int STATE_IDLE = 0;
    //手指触摸时的滚动
    private static final int STATE_USER_SCROLL = 1;
    //手指离开后的滚动
    private static final int STATE_IDLE_SCROLL = 2;

    private OnScrollListener scrollListener;
    //上一次scroll点的Y
    private float lastTouchY = 0;
    //scrollView当前是否处于顶部
    private boolean atTop = true;
    //scrollView当前是否处于底部
    private boolean atBottom = false;
    //手指当前是否正在触摸
    private boolean touching = false;

    //scrollView当前的滚动状态，用于检测当前scroll动作是否已停止处于静止状态
    private int scrollState = STATE_IDLE;
    //scroll停止的消息
    private static final int MSG_SCROLL_FINISH = 1;

    private final Handler scrollHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Starts at Integer.MIN_VALUE so the first check never matches a real position and always
        // schedules at least one more.
        private int lastY = Integer.MIN_VALUE;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL_FINISH) {
                final int y = getScrollY();
                logDebug("handleMessage, lastY = " + lastY + ", y = " + y);
                //停止scroll,必须在静止状态才能进行状态的改变
                if (!touching && lastY == y) {
                    // Example: a fling ends at y 500; one check stores 500 and reschedules, and
                    // the next check 80 ms later sees 500 again and reports idle.
                    setScrollState(STATE_IDLE);
                } else {
                    lastY = y;
                    scheduleScrollCheck();
                }
                return true;
            }
            return false;
        }
    });

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void scheduleScrollCheck() {
        // Removing first keeps at most one pending check, so every new scroll change or touch end
        // pushes the idle check back by 80 ms.
        scrollHandler.removeMessages(MSG_SCROLL_FINISH);
        scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_FINISH, 80);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouchStart(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dispatch sees UP and CANCEL even when a child handles the whole touch, so touching is
        // cleared there too.
        boolean handled = super.dispatchTouchEvent(ev);
        onTouchEnd(ev);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the view is already at the end the finger is dragging toward, the event is returned
        // unhandled instead of being passed to ScrollView.
        if (shouldConsumeTouch(ev)) {
            onTouchEnd(ev);
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public boolean shouldConsumeTouch(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // True when the finger moves down, which pulls content toward the top; offset 0 is
                // the top and an offset equal to range is the bottom.
                boolean bottomMoving = lastTouchY < ev.getY();
                lastTouchY = ev.getY();
                int offset = computeVerticalScrollOffset();
                int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
                if (bottomMoving && (offset == 0)) {
                    return false;
                }
                if (!bottomMoving && (offset == range)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolls that happen while a finger is down count as user scrolls; any other change is
        // treated as momentum and keeps the idle check alive.
        if (touching) {
            setScrollState(STATE_USER_SCROLL);
        } else {
            setScrollState(STATE_IDLE_SCROLL);
            scheduleScrollCheck();
        }

        if (scrollListener != null) {
            scrollListener.onScroll(this, touching, l, t, oldl, oldt);
        }

        View mScrollContent = getChildAt(0);
        if (mScrollContent == null) return;

        int scrollContentHeight = mScrollContent.getBottom();
        int scrollViewHeight = getHeight() + getScrollY();
        // Zero means the child's bottom lines up with the visible bottom; atTop is set only when
        // that is not the case and scrollY is 0.
        int scrollRangle = scrollContentHeight - scrollViewHeight;
        atBottom = atTop = false;
        if (scrollRangle == 0) {
            atBottom = true;
        } else if (getScrollY() == 0) {
            atTop = true;
        }
    }

    private void onTouchStart(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            logDebug("handleEvent, action = " + ev.getAction());
            touching = true;
        }
    }

    private void onTouchEnd(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            logDebug("handleEvent, action = " + ev.getAction());
            touching = false;
            scheduleScrollCheck();
        }
    }

    private void setScrollState(int state) {
        // The listener hears only real transitions, so many scroll steps in one state notify it
        // once.
        if (scrollState != state) {
            logDebug(String.format("---- onScrollStateChanged, state: %d --> %d", scrollState, state));
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    private void logDebug(String message) {
        Log.d("vertical", message);
    }

    /**
     * States arrive as the values of the private constants: 0 idle, 1 scrolling under the finger,
     * 2 scrolling after release.
     */
    public interface OnScrollListener {
        /**
         * 滚动状态改变时触发
         *
         * @param scrollState 滚动的状态
         */
        void onScrollStateChanged(VerticalScrollView scrollView, int scrollState);

        /**
         * 滚动时触发
         */
        void onScroll(VerticalScrollView scrollView, boolean touching, int l, int t, int oldl, int oldt);
    }
}
