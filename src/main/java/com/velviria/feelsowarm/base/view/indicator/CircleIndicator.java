/*
 * Draws page-indicator dots for a ViewPager, one per adapter page, plus one extra "selected" shape
 * that moves across them. Attributes set the size, margin, colours, gravity, mode and shape, and
 * the dot size and spacing are derived from them. setViewPager creates the dot drawables and hooks
 * up page-change callbacks. Each callback stores a position and offset and requests layout.
 * onLayout then places the dots from the view width and moves the selected shape. onDraw paints
 * the dots and the selected shape into one offscreen layer, so the selected paint's transfer mode
 * blends only with the dots.
 */
package com.velviria.feelsowarm.base.view.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

public class CircleIndicator extends View {

    public enum Style {
        /**
         * 样式
         * 1.圆形
         * 2.胶囊形状
         * 3.矩形形状
         */
        CIRCLE, ROUND, RECT;
    }

    public enum Mode {
        /**
         * 当前指示器的模式
         * 1.在所有指示器Item的内部
         * 2.在所有指示器Item的外部
         * 指示器 Item 只能在当前选中的item中显示
         */
        INSIDE, OUTSIDE, SOLO
    }

    public enum Gravity {
        /**
         * 用于控制指示器在什么位置 居左 居中 居右
         */
        LEFT, CENTER, RIGHT
    }

    /**
     * 默认半径 5 dp
     * 默认外边距 12 dp
     * 默认背景颜色
     * 默认的指示器 FOCUS-->item颜色
     * 默认指示器在 居中
     * 默认指示器类型为 OUTSIDE
     * 默认指示器形状为 CIRCLE
     */
    private final int defaultRadius = 5;
    private final int defaultMargin = 12;
    private final int defaultBackgroundColor = 0xFFFFFFFF;
    private final int defaultSelectedBackgroundColor = 0xFFFE4278;
    private final int defaultGravity = Gravity.CENTER.ordinal();
    private final int defaultMode = Mode.OUTSIDE.ordinal();
    private final int defaultStyle = Style.CIRCLE.ordinal();
    /**
     * Holds the x and y radii for each of the four corners of RoundRectShape. It is replaced with
     * the real radius whenever the style is ROUND.
     */
    float[] cornerRadii = new float[]{4, 4, 4, 4, 4, 4, 4, 4};

    private float radius;
    private float margin;
    private int backgroundColor;
    private int selectedBackgroundColor;
    private Gravity gravity;
    private Mode mode;
    private Style style;

    // WxH = 8x5
    private float dotWidth;
    private float dotHeight;

    // 选中的Item为[current X]
    // 未选中的Item为[position * itemSpacing]
    private float itemSpacing;

    private ViewPager pager;

    /**
     * There is one unselected dot per adapter page, at the count read when the dots were created.
     * The selected shape is a separate item drawn on top of them.
     */
    private List<IndicatorItem> indicators;
    private IndicatorItem selectedIndicator;

