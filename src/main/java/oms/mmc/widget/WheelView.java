package oms.mmc.widget;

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

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the item in the middle is the current one. Dragging or flinging
 * turns the wheel, which then settles on the nearest item; changing listeners hear every change of
 * the current item, scrolling listeners the start and end of a turn.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    /** Offset of the wheel from the current item, in pixels (positive = items moved down). */
    private float offset;
    private boolean scrolling;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private int lastScrollerY;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sets the items; the current item is kept when it still exists, else the last item becomes
     * current.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            setCurrentItem(Math.max(count - 1, 0));
        }
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return textPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (textPaint.getTextSize() * 5);
        }
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        if (count == 0) {
            return;
        }
        int half = VISIBLE_ITEMS / 2 + 1;
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = baseline + i * h + offset;
            float distance = Math.abs(y - baseline) / (h * half);
            textPaint.setColor(i == 0 && Math.abs(offset) < h / 2 ? Color.BLACK : Color.GRAY);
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
                lastY = event.getY();
                startScrolling();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                scrollBy(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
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
     * Moves the wheel by dy pixels, changing the current item each time a whole item has passed
     * the middle; the wheel stops at the first and last items.
     */
    private void scrollBy(float dy) {
        float h = itemHeight();
        offset += dy;
        int steps = (int) (offset / h);
        if (steps != 0) {
            int target = currentItem - steps;
            int count = getItemsCount();
            if (target < 0) {
                target = 0;
                offset = 0;
                scroller.forceFinished(true);
            } else if (target >= count) {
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
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    /**
     * The items of a wheel.
     */
    public interface WheelAdapter {
        int getItemsCount();

        CharSequence getItemText(int index);
    }

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }
}
