/*
 * Vertical ticker that shows adapter items one row at a time and scrolls up to the next row on a
 * timer. setAdapter resets the scroll position and the children, then refresh binds up to two rows
 * and starts the timer. Each handler tick reschedules itself, starts a 2000 ms upward scroll of
 * one layout height and advances currentIndex, and computeScroll drives the Scroller frame by
 * frame. Row height comes from this view's layout params, so they must be set before an adapter is
 * given.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class HeadLineView extends LinearLayout {

    Scroller scroller;
    BaseAdapter adapter;
    int currentIndex = 0;
    int duringTime = 5000;

    public HeadLineView(Context context) {
        this(context, null);
    }

    public HeadLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDuringTime(int duringTime) {
        this.duringTime = duringTime;
    }

    private void initScroller() {
        currentIndex = 0;
        scroller = new Scroller(getContext());
        int currX = 0;
        int currY = 0;
        scrollTo(currX, currY);
    }


    public void setAdapter(BaseAdapter adapter) {
        if (adapter == null) {
            return;
        }

        this.adapter = adapter;

        // Stopping first keeps a pending tick from firing against the new adapter.
        stopAutoScroll();
        initScroller();
        removeAllViews();

        refresh();
    }

    void refresh() {
        fillChildViews();
        startAutoScroll();
    }

    private void nextItem() {
        currentIndex ++;

        fillChildViews();
    }

    public void stopAutoScroll() {
        if (null != handler) {
            handler.removeMessages(0);
        }
    }

    public void startAutoScroll() {
        // A single item never scrolls, so no timer is posted for counts of 0 or 1.
        if (handler != null && adapter != null && adapter.getCount() > 1) {
            stopAutoScroll();
            handler.sendEmptyMessageDelayed(0, duringTime);
        }
    }

    void fillChildViews() {
        if (null == adapter) {
            return;
        }

        int count = adapter.getCount();

        if (count > 1) {
            // Two rows are bound: the current item and the one after it, which is the row that
            // scrolls into view.
            for (int i = 0; i < 2; i ++) {
                addItemView(i);
            }
        } else if (count == 1) {
            addItemView(0);
        }
    }

    void addItemView(int position) {
        if (null == adapter) {
            return;
        }

        // currentIndex only grows, so the modulo keeps the index in range; with 3 items and
        // currentIndex 5, position 0 maps to 2 and position 1 maps to 0.
        int index = (currentIndex + position) % adapter.getCount();
        View convertView = null;
        // An existing child in this slot is passed as convertView for the adapter to rebind, and a
        // view is added only while the slot is still empty.
        if (position < getChildCount()) {
            convertView = getChildAt(position);
        }

        View item = adapter.getView(index, convertView, null);

        if (item == null) {
            return;
        }

        if (position >= getChildCount()) {
            int h = getLayoutParams().height;
            addView(item, MarginLayoutParams.MATCH_PARENT, h);
        }
    }

    //定时向上滚动一行并切换到下一条
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Rescheduling before the work keeps the chain going, and stopAutoScroll ends it by
            // removing the pending message.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, duringTime);
            startScrollAnim(0, HeadLineView.this.getLayoutParams().height);
            nextItem();
        }

    };

    public void startScrollAnim(int x, int y) {
        if (null == scroller) {
            return;
        }

        scroller.startScroll(scroller.getFinalX(), 0, x, y, 2000);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (null == scroller) {
            return;
        }

        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            scrollTo(x, y);
            postInvalidate();
        }

        super.computeScroll();
    }

}
