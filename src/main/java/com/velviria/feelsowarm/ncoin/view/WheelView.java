package com.velviria.feelsowarm.ncoin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.velviria.feelsowarm.ncoin.adapter.AbstractWheelTextAdapter;
import com.velviria.feelsowarm.ncoin.callback.OnWheelChangedListener;
import com.velviria.feelsowarm.ncoin.callback.OnWheelClickedListener;
import com.velviria.feelsowarm.ncoin.callback.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a vertical wheel of text items whose middle item is the current one. Dragging or
 * flinging turns it and it settles on the nearest item; a tap on an item above or below the middle
 * reports that item to the clicking listeners. A cyclic wheel goes round past its ends, otherwise
 * it stops at the first and last items. The adapter gives the texts, their size and the colour of
 * the current item; the others are drawn grey and fade towards the edges.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter adapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    private int currentItem;
    /**
     * How far the items are moved from their rest position, in pixels (positive = down).
     */
    private float offset;
    private boolean scrolling;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean moved;
    private int lastScrollerY;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(1));
        applyTextSize();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        applyTextSize();
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    /**
     * How many items are shown at once; an even number shows one more so the current item stays
     * in the middle.
     */
    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item current; outside the items a cyclic wheel wraps round, any other is clamped
     * to the first or last item.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void applyTextSize() {
        int sp = adapter == null ? AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE : adapter.getTextSize();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }

    private float itemHeight() {
        return textPaint.getTextSize() * 2.2f;
    }

    private int shownItems() {
        return visibleItems % 2 == 0 ? visibleItems + 1 : visibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyTextSize();
        int wanted = (int) (itemHeight() * shownItems()) + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (textPaint.getTextSize() * 6);
        }
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    /**
     * The item i places away from the current one, or -1 when a non-cyclic wheel has none there.
     */
    private int itemAt(int i) {
        int count = getItemsCount();
        int index = currentItem + i;
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index < 0 || index >= count ? -1 : index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        if (getItemsCount() == 0) {
            return;
        }
        int selectedColor = adapter.getTextColor();
        int half = shownItems() / 2 + 1;
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = itemAt(i);
            if (index < 0) {
                continue;
            }
            float y = baseline + i * h + offset;
            float distance = Math.abs(y - baseline) / (h * half);
            textPaint.setColor(i == 0 && Math.abs(offset) < h / 2 ? selectedColor : Color.GRAY);
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance)));
            CharSequence text = adapter.getItemText(index);
            if (text != null) {
                canvas.drawText(text, 0, text.length(), centerX, y, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                moved = scrolling;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                    startScrolling();
                }
                if (moved) {
                    scrollBy(event.getY() - lastY);
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (!moved) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        onTap(event.getY());
                    }
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    private void onTap(float y) {
        int steps = Math.round((y - getHeight() / 2f) / itemHeight());
        int index = itemAt(steps);
        if (index < 0) {
            return;
        }
        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
            listener.onItemClicked(this, index);
        }
        if (steps != 0) {
            setCurrentItem(cyclic ? currentItem + steps : index);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            float dy = y - lastScrollerY;
            lastScrollerY = y;
            scrollBy(dy);
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Moves the items by dy pixels; each whole item passing the middle changes the current item.
     */
    private void scrollBy(float dy) {
        float h = itemHeight();
        offset += dy;
        int steps = (int) (offset / h);
        if (steps != 0) {
            int target = currentItem - steps;
            int count = getItemsCount();
            if (!cyclic && target < 0) {
                target = 0;
                offset = 0;
                scroller.forceFinished(true);
            } else if (!cyclic && target >= count) {
                target = count - 1;
                offset = 0;
                scroller.forceFinished(true);
            } else {
                offset -= steps * h;
            }
            setCurrentItem(target);
        }
        invalidate();
    }

    private void settle() {
        float h = itemHeight();
        if (Math.abs(offset) > h / 2) {
            setCurrentItem(currentItem - (int) Math.signum(offset));
        }
        offset = 0;
        invalidate();
        finishScrolling();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
