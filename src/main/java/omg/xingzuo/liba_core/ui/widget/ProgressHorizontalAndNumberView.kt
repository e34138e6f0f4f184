package omg.xingzuo.liba_core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import omg.xingzuo.liba_core.util.DensityUtils

/**
 * A horizontal progress bar with its percentage: a rounded track in the background colour, the
 * done part in the finish colour, and "N%" after the bar. Used for how far a fortune period has
 * run and for planet strengths.
 */
class ProgressHorizontalAndNumberView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr)

    /**
     * Percent from 0 to 100; setProgress clamps to this range.
     */
    private var progress = 0

    private val defaultWidth = DensityUtils.dpToPx(200f)
    private val defaultHeight = DensityUtils.dpToPx(16f)
    private val barHeight = DensityUtils.dpToPx(6f).toFloat()
    private val textGap = DensityUtils.dpToPx(6f).toFloat()

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#87D8D8D8")
    }
    private val finishPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#F6D684")
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#999999")
        textSize = DensityUtils.dpToPx(11f).toFloat()
    }
    private val textBounds = Rect()
    private val barRect = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            MeasureSpec.AT_MOST -> Math.min(defaultWidth, MeasureSpec.getSize(widthMeasureSpec))
            else -> defaultWidth
        }
        val height = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.AT_MOST -> Math.min(defaultHeight, MeasureSpec.getSize(heightMeasureSpec))
            else -> defaultHeight
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = "$progress%"
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // The text keeps the width of "100%", so bars of one list end at the same x.
        val textWidth = textPaint.measureText("100%")
        val left = paddingLeft.toFloat()
        val right = width - paddingRight - textWidth - textGap
        if (right <= left) return
        val centerY = (paddingTop + height - paddingBottom) / 2f
        val h = Math.min(barHeight, (height - paddingTop - paddingBottom).toFloat())
        val radius = h / 2
        barRect.set(left, centerY - h / 2, right, centerY + h / 2)
        canvas.drawRoundRect(barRect, radius, radius, bgPaint)
        if (progress > 0) {
            barRect.right = left + (right - left) * progress / 100f
            canvas.drawRoundRect(barRect, radius, radius, finishPaint)
        }
        canvas.drawText(text, right + textGap, centerY + textBounds.height() / 2f, textPaint)
    }

    fun setProgress(value: Int, redraw: Boolean = false) {
        progress = value.coerceIn(0, 100)
        if (redraw) {
            invalidate()
        }
    }

    /**
     * A colour string such as "#F6D684"; an empty or unreadable one keeps the current colour.
     */
    fun setFinishColor(color: String?) {
        parse(color)?.let {
            finishPaint.color = it
            invalidate()
        }
    }

    /**
     * The track colour, read like setFinishColor.
     */
    fun setBgColor(color: String?) {
        parse(color)?.let {
            bgPaint.color = it
            invalidate()
        }
    }

    private fun parse(color: String?): Int? {
        if (color.isNullOrEmpty()) return null
        return try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
