/*
 * Draws a score trend chart with a left strip of labels 1 to 5 and a bottom strip with one label
 * per TrendViewBean. Inside the plot it draws a smoothed score curve, a gradient fill under the
 * curve up to a checked item, and a guide line and ring at each checked item. onDraw first
 * recomputes plot sizes from the measured size. drawXLabels then stores each bean's screen
 * position in its pointF, which the fill, curve, guide-line and point steps all read afterwards,
 * so that order must hold. The fill and curve steps share curvePath and each resets it. The single
 * Paint, shader included, is reconfigured by every step, and the setters change colours or data
 * and redraw only when asked.
 */
package omg.xingzuo.liba_core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import omg.xingzuo.liba_core.util.DensityUtils

class TrendView : View {

    /**
     * Every constructor configures the paints and adds the five y labels; only one constructor
     * runs per instance, so yLabels holds exactly five entries, which fixes the vertical scale
     * used in updateLayoutSizes.
     */
    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        xTextPaint.isAntiAlias = true
        yTextPaint.isAntiAlias = true
        yLabels?.add("1")
        yLabels?.add("2")
        yLabels?.add("3")
        yLabels?.add("4")
        yLabels?.add("5")
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        xTextPaint.isAntiAlias = true
        yTextPaint.isAntiAlias = true
        yLabels?.add("1")
        yLabels?.add("2")
        yLabels?.add("3")
        yLabels?.add("4")
        yLabels?.add("5")
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        xTextPaint.isAntiAlias = true
        yTextPaint.isAntiAlias = true
        yLabels?.add("1")
        yLabels?.add("2")
        yLabels?.add("3")
        yLabels?.add("4")
        yLabels?.add("5")
    }

    companion object {
        /**
         * Style ids accepted by setFreestyle; getDefaultStyle returns the first.
         */
        private var STYLE_1 = 1
        private var STYLE_2 = 2
        private var STYLE_3 = 3
        fun getDefaultStyle(): Int = STYLE_1
    }

    private var measuredWidth = 0
    private var measuredHeight = 0
    private var plotWidth = 0f //x轴宽度
    private var plotHeight = 0f //y轴高度
    private var columnWidth = 0f //列宽
    /**
     * Height covered by scores 0 to 100; the rest of plotHeight is left empty above the top label.
     */
    private var segmentHeight = 0f
    /**
     * Vertical distance between neighbouring y labels.
     */
    private var yStep = 0f
    /**
     * Smallest point y seen while building the fill path, used as the top of the fill gradient.
     */
    private var minPointY = 0f

    private var defaultWidth = DensityUtils.dpToPx(300f)
    private var defaultHeight = DensityUtils.dpToPx(200f)
    private var padding = DensityUtils.dpToPx(0f)
    /**
     * Thickness of the label strips left of and below the plot.
     */
    private var leftAxisWidth = DensityUtils.dpToPx(35f)
    private var bottomAxisHeight = DensityUtils.dpToPx(20f)

    /**
     * Beans shown, one per column; drawXLabels writes each bean's pointF, so the objects passed to
     * setXData change during drawing.
     */
    private var dataList: ArrayList<TrendViewBean> = ArrayList()
    private var yLabels: ArrayList<String> = ArrayList()

    private var paint = Paint()
    private var xTextPaint = TextPaint()
    private var yTextPaint = TextPaint()

    private var textBounds = Rect()

    private var backgroundRect = RectF()

    private var curvePath = Path()

    private var backgroundColor = Color.parseColor("#00000000")
    private var xTextColor = Color.parseColor("#ffffff")
    private var yTextColor = Color.parseColor("#ffffff")
    private var gridColor = Color.parseColor("#00000000")
    private var gradientStartColor = Color.parseColor("#FD97E9")
    private var gradientEndColor = Color.parseColor("#FF717E")
    private var pointOuterColor = Color.parseColor("#ffffff")
    private var pointInnerColor = Color.parseColor("#FE2D5C")
    private var fillColor = Color.parseColor("#FF6C94")
    private var xTextSize = DensityUtils.dpToPx(10f).toFloat()
    private var yTextSize = DensityUtils.dpToPx(10f).toFloat()
    private var cornerRadius = DensityUtils.dpToPx(0f)

    /**
     * AT_MOST and UNSPECIFIED take the 300 x 200 dp default regardless of the parent's limit; only
     * EXACTLY uses the given size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        when (widthMode) {
            MeasureSpec.AT_MOST -> {
                measuredWidth = defaultWidth
            }
            MeasureSpec.UNSPECIFIED -> {
                measuredWidth = defaultWidth
            }
            MeasureSpec.EXACTLY -> {
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
            }
        }
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        when (heightMode) {
            MeasureSpec.AT_MOST -> {
                measuredHeight = defaultHeight
            }
            MeasureSpec.UNSPECIFIED -> {
                measuredHeight = defaultHeight
            }
            MeasureSpec.EXACTLY -> {
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * drawXLabels must run before every step that reads pointF, and drawFillArea before
     * drawCurveLine, because the curve resets the shared curvePath and must paint over the fill.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //重新设置x轴宽度，y轴高度，列宽
        updateLayoutSizes()
        //绘制x坐标和y坐标，以及计算点坐标
        canvas?.let { drawXLabels(it) }
        canvas?.let { drawYLabels(it) }
        //绘制背景色
        canvas?.let { drawBackground(it) }
        //绘制填充区域（先绘制填充区域，填充区域需要被曲线覆盖）
        canvas?.let { drawFillArea(it) }
        //绘制曲线
        canvas?.let { drawCurveLine(it) }
        //绘制辅助线
        canvas?.let { drawGuideLines(it) }
        //绘制点
        canvas?.let { drawPoints(it) }
    }

    private fun updateLayoutSizes() {
        // The plot is what remains after the view paddings, both padding insets and the axis strip
        // on each axis.
        plotWidth =
            (measuredWidth - paddingStart - padding - leftAxisWidth - padding - paddingEnd).toFloat()
        plotHeight =
            (measuredHeight - paddingTop - padding - bottomAxisHeight - padding - paddingBottom).toFloat()
        // With n labels, scores span n/(n+1) of the plot height and each label step is 1/(n+1) of
        // it. Example: plotHeight 600 and five labels give segmentHeight 500 and yStep 100,
        // leaving 100 px above score 100.
        segmentHeight = plotHeight / (yLabels!!.size + 1) * yLabels!!.size
        // Points sit on column left edges, so the last point is one column short of the right
        // edge, where drawCurveLine's tail ends. With no data this float division yields Infinity,
        // but the loops then draw nothing.
        columnWidth = plotWidth / dataList!!.size
        yStep = segmentHeight / yLabels!!.size
    }

    private fun drawXLabels(canvas: Canvas) {
        xTextPaint.color = xTextColor
        xTextPaint.textSize = xTextSize
        dataList?.let { it ->
            it.forEachIndexed { index, bean ->

                textBounds.setEmpty()
                xTextPaint.getTextBounds(bean.xContent, 0, bean.xContent.length, textBounds)

                // The first label is shifted left by only a third of its width, so two-thirds of
                // it lie right of the plot's left edge; the rest are centred on their point. The
                // baseline centres each label vertically in the bottom strip.
                if (index == 0) {
                    canvas.drawText(
                        bean.xContent,
                        paddingStart + padding + leftAxisWidth + index * columnWidth - textBounds.width() / 3,
                        measuredHeight - paddingBottom - padding - (bottomAxisHeight - textBounds.height()) / 2f,
                        xTextPaint
                    )
                } else {
                    canvas.drawText(
                        bean.xContent,
                        paddingStart + padding + leftAxisWidth + index * columnWidth - textBounds.width() / 2,
                        measuredHeight - paddingBottom - padding - (bottomAxisHeight - textBounds.height()) / 2f,
                        xTextPaint
                    )
                }

                // x is the column's left edge; y maps score 0 to the plot bottom and 100 to
                // segmentHeight above it. Example: plotHeight 600, segmentHeight 500, no top inset
                // and score 60 give 600 - 0.6 * 500 = 300.
                bean.pointF.set(
                    paddingStart + padding + leftAxisWidth + index * columnWidth,
                    plotHeight - bean.score / 100f * segmentHeight + paddingTop + padding
                )
            }
        }
    }

    private fun drawYLabels(canvas: Canvas) {
        yTextPaint.color = yTextColor
        yTextPaint.textSize = yTextSize
        yLabels?.let { it ->
            it.forEachIndexed { index, label ->

                val i = index + 1
                textBounds.setEmpty()
                yTextPaint.getTextBounds(label, 0, label.length, textBounds)

                // Label i (1-based) is centred horizontally in the left strip and vertically on
                // the level i steps above the plot bottom, so label 5 lines up with score 100 and
                // each step equals 20 score points.
                canvas.drawText(
                    label,
                    paddingStart + padding + (leftAxisWidth - textBounds.width()) / 2f,
                    measuredHeight - paddingBottom - padding - bottomAxisHeight - i * yStep + textBounds.height() / 2,
                    xTextPaint
                )
            }
        }
    }

    private fun drawBackground(canvas: Canvas) {
        paint.setColor(backgroundColor)
        paint.setStyle(Paint.Style.FILL)
        paint.setStrokeWidth(DensityUtils.dpToPx(1f).toFloat())

        // The rectangle spans the plot area from its top down to the bottom strip and right to the
        // outer inset, leaving out the left strip.
        backgroundRect.set(
            (paddingStart + padding + leftAxisWidth).toFloat(),
            (paddingTop + padding).toFloat(),
            (measuredWidth - paddingEnd - padding).toFloat(),
            (measuredHeight - paddingBottom - padding - bottomAxisHeight).toFloat()
        )
        canvas.drawRoundRect(
            backgroundRect,
            cornerRadius.toFloat(),
            cornerRadius.toFloat(),
            paint
        )
    }

    private fun drawPoints(canvas: Canvas) {
        paint.setStyle(Paint.Style.FILL)
        paint.setStrokeWidth(DensityUtils.dpToPx(1f).toFloat())

        dataList?.let {
            // Only checked beans get a marker: a 10 dp outer circle with a 5 dp inner circle drawn
            // on top, giving a ring.
            it.forEach { bean ->
                if (bean.isCheck) {

                    paint.setColor(pointOuterColor)
                    canvas.drawCircle(
                        bean.pointF!!.x,
                        bean.pointF!!.y,
                        DensityUtils.dpToPx(10f).toFloat(),
                        paint
                    )

                    paint.setColor(pointInnerColor)
                    canvas.drawCircle(
                        bean.pointF!!.x,
                        bean.pointF!!.y,
                        DensityUtils.dpToPx(5f).toFloat(),
                        paint
                    )
                }
            }
        }
    }

    private fun drawGuideLines(canvas: Canvas) {
        paint.setColor(gridColor)
        paint.setStyle(Paint.Style.FILL)
        paint.setStrokeWidth(DensityUtils.dpToPx(0.5f).toFloat())

        dataList?.let {
            it.forEach { bean ->
                if (bean.isCheck) {
                    canvas.drawLine(
                        bean.pointF!!.x,
                        (paddingTop + padding).toFloat(),
                        bean.pointF!!.x,
                        paddingTop + padding + plotHeight,
                        paint
                    )
                }
            }
        }
    }

    private fun drawCurveLine(canvas: Canvas) {
        paint.setColor(gradientEndColor)
        paint.setStyle(Paint.Style.STROKE)
        paint.setStrokeWidth(DensityUtils.dpToPx(4f).toFloat())
        // The stroke gradient runs diagonally from the plot's top-left to the view's bottom-right,
        // so the colour changes along both axes.
        paint.setShader(
            LinearGradient(
                (paddingStart + padding + leftAxisWidth).toFloat(),
                0f,
                (measuredWidth - paddingEnd - padding).toFloat(),
                measuredHeight.toFloat(),
                gradientStartColor,
                gradientEndColor,
                Shader.TileMode.CLAMP
            )
        )

        curvePath.reset()

        dataList?.let {
            it.forEachIndexed { index, bean ->
                if (index == 0) {

                    curvePath.moveTo(bean.pointF!!.x, bean.pointF!!.y)

                } else {
                    // Both control points sit at the horizontal midpoint, the first at the
                    // previous y and the second at the current y, so the curve leaves and enters
                    // every point horizontally. Example: from (100, 300) to (200, 200) the
                    // controls are (150, 300) and (150, 200).
                    val prev = dataList!![index - 1]
                    val control1X = (prev.pointF!!.x + bean.pointF!!.x) / 2f
                    val control1Y = prev.pointF!!.y
                    val control2X = (prev.pointF!!.x + bean.pointF!!.x) / 2f
                    val control2Y = bean.pointF!!.y
                    val endX = bean.pointF!!.x
                    val endY = bean.pointF!!.y
                    curvePath.cubicTo(control1X, control1Y, control2X, control2Y, endX, endY)
                }
            }

            // With at least two points a tail runs one column past the last point, to the plot's
            // right edge, ending at the average of the last two y values. Example: last (600,
            // 200), previous (500, 300) and columnWidth 100 give controls (650, 200) and (625,
            // 250) and end (700, 250).
            if (dataList!!.size >= 2) {
                val last = dataList!![dataList!!.size - 1]
                val prev = dataList!![dataList!!.size - 2]

                val control1X = (last.pointF!!.x + (last.pointF!!.x + columnWidth)) / 2f
                val control1Y = last.pointF!!.y
                val control2Y = (last.pointF!!.y + prev.pointF!!.y) / 2f
                val control2X =
                    (last.pointF!!.x + (last.pointF!!.x + columnWidth / 2f)) / 2f
                val endX = last.pointF!!.x + columnWidth
                val endY = (last.pointF!!.y + prev.pointF!!.y) / 2f
                curvePath.cubicTo(control1X, control1Y, control2X, control2Y, endX, endY)
            }
        }

        canvas.drawPath(curvePath, paint)
        //用完后重置渐变，不影响其他绘制
        paint.setShader(null)
    }

    private fun drawFillArea(canvas: Canvas) {
        paint.setColor(fillColor)
        paint.setStyle(Paint.Style.FILL_AND_STROKE)
        paint.setStrokeWidth(DensityUtils.dpToPx(0.1f).toFloat())

        // Builds a closed area from the plot's bottom-left corner along the same smoothed curve as
        // drawCurveLine; it is drawn only when a checked bean is reached, so with no checked bean
        // nothing is filled.
        curvePath.reset()
        curvePath.moveTo(
            (paddingStart + padding + leftAxisWidth).toFloat(),
            plotHeight + paddingTop + padding
        )

        // Because minPointY starts at 0, minOf keeps it at 0 unless a point lies above the canvas
        // top, so the gradient usually starts at the canvas top.
        minPointY = 0f
        dataList?.let {
            it.forEachIndexed { index, bean ->
                if (index == 0) {
                    // The first segment is a straight line from the bottom-left corner up to the
                    // first point.
                    curvePath.lineTo(bean.pointF!!.x, bean.pointF!!.y)
                } else {
                    val prev = dataList!![index - 1]
                    val control1X = (prev.pointF!!.x + bean.pointF!!.x) / 2f
                    val control1Y = prev.pointF!!.y
                    val control2X = (prev.pointF!!.x + bean.pointF!!.x) / 2f
                    val control2Y = bean.pointF!!.y
                    val endX = bean.pointF!!.x
                    val endY = bean.pointF!!.y

                    curvePath.cubicTo(control1X, control1Y, control2X, control2Y, endX, endY)
                }

                minPointY = minOf(minPointY, bean.pointF!!.y)

                if (bean.isCheck) {
                    // 绘制结束点到底部
                    curvePath.lineTo(bean.pointF!!.x, plotHeight + paddingTop + padding)
                    // 闭合路径（回到 X 轴起点）
                    curvePath.close()

                    // The fill fades from fillColor to transparent, vertically from minPointY to
                    // the plot bottom and horizontally from the plot's left edge to the checked
                    // point.
                    paint.setShader(
                        LinearGradient(
                            (paddingStart + padding + leftAxisWidth).toFloat(),
                            minPointY,
                            bean.pointF!!.x, paddingTop + padding + plotHeight,
                            fillColor,
                            Color.TRANSPARENT,
                            Shader.TileMode.CLAMP
                        )
                    )
                    canvas.drawPath(curvePath, paint)
                    // Cleared so later steps on the shared paint are not tinted by the fill
                    // gradient.
                    paint.setShader(null)
                }
            }
        }
    }

    /**
     * A colour of 0 leaves the current value unchanged, so fully transparent black cannot be set
     * through these setters; ifReDraw decides whether invalidate is called.
     */
    fun setLineGradient(startColor: Int, endColor: Int, ifReDraw: Boolean = false) {
        if (startColor != 0) {
            this.gradientStartColor = startColor
        }
        if (endColor != 0) {
            this.gradientEndColor = endColor
        }
        if (ifReDraw) invalidate()
    }

    /**
     * Same zero-means-keep rule; here callers must pass ifReDraw explicitly.
     */
    fun setPointColors(outerColor: Int, innerColor: Int, ifReDraw: Boolean) {
        if (outerColor != 0) {
            this.pointOuterColor = outerColor
        }
        if (innerColor != 0) {
            this.pointInnerColor = innerColor
        }
        if (ifReDraw) invalidate()
    }

    fun setFillColor(fillColor: Int, ifReDraw: Boolean = false) {
        if (fillColor != 0) {
            this.fillColor = fillColor
        }
        if (ifReDraw) invalidate()
    }

    /**
     * An empty list is ignored and the previous data stays; otherwise the beans replace the old
     * ones in the view's own list, and their pointF values are overwritten on the next draw.
     */
    fun setXData(xData: List<TrendViewBean>, ifReDraw: Boolean) {
        if (xData.isNotEmpty()) {
            dataList?.let {
                it.clear()
                it.addAll(xData)
            }
        }
        if (ifReDraw) invalidate()
    }

    /**
     * Each preset sets the line and fill colours without redrawing and lets the final
     * setPointColors call invalidate once; any other value changes nothing and does not redraw.
     */
    fun setFreestyle(style: Int){
        if (style == STYLE_1) {
            setLineGradient(Color.parseColor("#FF3A8E"), Color.parseColor("#FF3A8E"))
            setFillColor(Color.parseColor("#D62A4C"))
            setPointColors(Color.parseColor("#ffffff"), Color.parseColor("#FF3A8E"), true)
        } else if(style == STYLE_2) {
            setLineGradient(Color.parseColor("#FFBF36"), Color.parseColor("#FEE80B"))
            setFillColor(Color.parseColor("#FFBF36"))
            setPointColors(Color.parseColor("#ffffff"), Color.parseColor("#FCCC00"), true)
        } else if(style == STYLE_3){
            setLineGradient(Color.parseColor("#96C1FC"), Color.parseColor("#23A4FF"))
            setFillColor(Color.parseColor("#2B8EFF"))
            setPointColors(Color.parseColor("#ffffff"), Color.parseColor("#2D7CFE"), true)
        }
    }
}
