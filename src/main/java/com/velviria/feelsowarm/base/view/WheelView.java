package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.graphics.Canvas;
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
 * 滚轮选择器：一列文字上下滚动，停在中间一行的就是选中项。
 * <p>
 * The list scrolls by drag and fling and always settles on a whole row. The middle row is drawn in
 * the focus colour between two divider lines, the others in the normal colour. With cycling off
 * (setCycleDisable(true)) the list stops at its first and last item; otherwise it wraps around.
 */
public class WheelView extends View {

    /** The two lines around the selected row. */
    public static class DividerConfig {
        private boolean visible = true;
        private int color = 0xFFDDDDDD;
        private float ratio = 0f;
        private int thick = 1;

        /** Colour of the lines. */
        public DividerConfig setColor(int color) {
            this.color = color;
            return this;
        }

        /** Part of the width left out at both ends together (0: full width, 0.5: the middle half). */
        public DividerConfig setRatio(float ratio) {
            this.ratio = Math.max(0f, Math.min(ratio, 1f));
            return this;
        }

        /** Line thickness in px. */
        public DividerConfig setThick(int thick) {
            this.thick = thick;
            return this;
        }

        DividerConfig setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }
    }

    private final List<Object> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;

    private DividerConfig dividerConfig = new DividerConfig();
    private int textColorNormal = 0xFF999999;
    private int textColorFocus = 0xFF333333;
    private float textSize;
    private int textPadding;
    private boolean useWeight;
    private float lineSpaceMultiplier = 2.5f;
    private boolean cycleDisable = true;
    private int visibleItemCount = 5;

    /** Scroll offset in px: row i is centred when offset == i * rowHeight. */
    private float offset;
    private float lastY;
    private boolean dragging;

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
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---- content ----

    public void setItems(List<?> list) {
        setItems(list, 0);
    }

    public void setItems(List<?> list, int selectedIndex) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        setSelectedIndex(selectedIndex);
        requestLayout();
    }

    public void setSelectedIndex(int index) {
        if (items.isEmpty()) {
            offset = 0;
        } else {
            offset = Math.max(0, Math.min(index, items.size() - 1)) * rowHeight();
        }
        scroller.forceFinished(true);
        invalidate();
    }

    public int getSelectedIndex() {
        if (items.isEmpty()) {
            return -1;
        }
        return normalize(Math.round(offset / rowHeight()));
    }

    /** Text of the selected item; "" when there are no items. */
    public String getSelectedIndexObjext() {
        int index = getSelectedIndex();
        return index < 0 ? "" : String.valueOf(items.get(index));
    }

    // ---- look ----

    public void setDividerConfig(DividerConfig config) {
        this.dividerConfig = config == null ? new DividerConfig().setVisible(false) : config;
        invalidate();
    }

    public void setTextColor(int normalColor, int focusColor) {
        this.textColorNormal = normalColor;
        this.textColorFocus = focusColor;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float sp) {
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    /** Space in px left and right of the longest text when the view wraps its content. */
    public void setTextPadding(int padding) {
        this.textPadding = padding;
        requestLayout();
    }

    /** Whether the width comes from the layout (weight/match) instead of the longest text. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
        requestLayout();
    }

    /** Row height as a multiple of the text height. */
    public void setLineSpaceMultiplier(float multiplier) {
        this.lineSpaceMultiplier = Math.max(1f, multiplier);
        requestLayout();
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /** Rows shown at once; made odd so one row sits in the middle. */
    public void setVisibleItemCount(int count) {
        this.visibleItemCount = Math.max(1, count % 2 == 0 ? count + 1 : count);
        requestLayout();
    }

    // ---- measuring and drawing ----

    private float rowHeight() {
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (fm.descent - fm.ascent) * lineSpaceMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        int width;
        if (useWeight) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            float maxText = 0;
            for (Object item : items) {
                maxText = Math.max(maxText, textPaint.measureText(String.valueOf(item)));
            }
            width = resolveSize((int) maxText + textPadding * 2 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        }
        int height = resolveSize((int) (rowHeight() * visibleItemCount) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int centerIndex = Math.round(offset / row);
        int half = visibleItemCount / 2 + 1;
        for (int i = centerIndex - half; i <= centerIndex + half; i++) {
            if (cycleDisable && (i < 0 || i >= items.size())) {
                continue;
            }
            float y = centerY + i * row - offset;
            float distance = Math.abs(y - centerY);
            textPaint.setColor(distance < row / 2f ? textColorFocus : textColorNormal);
            textPaint.setAlpha(Math.max(60, (int) (255 * (1f - distance / (getHeight() / 2f + row)))));
            canvas.drawText(String.valueOf(items.get(normalize(i))), centerX, y + baselineShift, textPaint);
        }
        if (dividerConfig.visible) {
            dividerPaint.setColor(dividerConfig.color);
            float inset = getWidth() * dividerConfig.ratio / 2f;
            float thick = Math.max(1, dividerConfig.thick);
            float top = centerY - row / 2f;
            float bottom = centerY + row / 2f;
            canvas.drawRect(inset, top - thick, getWidth() - inset, top, dividerPaint);
            canvas.drawRect(inset, bottom, getWidth() - inset, bottom + thick, dividerPaint);
        }
    }

    private int normalize(int index) {
        int size = items.size();
        if (size == 0) {
            return 0;
        }
        if (cycleDisable) {
            return Math.max(0, Math.min(index, size - 1));
        }
        return ((index % size) + size) % size;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setOffset(offset - dy);
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                if (!dragging) {
                    // a tap on a row above or below the middle moves that row to the middle
                    float row = rowHeight();
                    int rows = Math.round((event.getY() - getHeight() / 2f) / row);
                    settleTo(Math.round(offset / row) + rows);
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, (int) offset, 0, (int) -velocity, 0, 0,
                            Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                    float row = rowHeight();
                    settleTo(Math.round(scroller.getFinalY() / row));
                } else {
                    settleTo(Math.round(offset / rowHeight()));
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(Math.round(offset / rowHeight()));
                recycleTracker();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setOffset(float value) {
        if (cycleDisable) {
            value = Math.max(0, Math.min(value, (items.size() - 1) * rowHeight()));
        }
        offset = value;
        invalidate();
    }

    /** Scrolls smoothly until row index sits in the middle. */
    private void settleTo(int index) {
        if (cycleDisable) {
            index = Math.max(0, Math.min(index, items.size() - 1));
        }
        int target = (int) (index * rowHeight());
        scroller.forceFinished(true);
        scroller.startScroll(0, (int) offset, 0, target - (int) offset, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scroller.forceFinished(true);
        recycleTracker();
    }
}
