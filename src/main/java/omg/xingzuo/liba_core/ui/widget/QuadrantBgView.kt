package omg.xingzuo.liba_core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import omg.xingzuo.liba_core.util.DensityUtils

/**
 * The background of the quadrant card: the chart's four quadrants as four rounded tiles split by a
 * cross, numbered the astrological way (1 lower left, houses 1-3; 2 lower right, houses 4-6;
 * 3 upper right, houses 7-9; 4 upper left, houses 10-12). The chosen quadrant is filled in the
 * highlight colour, the others faintly.
 */
class QuadrantBgView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr)

    /**
     * 1..4, or 0 for none.
     */
    private var choosePosition = 0

    private val gap = DensityUtils.dpToPx(2f).toFloat()
    private val radius = DensityUtils.dpToPx(6f).toFloat()
    private val defaultSize = DensityUtils.dpToPx(200f)
    private val tile = RectF()
    private val normalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1AD2A771") }
    private val choosePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#66D2A771") }
    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#D2A771")
        textSize = DensityUtils.dpToPx(12f).toFloat()
        isFakeBoldText = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = resolveSize(defaultSize, widthMeasureSpec)
        val h = resolveSize(defaultSize, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val cx = (left + right) / 2
        val cy = (top + bottom) / 2
        for (quadrant in 1..4) {
            when (quadrant) {
                1 -> tile.set(left, cy + gap, cx - gap, bottom)
                2 -> tile.set(cx + gap, cy + gap, right, bottom)
                3 -> tile.set(cx + gap, top, right, cy - gap)
                else -> tile.set(left, top, cx - gap, cy - gap)
            }
            canvas.drawRoundRect(tile, radius, radius, if (quadrant == choosePosition) choosePaint else normalPaint)
            // The number sits in the tile's corner at the chart's centre.
            val label = quadrant.toString()
            val textWidth = numberPaint.measureText(label)
            val x = if (tile.left < cx) tile.right - textWidth - radius else tile.left + radius
            val y = if (tile.top < cy) tile.bottom - radius else tile.top + radius + numberPaint.textSize
            canvas.drawText(label, x, y, numberPaint)
        }
    }

    /**
     * Highlights quadrant position (1..4); any other value highlights none.
     */
    fun setChoosePosition(position: Int) {
        choosePosition = if (position in 1..4) position else 0
        invalidate()
    }
}
