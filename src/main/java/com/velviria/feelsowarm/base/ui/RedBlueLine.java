/*
 * Progress bar view that fills itself white, draws a blue rounded bar across its full width, then
 * draws over it a red rounded bar whose width is the current fraction of that width. setLineLength
 * stores the fraction and triggers a redraw. Both bars are 10 px tall at the top of the view and
 * have 10 px corner radii.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import oms.mmc.util.DensityUtils;

/**
 * 自定义视图，包含蓝色矩形背景和红色长度矩形
 */
public class RedBlueLine extends View {

    /**
     * 默认的背景颜色
     */
    private static final int backgroundColor = Color.parseColor("#FFFFFF");

    /**
     * Starts as the screen width minus 20dp and is replaced by the real width in onSizeChanged;
     * drawing uses getWidth() instead.
     */
    private int width;

    //自定义画笔
    private Paint paint;

    //默认长度的矩形
    private RectF backgroundRect;

    //颜色，第一个颜色作用于长度矩形，第二个颜色作用于backgroundRect
    private int[] gradientColors = {Color.parseColor("#FE4278"), Color.parseColor("#477EFC")};

    private float lineLength;

    private RectF lengthRect;

    public RedBlueLine(Context context) {
        super(context);
        init(context);
    }

    public RedBlueLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RedBlueLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化相关的一些变量
     */
    private void init(Context context) {
        setWillNotDraw(false);
        //确定view的宽度
        width = context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 20F);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for both EXACTLY and AT_MOST, so wrap_content takes
        // all the available space; only an UNSPECIFIED spec falls back to the minimum.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        super.onSizeChanged(w, h, oldw, oldh);

        // Built here because the width is known only once the size is set; onDraw relies on it
        // already existing.
        backgroundRect = new RectF(0, 0, getWidth(), 10);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 5F));

        //填充颜色
        canvas.drawColor(backgroundColor);

        // 绘制蓝色背景
        paint.setColor(gradientColors[1]);
        canvas.drawRoundRect(backgroundRect, 10, 10, paint);
        // 绘制红色
        paint.setColor(gradientColors[0]);
        canvas.drawRoundRect(getLengthRect(), 10, 10, paint);
    }

    private RectF getLengthRect() {
        if (lengthRect != null) {
            lengthRect = null;
        }
        // A new rectangle is built on each draw from the current width, e.g. lineLength 0.25 on a
        // 400 px view gives red from 0 to 100.
        lengthRect = new RectF(0, 0, getWidth() * lineLength, 10);
        return lengthRect;
    }

    /**
     * 设置进度条控件
     *
     * @param lineLength 所占比例
     */
    public void setLineLength(float lineLength) {
        this.lineLength = lineLength;
        invalidate();
    }
}
