/*
 * Rotating display that shows at most two adapter rows and, every scrollDuringTime milliseconds,
 * scrolls its content by its own layout height and rebinds the rows to the next adapter positions.
 * setAdapter resets state and builds the rows; a Handler message drives each tick and re-posts
 * itself, while the Scroller and computeScroll move the content frame by frame.
 */
package com.velviria.feelsowarm.ncoin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class RechargeActScrollView extends LinearLayout {

    public RechargeActScrollView(Context context) {
        this(context, null);
    }

    public RechargeActScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RechargeActScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Delay in milliseconds between ticks; a new value applies from the next posted message.
     */
    int scrollDuringTime = 5000;
    /**
     * Adapter position shown in the first row, taken modulo the count.
     */
    int currentOffset = 0;
    Scroller scroller;

    public void setDuringTime(int duringTime) {
        this.scrollDuringTime = duringTime;
    }

    private void resetScroller() {
        currentOffset = 0;
        scroller = new Scroller(getContext());
        scrollTo(0, 0);
    }

    BaseAdapter adapter;

    public void setAdapter(BaseAdapter adapter) {
        // A null adapter is ignored and the current rows keep running.
        if (adapter == null) return;
        this.adapter = adapter;
        // Pending ticks are cancelled before the scroller and rows are reset, so no tick runs
        // against half-rebuilt state; removing all views makes addItemView add fresh rows.
        stopAutoScroll();
        resetScroller();
        removeAllViews();
        initChildViews();
    }

    void initChildViews() {
        fillChildViews();
        startAutoScroll();
    }


    @SuppressLint("HandlerLeak")
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing pending messages before re-posting keeps at most one tick queued.
            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessageDelayed(0, scrollDuringTime);
            // Animates from the scroller's final x by 0 horizontally and by the layout height
            // vertically, then the rows are rebound at once.
            startScrollAnimation(0, getLayoutParams().height);
            advanceItem();
        }
    };

    private void advanceItem() {
        currentOffset++;
        fillChildViews();
    }

    public void stopAutoScroll() {
        if (scrollHandler != null)
            scrollHandler.removeMessages(0);
    }

    public void startAutoScroll() {
        // Auto scrolling starts only with two or more items; a single item stays static.
        if (scrollHandler != null && adapter != null && adapter.getCount() > 1) {
            stopAutoScroll();
            scrollHandler.sendEmptyMessageDelayed(0, scrollDuringTime);           //开启滚动
        }
    }

    void fillChildViews() {
        if (adapter == null) return;
        int count = adapter.getCount();
        if (count > 1) {
            addItemView(0);
            addItemView(1);
        } else if (count == 1) {
            addItemView(0);
        }
    }

    void addItemView(int delta) {
        if (adapter == null) return;
        // With 3 items and currentOffset 2, row 0 shows position 2 and row 1 shows position 0.
        int position = (currentOffset + delta) % adapter.getCount();
        // An existing child at this index is handed to the adapter for reuse; a new view is added
        // only when no child exists there yet.
        View v = adapter.getView(position, delta < getChildCount() ? getChildAt(delta) : null, null);
        if(v == null) return;
        if(delta >= getChildCount()) {
            addView(v, -1, getLayoutParams().height);
        }
    }

    /**
     * 开启滚动效果的动画
     *
     * @param deltaX     delta x
     * @param duringTime delta y
     */
    public void startScrollAnimation(int deltaX, int duringTime) {
        if(scroller == null)
            return;
        // The second argument is the vertical distance, not a time; each animation lasts 2000 ms.
        scroller.startScroll(scroller.getFinalX(), 0, deltaX, duringTime, 2000);  //慢慢滚
        invalidate();
    }

    @Override
    public void computeScroll() {
        if(scroller == null) return;
        // While the animation runs, each frame moves to the current position and requests another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
}
