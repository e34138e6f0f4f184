/*
 * Draws a clockwise arc progress ring that starts at twelve o'clock, with its sweep set by a
 * fraction between 0 and 1. Setting a value of 1 or more starts a half-second fade and clears the
 * stored fraction.
 */
package com.velviria.feelsowarm.discover.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.scwang.smartrefresh.layout.util.DensityUtil

class DynamicCircleProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress = 0f // 当前进度（0 到 1）
    private lateinit var arcBounds: RectF
    private var viewWidth = 0
    private var viewHeight = 0

    init {
        paint.color = Color.parseColor("#FE4278")
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = DensityUtil.dp2px(2f).toFloat() // 设置线条粗细
        paint.style = Paint.Style.STROKE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth
        viewHeight = measuredHeight
    }

    /**
     * The arc is inset by a fixed 8 pixels on each side and uses the size stored by onMeasure;
     * onDraw needs this to have run, because arcBounds is lateinit.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val padding = 8f
        arcBounds = RectF(
            padding,
            padding,
            viewWidth - padding,
            viewHeight - padding
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 270 degrees is the top of the oval, so a progress of 0.25 sweeps 90 degrees and ends at
        // the right.
        val sweepAngle = 360 * progress
        canvas.drawArc(arcBounds, 270f, sweepAngle, false, paint)
    }

    /**
     * 隐藏进度动画
     */
    private fun fadeOutAndReset() {
        val fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        fadeOutAnimator.duration = 500 // 渐隐的动画时间
        fadeOutAnimator.repeatCount = 0
        fadeOutAnimator.start()
        alpha = 1f // 重置 alpha 透明度
        progress = 0f // 重置进度
    }

    /**
     * 设置进度动画
     */
    fun setProgress(progress: Float) {
        // The completion path requests no redraw here; the fade animation drives the visible
        // change.
        this.progress = progress
        if (this.progress >= 1) {
            fadeOutAndReset()
        } else {
            alpha = 1f
            invalidate() // 触发重绘
        }
    }
}