    /**
     * Both values are kept so that onLayout can reapply the scroll state after the view is
     * resized.
     */
    private int currentPosition;
    private float positionOffset;

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        indicators = new ArrayList<>();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
        radius = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_radius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultRadius, getResources().getDisplayMetrics()));
        margin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultMargin, getResources().getDisplayMetrics()));
        backgroundColor = typedArray.getColor(R.styleable.CircleIndicator_ci_background, defaultBackgroundColor);
        selectedBackgroundColor = typedArray.getColor(R.styleable.CircleIndicator_ci_selected_background, defaultSelectedBackgroundColor);
        // Attribute integers are mapped to enums by ordinal, so the XML values must follow each
        // enum's declaration order.
        gravity = Gravity.values()[typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, defaultGravity)];
        int modeInt = typedArray.getInt(R.styleable.CircleIndicator_ci_mode, defaultMode);
        int styleInt = typedArray.getInt(R.styleable.CircleIndicator_ci_style, defaultStyle);
        mode = Mode.values()[modeInt];
        style = Style.values()[styleInt];
        if (style == Style.ROUND) {
            dotWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_round_width,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            dotHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_round_height,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            // In ROUND style the radius becomes half the height. This keeps layoutIndicators' y -
            // radius centring correct and rounds the capsule ends fully.
            radius = dotHeight / 2;
            cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        } else {
            dotWidth = dotHeight = radius * 2;
        }
        // For example, a 10px radius gives 20px dots; with a 24px margin, each dot starts 44px
        // after the previous one.
        itemSpacing = dotWidth + margin;
        typedArray.recycle();
    }

    public void setViewPager(ViewPager pager, ViewPager.OnPageChangeListener listener) {
        this.pager = pager;
        createIndicators();
        createSelectedIndicator();
        // Call this only after the pager has its adapter. If it has none, no dots are created and
        // nothing is drawn except the selected shape.
        setUpListener(listener);
        requestLayout();
        invalidate();
    }

    private void setUpListener(ViewPager.OnPageChangeListener listener) {
        // When the caller supplies a listener, no internal listener is installed. The caller must
        // then call updatePosition itself to move the selected shape.
        if (listener != null) {
            pager.addOnPageChangeListener(listener);
        } else {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    // Mode is read on every callback. In non-SOLO modes the selected shape follows
                    // the finger continuously; in SOLO it jumps only when a page is selected.
                    if (mode != Mode.SOLO) {
                        updatePosition(position, positionOffset);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    if (mode == Mode.SOLO) {
                        // 如果当前选中Item指示器设置为SOLO(单点) 只会在选中item上添加指示器
                        updatePosition(position, 0);
                    }
                }
            });
        }
    }

    public void updatePosition(int position, float positionOffset) {
        currentPosition = position;
        this.positionOffset = positionOffset;
        // The position is applied in onLayout, so a layout pass is requested rather than just a
        // redraw.
        requestLayout();
        invalidate();
    }

    private void createIndicators() {
        if (pager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            ShapeDrawable drawable = new ShapeDrawable(getShape());
            IndicatorItem item = new IndicatorItem(drawable);
            Paint paint = drawable.getPaint();
            paint.setColor(backgroundColor);
            paint.setAntiAlias(true);
            item.setPaint(paint);
            indicators.add(item);
        }
    }

    private Shape getShape() {
        switch (style) {
            case CIRCLE:
                return new OvalShape();
            case RECT:
                return new RectShape();
            case ROUND:
                return new RoundRectShape(cornerRadii, null, null);
            default:
                return new OvalShape();
        }
    }

    private void createSelectedIndicator() {
        ShapeDrawable drawable = new ShapeDrawable(getShape());
        selectedIndicator = new IndicatorItem(drawable);
        Paint paint = drawable.getPaint();
        paint.setColor(selectedBackgroundColor);
        paint.setAntiAlias(true);
        // These modes work because onDraw uses a saved layer. SRC_OVER paints the selected shape
        // over everything. SRC_ATOP paints it only where dots are already drawn, so it shows only
        // inside them. SRC replaces the layer's pixels under the shape.
        switch (mode) {
            case OUTSIDE:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                break;
            case INSIDE:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                break;
            case SOLO:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                break;
        }
        selectedIndicator.setPaint(paint);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Dots must be placed before the selected shape, because updateSelected copies the
        // position and size of the dot under it.
        layoutIndicators(getWidth(), getHeight());
        updateSelected(currentPosition, positionOffset);
    }

    /**
     * layout indicators
     */
    private void layoutIndicators(int w, int h) {
        if (indicators.size() == 0) {
            return;
        }
        float y = h * 0.5f;
        float startX = computeStartOffset(w);
        for (int i = 0; i < indicators.size(); i++) {
            IndicatorItem indicator = indicators.get(i);
            indicator.resize(dotWidth, dotHeight);
            // Radius is half the dot height in every style, so this centres the dots on the view's
            // vertical middle.
            indicator.setY(y - radius);
            indicator.setX(startX + itemSpacing * i);
        }
    }

    /**
     * 根据当前的gravity计算所有item的初始偏移
     */
    private float computeStartOffset(int w) {
        if (gravity == Gravity.LEFT) {
            return 0;
        }
        // This is the total row width, without a trailing margin. For example, with 3 dots at 44px
        // spacing and a 24px margin it is 108px, giving a start of 96px in a 300px CENTER view. A
        // row wider than the view starts at 0.
        float count = indicators.size() * itemSpacing - margin;
        if (w < count) {
            return 0;
        }
        if (gravity == Gravity.CENTER) {
            return (w - count) / 2;
        } else {
            return w - count;
        }
    }

    /**
     * 更新当前选中Item的属性
     */
    private void updateSelected(int position, float positionOffset) {
        if (indicators.size() == 0) {
            return;
        }
        // The position must be below the dot count, or the list lookup throws.
        IndicatorItem indicator = indicators.get(position);
        boolean haveRound = style == Style.ROUND;
        // In ROUND style the selected capsule is twice a dot's width. With 16px dots, 40px spacing
        // and an offset of 0.5, it starts 20 - 8 = 12px after the dot and spans 32px. This keeps
        // its centre halfway between the two dots.
        selectedIndicator.resize(haveRound ? indicator.getWidth() * 2 : indicator.getWidth(), indicator.getHeight());
        // 指示器当前偏移 = item实际偏移 + 移动距离 - (如果当前处于Round  则还需要向左移动item的一半宽度，因为item为两边为圆形的长方形)
        float currentX = indicator.getX() + itemSpacing * positionOffset
                - (haveRound ? indicator.getWidth() / 2f : 0);
        selectedIndicator.setX(currentX);
        selectedIndicator.setY(indicator.getY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer gives the selected paint's transfer mode only this view's dots to
        // blend with, not whatever is drawn behind the view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Dots are drawn first, because SRC_ATOP and SRC depend on what is already in the layer.
        for (IndicatorItem indicator : indicators) {
            drawIndicator(canvas, indicator);
        }
        if (selectedIndicator != null) {
            drawIndicator(canvas, selectedIndicator);
        }
        canvas.restoreToCount(saveCount);
    }

    private void drawIndicator(Canvas canvas, IndicatorItem indicator) {
        canvas.save();
        // Drawables are sized but not bounded, so each one is drawn at its item's x and y by
        // translating the canvas.
        canvas.translate(indicator.getX(), indicator.getY());
        indicator.getDrawable().draw(canvas);
        canvas.restore();
    }

    /**
     * Radius, margin and style setters recompute the dot sizes and relayout; the others only store
     * the value and request no layout or redraw.
     */
    public void setIndicatorRadius(float radius) {
        this.radius = radius;
        updateDotSize();
    }

    public void setIndicatorMargin(float margin) {
        this.margin = margin;
        updateDotSize();
    }

    private void updateDotSize() {
        if (style == Style.ROUND) {
            dotHeight = radius * 2;
            // The width only grows here, so shrinking the radius of a ROUND indicator keeps its
            // wider dots.
            dotWidth = Math.max(dotWidth, dotHeight);
            cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        } else {
            dotWidth = dotHeight = radius * 2;
        }
        itemSpacing = dotWidth + margin;
        // Shapes and cornerRadii are fixed when the drawables are made, so they are rebuilt. This
        // picks up the new size and any colour or mode changes stored earlier.
        if (pager != null) {
            indicators.clear();
            createIndicators();
            createSelectedIndicator();
        }
        requestLayout();
        invalidate();
    }

    public void setIndicatorBackground(int color) {
        // The colour takes effect when the dots are next created, by setViewPager or a size
        // change.
        this.backgroundColor = color;
    }

    public void setIndicatorSelectedBackground(int color) {
        this.selectedBackgroundColor = color;
    }

    public void setIndicatorLayoutGravity(Gravity gravity) {
        this.gravity = gravity;
    }

    public void setmIndicatorStyle(Style style) {
        this.style = style;
        updateDotSize();
    }

    public void setIndicatorMode(Mode mode) {
        // The page listener reads the mode right away. The selected shape's transfer mode changes
        // only when it is recreated.
        this.mode = mode;
    }
}
