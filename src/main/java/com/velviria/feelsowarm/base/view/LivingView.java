/*
 * Draws three rounded vertical bars that bob up and down, unless an image has been set through
 * setImageResource. The constructor builds the paint, the bar rects and an endlessly reversing
 * animator. onLayout fixes the bar bottoms and the animation range from the real height. Each
 * animator update moves the bar tops and redraws. The animator starts on attach when autoPlay is
 * set, or through startBarAnimation, and stops on detach.
 */
package com.velviria.feelsowarm.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.velviria.plat.base.R;

/**
 * 三根上下跳动的竖条，设置图片后不再绘制竖条
 */
public class LivingView extends AppCompatImageView {


    private RectF leftBar, rightBar, middleBar;
    private float gap, itemWidth;
    private Paint paint;
    private int itemColor;
    private ValueAnimator animator;
    private int viewWidth;
    private int viewHeight;
    private boolean autoPlay;
    private boolean imageSet;

    public LivingView(Context context) {
        this(context, null);
    }

    public LivingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LivingView);
        autoPlay = a.getBoolean(R.styleable.LivingView_autoPlayAnim, false);
        itemColor = a.getColor(R.styleable.LivingView_itemColor, getResources().getColor(R.color.white));    //1.属性获取
        itemWidth = a.getDimensionPixelSize(R.styleable.LivingView_itemWidth, 6);
        a.recycle();
        paint = new Paint();
        paint.setColor(itemColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Bars and gaps derive from itemWidth (default 6px). With 6, the gap is 2, the bars span x
        // 0-6, 8-14 and 16-22, and the view measures 22 by 22.
        gap = itemWidth / 3;
        leftBar = new RectF(0, 0, itemWidth, viewHeight);
        middleBar = new RectF(itemWidth + gap, 0, itemWidth * 2 + gap, viewHeight);
        rightBar = new RectF(itemWidth * 2 + gap * 2, 0, itemWidth * 3 + gap * 2, viewHeight);
        // The 0..20 range only lasts until onLayout replaces it. Reverse mode with infinite
        // repeats makes each bar rise over 400 ms, then fall over 400 ms.
        animator = ValueAnimator.ofFloat(0, 20);
        animator.addUpdateListener(animation -> updateBars(animation));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void updateBars(ValueAnimator animation) {
        float height = (float) animation.getAnimatedValue();
        leftBar.top = height;
        // The middle bar moves opposite to the left one, and the right bar trails the left by
        // 10px. With height 22 and value 5, the tops are 5, 9.67 and 15.
        middleBar.top = viewHeight * 2 / 3F - height;
        rightBar.top = leftBar.top + 10;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's specs and makes the view a square as wide as three bars plus two
        // gaps.
        setMeasuredDimension((int) (itemWidth * 3 + gap * 2), (int) (itemWidth * 3 + gap * 2));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        leftBar.bottom = viewHeight;
        middleBar.bottom = viewHeight;
        rightBar.bottom = viewHeight;
        // The animated top now runs from 0 to two thirds of the height, so each bar always keeps
        // at least a third of the height visible.
        animator.setFloatValues(0f, viewHeight * 2 / 3F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only setImageResource sets imageSet, and nothing clears it. Once an image is set, the
        // bars are no longer drawn, even while the animator runs.
        if (imageSet) {
            return;
        }
        canvas.drawRoundRect(leftBar, 5, 5, paint);
        canvas.drawRoundRect(middleBar, 5, 5, paint);
        canvas.drawRoundRect(rightBar, 5, 5, paint);
    }

    @Override
    public void setImageResource(int resId) {
        imageSet = true;
        super.setImageResource(resId);
    }

    public void startBarAnimation() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    public boolean isBarAnimating() {
        return animator != null && animator.isRunning();
    }

    public void stopBarAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here means autoPlay views resume each time they are reattached, since detaching
        // cancels the animator.
        if (autoPlay) {
            if (!animator.isRunning()) {
                animator.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopBarAnimation();
    }
}
