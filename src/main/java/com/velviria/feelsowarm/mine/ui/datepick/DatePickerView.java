/*
 * A vertical wheel picker drawn directly on a Canvas. The item at selectedIndex is drawn at the
 * vertical centre, and its neighbours are drawn at fixed steps above and below, shrinking and
 * fading with distance. Dragging adds up a pixel offset. Each time the offset passes half a step,
 * the selection shifts: in loop mode the list is rotated, otherwise the index moves. On release, a
 * Timer posts ticks to a Handler that walk the offset back to zero, and then the chosen text is
 * reported. All sizes come from onMeasure, so nothing is drawn until the view has been measured.
 */
package com.velviria.feelsowarm.mine.ui.datepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerView extends View {

    private Paint textPaint;//中心文字画笔
    private Paint otherPaint;//其他文字画笔

    private int viewHeight;//view的高
    private int viewWidth;//view的宽
    private Context context;


    private boolean isLoop = true;//是否循环显示
    private onSelectListener listener;//选择监听器

    private List<String> items;//数据
    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;

    private float offset = 0;//偏移量
    private int selectedIndex;//当前选中的下标
    private Timer timer;//定时器
    private ScrollTicker scrollTask;

    private boolean measured = false;
    private float lastTouchY;//最后触摸点y值
    private boolean canScroll = true; // 控制view是否可以滚动

    public interface onSelectListener {
        void onSelect(String text);
    }

    /**
     * Bound to the looper of the thread that creates the view, so the Timer's background ticks
     * become offset changes and redraws on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick moves offset 10 px toward zero, and within 10 px it snaps to 0. For
            // example, 35 goes to 25, then 15, then 5, then 0. Nulling scrollTask makes the
            // listener fire only once, even if more ticks are already queued.
            if (Math.abs(offset) < 10) {
                offset = 0f;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelect();
                }
            } else {
                // offset / |offset| is the sign, so this subtracts 10 in whichever direction the
                // offset points.
                offset = offset - offset / Math.abs(offset) * 10f;
            }
            invalidate();
        }
    };

    /**
     * 设置回调
     *
     * @param listener
     */
    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 触发回调函数
     */
    private void notifySelect() {
        if (listener != null)
            listener.onSelect(items.get(selectedIndex));
    }

    public void setData(List<String> items) {
        this.items = items;
        // The list is kept by reference, and loop mode rotates it in place. The starting selection
        // is a quarter of the size, so 12 items select index 3.
        selectedIndex = items.size() / 4;
        invalidate();
    }

    public void setSelected(int selected) {
        selectedIndex = selected;

        if (isLoop) {
            // In loop mode the list is rotated so the chosen item lands at size/2, leaving items
            // on both sides to draw. For 12 items, selecting 9 gives distance -3: three
            // first-to-last moves take the item from index 9 to 6, and selectedIndex follows.
            int distance = items.size() / 2 - selectedIndex;

            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    moveFirstToLast();
                    selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    moveLastToFirst();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    public void setSelected(String month) {
        // The first equal entry wins. If nothing matches, the selection is left unchanged.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(month)) {
                setSelected(i);
                break;
            }
        }
    }


    private void moveFirstToLast() {
        // Does nothing unless looping, so in non-loop mode the callers' index changes alone move
        // the selection.
        if (isLoop) {
            String first = items.get(0);
            items.remove(0);
            items.add(first);
        }
    }

    private void moveLastToFirst() {
        if (isLoop) {
            String last = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, last);
        }
    }


    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // For a height of 700, the centre text is 100 px and the smallest about 45.45 px. One row
        // step (minTextSize * 2.8) is then about 127.3 px.
        maxTextSize = viewHeight / 7.0f;
        minTextSize = maxTextSize / 2.2f;
        measured = true;
        invalidate();
    }

    /**
     * 初始化画笔、数据
     */
    private void initPaints() {
        timer = new Timer();
        items = new ArrayList<String>();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#59B29C"));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(Color.parseColor("#333333"));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            drawCenterItem(canvas);
        }
    }

    /**
     * 绘制中心
     *
     * @param canvas
     */
    private void drawCenterItem(Canvas canvas) {
        // The scale is 1 at the centre and falls to 0 at a quarter of the height. A size and alpha
        // between the min and max values are chosen from it.
        float scale = calculateScale(viewHeight / 4f, offset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        textPaint.setTextSize(size);
        textPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + offset);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Subtracting the midpoint of the font's top and bottom centres the glyphs vertically on
        // y, rather than sitting them on it.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, textPaint);
        // Neighbours are drawn all the way to both list ends. Those past a quarter height get
        // scale 0 and are drawn at the minimum size and alpha.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }

        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    /**
     * 绘制上下两边数据
     *
     * @param canvas
     * @param rollNum          滚动的单位个数
     * @param coefficient      方向（上方数据：-1，下方数据：1）
     */
    private void drawItem(Canvas canvas, int rollNum, int coefficient) {
        // The item's distance from the centre is rollNum steps, shifted by the drag. The sign
        // makes a downward offset pull items above closer and push items below away. With height
        // 700 and offset 0, rollNum 1 gives 127.3 / 175 = 0.727, scale 0.471 and size about 71.1.
        // rollNum 2 falls past 175 and clamps to scale 0.
        float offsetExt = (minTextSize * 2.8f) * rollNum + coefficient * offset;
        float scale = calculateScale(viewHeight / 4f, offsetExt);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        otherPaint.setTextSize(size);
        otherPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float y = (float) (viewHeight / 2.0 + coefficient * offsetExt);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        String text = items.get(selectedIndex + coefficient * rollNum);
        float x = (float) (viewWidth / 2.0);
        canvas.drawText(text, x, baseline, otherPaint);
    }

    /**
     * 计算缩放系数
     *
     * @param curCoefficient 当前缩放系数
     * @param maxCoefficient 最大缩放系数
     * @return scale
     */
    private float calculateScale(float maxCoefficient, float curCoefficient) {
        // Quadratic falloff on the ratio of distance to the maximum. The result is clamped at 0
        // once the distance reaches maxCoefficient, in either direction.
        float scale = (float) (1 - Math.pow(curCoefficient / maxCoefficient, 2));
        scale = scale < 0 ? 0 : scale;
        return scale;
    }

    /**
     * 监听滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view keeps receiving the whole gesture after ACTION_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                startSmoothScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastTouchY;//改变textview偏移值
                // Past half a step downward, the previous item becomes selected and one full step
                // is taken off the offset, so the drawing stays continuous. With a step of 127.3,
                // an offset of 70 becomes -57.3.
                if (offset > minTextSize * 2.8f / 2) {//向下滑动
                    // At the top of a non-looping list the selection stays put. The offset still
                    // follows the finger, and the release animation brings it back to zero.
                    if (!isLoop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }

                    if (!isLoop) {
                        selectedIndex--;
                    }

                    moveLastToFirst();
                    offset -= minTextSize * 2.8f;
                } else if (offset < minTextSize * -2.8f / 2) {//向上滑动
                    // At the last index the selection stops advancing. The release animation then
                    // returns the offset to zero.
                    if (selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }

                    if (!isLoop) {
                        selectedIndex++;
                    }

                    moveFirstToLast();
                    offset += minTextSize * 2.8f;
                }
                lastTouchY = event.getY();
                invalidate();
                break;
        }
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // A new touch stops any settle animation, so the finger takes over from the current
        // offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    /**
     * 开始平滑滚动到最近的一个文字
     */
    private void startSmoothScroll() {
        // Releasing with no offset starts no animation, so the listener is not called.
        if (Math.abs(offset) < 0.0001) {
            offset = 0f;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTicker(handler);
        // The first tick runs at once and later ticks follow every 10 ms on the Timer's thread.
        // Any previous ticker is cancelled first, so only one drives the offset.
        timer.schedule(scrollTask, 0, 10);
    }

    class ScrollTicker extends TimerTask {

        Handler handler;

        public ScrollTicker(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false skips this view's own touch handling entirely. Events are not consumed,
        // and the parent's dispatch handles them.
        if (!canScroll)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }
}
