/*
 * Draws an astrolabe chart from the first entry of an AstrolabeBean's svg list, whose coordinates
 * are in viewBox units mapped onto the view as padding + value × scale. setUpData parses the
 * viewBox to get scale and starts a 3-second eased animation. onMeasure recomputes the radius and
 * the scale, so data may arrive before or after measurement. Each animation frame updates the
 * rotation and alpha fields and posts a redraw. onDraw paints three groups (zodiac ring, houses,
 * planets), each in its own alpha layer rotated about the view centre, and the helpers share three
 * paints whose color, style and size they change as they go.
 */
package omg.xingzuo.liba_core.ui.widget

import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import omg.xingzuo.liba_core.bean.AstrolabeBean
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.DensityUtils
import omg.xingzuo.liba_core.util.StringUtil

import kotlin.math.PI
import kotlin.math.cos

/**
 * @功能:星盘
 */
class AstrolabeView : View {
    /**
     * 构建星盘对象
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr)

    /**
     * 点大小
     */
    private var pointRadius = DensityUtils.dpToPx(2f).toFloat()

    /**
     * 动画范围
     */
    private var animationRange = 300f

    /**
     * 黄道旋转范围
     */
    private var ringRotation = 0f

    /**
     * 宫位旋转范围
     */
    private var houseRotation = 0f

    /**
     * 行星旋转范围
     */
    private var planetRotation = 0f

    /**
     * 星环不透明度
     */
    private var ringAlpha = 0

    /**
     * 宫位不透明度
     */
    private var houseAlpha = 0

    /**
     * 行星不透明度
     */
    private var planetAlpha = 0

    /**
     * 星环层id
     */
    private var ringLayer = 0

    /**
     * 宫位层id
     */
    private var houseLayer = 0

    /**
     * 行星层id
     */
    private var planetLayer = 0

    /**
     * 星盘半径
     */
    private var radius: Float = 0F

    /**
     * 测量星盘宽度
     */
    private var measuredWidth: Int = 0

    /**
     * 测量星盘高度
     */
    private var measuredHeight: Int = 0

    /**
     * 星盘默认宽度
     */
    private var defaultWidth = DensityUtils.dpToPx(200f)

    /**
     * 星盘默认高度
     */
    private var defaultHeight = DensityUtils.dpToPx(200f)

    /**
     * 星盘内边距
     */
    private var padding = DensityUtils.dpToPx(10f)

    /**
     * 文字画笔
     */
    private var textPaint = TextPaint()

    /**
     * 线画笔
     */
    private var linePaint = Paint()

    /**
     * 图形画笔
     */
    private var fillPaint = Paint()

    /**
     * 画笔绘制文字矩形
     */
    private var textBounds = Rect()

    /**
     * 轮廓颜色
     */
    private var outlineColor: Int = Color.parseColor("")

    /**
     * 黄道颜色
     */
    private var ringColor: Int = Color.parseColor("")

    /**
     * 宫位颜色
     */
    private var houseColor: Int = Color.parseColor("")

    /**
     * 行星颜色
     */
    private var planetColor: Int = Color.parseColor("")

    /**
     * 上升线颜色
     */
    private var ascColor: Int = Color.parseColor("")

    /**
     * 下降线颜色
     */
    private var descColor: Int = Color.parseColor("")

    /**
     * 中天线颜色
     */
    private var mcColor: Int = Color.parseColor("")

    /**
     * 天底线颜色
     */
    private var icColor: Int = Color.parseColor("")

    /**
     * 星座位置颜色
     */
    private var signColor: Int = Color.parseColor("")

    /**
     * 宫位线色
     */
    private var houseLineColor: Int = Color.parseColor("#ABDDE4")

    /**
     * 辐线颜色
     */
    private var spokeColor: Int = Color.parseColor("")

    /**
     * 行星线色
     */
    private var planetLineColor: Int = Color.parseColor("#ABDDE4")

    /**
     * 虚线画笔
     */
    private var dashEffect = DashPathEffect(floatArrayOf(4f, 4f), 0f)

    /**
     * 实线画笔
     */
    private var solidEffect = DashPathEffect(floatArrayOf(0f, 0f), 0f)

    /**
     * 星盘对象
     */
    private var astrolabeBean: AstrolabeBean? = null

    /**
     * 比例尺
     */
    private var scale = 0.0

    /**
     * viewboxX
     */
    private var viewBoxX = 0.0

    /**
     * viewboxY
     */
    private var viewBoxY = 0.0

    /**
     * viewbox宽度(含两侧边距)
     */
    private var viewBoxWidth = 0.0

    /**
     * fillPaint draws the straight lines in onDraw, and Canvas.drawLine ignores paint style, so
     * this 1dp strokeWidth sets the thickness of those lines even though the style is FILL.
     */
    init {
        textPaint.isAntiAlias = true
        linePaint.isAntiAlias = true
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL
        // 设置线宽
        fillPaint.strokeWidth = DensityUtils.dpToPx(1f).toFloat()
        textPaint.textSize = DensityUtils.dpToPx(12f).toFloat()
    }

    /**
     * 测量星盘view
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 获取宽度信息
        when (MeasureSpec.getMode(widthMeasureSpec)) {
            // AT_MOST and UNSPECIFIED both use the 200dp default, and only EXACTLY takes the size
            // from the spec, so the value super.onMeasure stored is replaced below.
            MeasureSpec.AT_MOST -> measuredWidth = defaultWidth
            MeasureSpec.UNSPECIFIED -> measuredWidth = defaultWidth
            MeasureSpec.EXACTLY -> measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
            else -> {}
        }
        // 获取高度信息
        when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.AT_MOST -> measuredHeight = defaultHeight
            MeasureSpec.UNSPECIFIED -> measuredHeight = defaultHeight
            MeasureSpec.EXACTLY -> measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
            else -> {}
        }
        // updateRadius must run after this, because it reads the fields that were just assigned.
        setMeasuredDimension(measuredWidth, measuredHeight)
        // 更新星盘半径
        updateRadius()
    }

    /**
     * 更新星盘轮廓半径
     */
    private fun updateRadius() {
        // The chart fits the shorter side minus padding on both edges: a 600×800px view with 30px
        // padding gives radius (600 − 60) / 2 = 270px, a 540px diameter.
        radius = (measuredWidth.coerceAtMost(measuredHeight) - padding * 2) / 2f
        // 数据先于测量填入时，比例尺随半径更新
        if (viewBoxWidth > 0) scale = (radius * 2f).toDouble() / viewBoxWidth
    }

    /**
     * 填入星盘对象
     */
    fun setUpData(astrolabeBean: AstrolabeBean) {
        // The bean is stored even when its svg list is empty; onDraw then draws nothing, but
        // invalidate still runs.
        this.astrolabeBean = astrolabeBean
        this.astrolabeBean?.let {
            if (it.svg.isNotEmpty()) {
                val svgPoint = it.svg[0]
                // Only the first three fields are read, as x, y and width. A field that does not
                // parse as a number leaves the previous value in place.
                val viewBounds = StringUtil.split(svgPoint.setViewBox, "")
                if (viewBounds.size >= 4) {
                    viewBounds[0].toDoubleOrNull()?.let { value -> viewBoxX = value }
                    viewBounds[1].toDoubleOrNull()?.let { value -> viewBoxY = value }
                    val viewSizeX = viewBounds[2].toDoubleOrNull()
                    if (viewSizeX != null) {
                        //星盘直径
                        val circleX = (radius * 2f).toDouble()
                        // The width counts x on both sides: x = 10 and width 480 give 500 units,
                        // and with a 540px diameter scale = 1.08, so viewBox 250 lands 270px past
                        // padding. Before measurement the radius is 0, which makes scale 0 until
                        // updateRadius runs.
                        viewBoxWidth = viewSizeX + viewBoxX * 2
                        scale = circleX / viewBoxWidth
                    }
                }
                // Every call with a non-empty svg list starts a new animator, so the chart replays
                // its spin-in.
                startAnimation()
            }
        }
        invalidate()
    }

    /**
     * 开始画笔动画
     */
    private fun startAnimation() {
        // The animated value v runs from 0 to animationRange (300) over 3000ms, shaped by
        // CosineEvaluator so it starts and ends slowly.
        val animator = ValueAnimator.ofFloat(0f, animationRange)
        animator.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as? Float

            // All three rotations reach 0 at v = 300, so the chart settles unrotated. The ring
            // turns from −300° to 0, the houses from 100° back to 0 in the other direction, and
            // the planets from −450° to 0, the fastest of the three.
            animatedValue?.let { animVal ->
                ringRotation = -animationRange + animVal
                houseRotation = animationRange / 3f - animVal / 3f
                planetRotation = -(animationRange / 2f) * 3f + 3f * (animVal / 2f)

                // Ring alpha is 255 − 300 + v, reaching full opacity only at the end (v = 150
                // gives 105). Planet alpha runs from 105 to 255, and the houses stay at 255
                // throughout.
                ringAlpha = (255f - animationRange + animVal).toInt()
                houseAlpha = 255
                planetAlpha = (255f - (animationRange / 2f) + (animVal / 2f)).toInt()
                // onDraw reads these fields. Only this listener sets them, so after the last frame
                // they keep their end values.
                postInvalidate()
            }
        }
        animator.duration = 3000
        animator.setEvaluator(CosineEvaluator())
        animator.start()
    }

    /**
     * 绘制星盘
     */
    override fun onDraw(canvas: Canvas) {
        canvas?.let { drawIt ->
            astrolabeBean?.let { astrolabeBean ->
                if (astrolabeBean.svg.isNotEmpty()) {
                    // Only svg[0] is drawn. Nothing appears until setUpData has supplied a bean
                    // with at least one svg entry.
                    val svgPoint = astrolabeBean.svg[0]

                    // 保存图层，用于应用黄道透明度
                    ringLayer = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // saveLayerAlpha with float bounds and an alpha needs API 21, hence the
                        // version check. Below that, no layer is saved, the id is −1 and the group
                        // draws without the layer alpha.
                        drawIt.saveLayerAlpha(
                            0f,
                            0f,
                            measuredWidth.toFloat(),
                            measuredHeight.toFloat(),
                            ringAlpha
                        )
                    } else {
                        -1
                    }
                    // 设置黄道旋转
                    drawIt.rotate(
                        ringRotation,
                        (measuredWidth / 2).toFloat(),
                        (measuredHeight / 2).toFloat()
                    )
                    // drawCircleShape leaves linePaint in STROKE style with outlineColor, so the
                    // group color is set again before each circle.
                    linePaint.color = ringColor
                    // line_circle_1 holds centre x, centre y and radius in viewBox units.
                    drawCircleShape(drawIt, svgPoint.line_circle_1, linePaint)

                    fillPaint.color = signColor

                    // The sign divider lines take their thickness from fillPaint's 1dp stroke
                    // width.
                    svgPoint.line_sign_12.forEach { signLine ->
                        drawLine(drawIt, signLine, fillPaint)
                    }

                    // Each sign glyph sets textPaint's color and its 12dp size itself.
                    svgPoint.pan_sign_glyph.forEach {
                        drawSignGlyph(drawIt, it, textPaint)
                    }

                    // 恢复图层
                    if (ringLayer != -1) {
                        // Restoring to the saved count also drops the rotation applied after the
                        // save, so the house group starts from an unrotated canvas and turns only
                        // by houseRotation.
                        drawIt.restoreToCount(ringLayer)
                    }

                    // 保存图层，用于应用宫位透明度
                    houseLayer = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        drawIt.saveLayerAlpha(
                            0f,
                            0f,
                            measuredWidth.toFloat(),
                            measuredHeight.toFloat(),
                            houseAlpha
                        )
                    } else {
                        -1
                    }
                    // 设置宫位旋转
                    drawIt.rotate(
                        houseRotation,
                        (measuredWidth / 2).toFloat(),
                        (measuredHeight / 2).toFloat()
                    )
                    linePaint.color = houseColor
                    drawCircleShape(drawIt, svgPoint.line_circle_2, linePaint)

                    // House numbers set only the text size. They draw in whatever color textPaint
                    // last had, here the color of the last sign glyph drawn above.
                    svgPoint.line_house_num.forEach {
                        drawHouseNumber(drawIt, it, textPaint)
                    }

                    fillPaint.color = spokeColor

                    svgPoint.line_spoke.forEach { spokeLine ->
                        drawLine(drawIt, spokeLine, fillPaint)
                    }

                    // The four angle lines are drawn after the spokes, so they paint over any
                    // spoke they overlap.
                    fillPaint.color = ascColor
                    drawLine(drawIt, svgPoint.line_ASC, fillPaint)

                    fillPaint.color = descColor
                    drawLine(drawIt, svgPoint.line_DES, fillPaint)

                    fillPaint.color = icColor
                    drawLine(drawIt, svgPoint.line_IC, fillPaint)

                    fillPaint.color = mcColor
                    drawLine(drawIt, svgPoint.line_MC, fillPaint)

                    // 恢复图层
                    if (houseLayer != -1) {
                        drawIt.restoreToCount(houseLayer)
                    }

                    // 保存图层，用于应用行星透明度
                    planetLayer = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        drawIt.saveLayerAlpha(
                            0f,
                            0f,
                            measuredWidth.toFloat(),
                            measuredHeight.toFloat(),
                            planetAlpha
                        )
                    } else {
                        -1
                    }
                    // 设置行星旋转
                    drawIt.rotate(
                        planetRotation,
                        (measuredWidth / 2).toFloat(),
                        (measuredHeight / 2).toFloat()
                    )
                    linePaint.color = planetColor
                    drawCircleShape(drawIt, svgPoint.line_circle_3, linePaint)

                    fillPaint.color = houseLineColor

                    // House cusp lines are drawn inside the planet layer, so they turn with
                    // planetRotation, not houseRotation.
                    svgPoint.line_house.forEach { houseLine ->
                        drawLine(drawIt, houseLine, fillPaint)
                    }

                    fillPaint.color = planetLineColor

                    // All planet lines share planetLineColor. An entry whose fifth value is 1.0
                    // draws dashed.
                    svgPoint.pan_planets_lines.forEach {
                        drawDashedLine(drawIt, it, fillPaint)
                    }

                    // Each aspect line sets fillPaint's color from its own entry, so fillPaint
                    // ends this frame in the last aspect's color. The next frame sets the color
                    // again before each use.
                    svgPoint.pan_planets_aspect_lines.forEach {
                        drawAspectLine(drawIt, it, fillPaint)
                    }

                    // Point markers reuse linePaint and switch it to FILL. drawCircleShape sets
                    // the style it needs itself, so this does not leak into the next frame's
                    // circles.
                    svgPoint.pan_planets_points.forEach {
                        drawPointMarker(drawIt, it, linePaint)
                    }

                    // Planet glyphs are drawn last, so they sit on top of every line and marker.
                    svgPoint.pan_planets_glyph.forEach {
                        drawGlyph(drawIt, it, textPaint)
                    }

                    // 恢复图层
                    if (planetLayer != -1) {
                        drawIt.restoreToCount(planetLayer)
                    }
                }
            }
        }
    }

    /**
     * 绘制圆
     */
    private fun drawCircleShape(
        canvas: Canvas,
        list: List<Double>,
        paint: Paint,
        isOwnColor: Boolean = false
    ) {
        // Fewer than three values draws nothing. Each circle is drawn twice with the same
        // geometry: filled in the caller's color, then outlined in outlineColor.
        if (list.size >= 3) {
            // 是否配置颜色
            if (isOwnColor) {
                paint.style = Paint.Style.FILL
                canvas.drawCircle(
                    padding + (list[0] * scale).toFloat(),
                    padding + (list[1] * scale).toFloat(),
                    (list[1] * scale).toFloat(),
                    paint
                )
                paint.style = Paint.Style.STROKE
                paint.color = outlineColor
                canvas.drawCircle(
                    padding + (list[0] * scale).toFloat(),
                    padding + (list[1] * scale).toFloat(),
                    (list[1] * scale).toFloat(),
                    paint
                )
            } else {
                // 绘制背景填充色
                paint.style = Paint.Style.FILL
                // In this branch, the only one onDraw uses, list[2] is the radius. Centre 250 and
                // radius 200 at scale 1.08 with 30px padding give a centre at 300px and a radius
                // of 216px.
                canvas.drawCircle(
                    padding + (list[0] * scale).toFloat(),
                    padding + (list[1] * scale).toFloat(),
                    (list[2] * scale).toFloat(),
                    paint
                )
                paint.style = Paint.Style.STROKE
                paint.color = outlineColor
                canvas.drawCircle(
                    padding + (list[0] * scale).toFloat(),
                    padding + (list[1] * scale).toFloat(),
                    (list[2] * scale).toFloat(),
                    paint
                )
            }
        }
    }

    /**
     * 绘制实线
     */
    private fun drawLine(canvas: Canvas, list: List<Double>, paint: Paint) {
        // Entries are x1, y1, x2, y2. Fewer than four values draw nothing, and extra values are
        // ignored.
        if (list.size >= 4) {
            canvas.drawLine(
                padding + (list[0] * scale).toFloat(),
                padding + (list[1] * scale).toFloat(),
                padding + (list[2] * scale).toFloat(),
                padding + (list[3] * scale).toFloat(), paint
            )
        }
    }

    /**
     * 绘制虚线
     */
    private fun drawDashedLine(canvas: Canvas, list: List<Double>, paint: Paint) {
        if (list.size >= 5) {
            // A fifth value of 1.0 selects a 4px-on, 4px-off dash; any other value keeps the
            // current effect.
            if (list[4] == 1.0) {
                paint.pathEffect = dashEffect
            }
            canvas.drawLine(
                padding + (list[0] * scale).toFloat(),
                padding + (list[1] * scale).toFloat(),
                padding + (list[2] * scale).toFloat(),
                padding + (list[3] * scale).toFloat(), paint
            )
            // The effect is reset after every drawn line, so one dashed entry does not make the
            // following ones dashed.
            paint.pathEffect = solidEffect
        }
    }

    /**
     * 绘制相位线
     */
    private fun drawAspectLine(canvas: Canvas, list: List<String>, paint: Paint) {
        // Entries are strings: four coordinates, then a color key at index 4. Six values are
        // required, though index 5 is not read here.
        if (list.size >= 6) {
            // A non-numeric coordinate or a color string that parseColor rejects throws here. The
            // catch logs it and skips only this line, and the rest of the list is still drawn.
            try {
                paint.color = Color.parseColor(
                    AstroUtil.getColorDesc(list[4])
                )
                canvas.drawLine(
                    padding + (list[0].toDouble() * scale).toFloat(),
                    padding + (list[1].toDouble() * scale).toFloat(),
                    padding + (list[2].toDouble() * scale).toFloat(),
                    padding + (list[3].toDouble() * scale).toFloat(), paint
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 绘制行星符号
     */
    private fun drawGlyph(canvas: Canvas, list: List<String>, paint: TextPaint) {
        // Entries are x, y and a key at index 2. The key feeds AstroUtil.getSymbolLabel for the
        // color and getSymbolDesc for the drawn text.
        if (list.size >= 3) {
            try {
                paint.color = Color.parseColor(
                    AstroUtil.getSymbolLabel(list[2])
                )
                paint.textSize = DensityUtils.dpToPx(12f).toFloat()
                // Bounds are measured at the 12dp size just set. Then x moves left by a third of
                // the text width and y down by half its height, both by integer division, so a
                // 31×20px glyph shifts 10px left and 10px down.
                paint.getTextBounds(
                    AstroUtil.getSymbolDesc(list[2]),
                    0, AstroUtil.getSymbolDesc(list[2]).length, textBounds
                )
                canvas.drawText(
                    AstroUtil.getSymbolDesc(list[2]),
                    0, AstroUtil.getSymbolDesc(list[2]).length,
                    padding + (list[0].toDouble() * scale)
                        .toFloat() - textBounds.width() / 3,
                    padding + (list[1].toDouble() * scale)
                        .toFloat() + textBounds.height() / 2, paint
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 绘制星座
     */
    private fun drawSignGlyph(canvas: Canvas, list: List<String>, paint: TextPaint) {
        if (list.size >= 3) {
            try {
                // This follows drawGlyph, except that the color comes from AstroUtil.getLetterDesc
                // and the text from getLetterLabel.
                paint.color = Color.parseColor(
                    AstroUtil.getLetterDesc(list[2])
                )
                paint.textSize = DensityUtils.dpToPx(12f).toFloat()
                paint.getTextBounds(
                    AstroUtil.getLetterLabel(list[2]),
                    0, AstroUtil.getLetterLabel(list[2]).length, textBounds
                )
                canvas.drawText(
                    AstroUtil.getLetterLabel(list[2]),
                    0, AstroUtil.getLetterLabel(list[2]).length,
                    padding + (list[0].toDouble() * scale)
                        .toFloat() - textBounds.width() / 3,
                    padding + (list[1].toDouble() * scale)
                        .toFloat() + textBounds.height() / 2, paint
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 绘制宫数
     */
    private fun drawHouseNumber(canvas: Canvas, list: List<Double>, paint: TextPaint) {
        if (list.size >= 3) {
            try {
                // list[0] is the house number, truncated for display (7.0 becomes "7"), and
                // list[1] and list[2] give its position. The 8dp size stays on textPaint until the
                // next glyph helper sets 12dp.
                paint.textSize = DensityUtils.dpToPx(8f).toFloat()
                paint.getTextBounds(
                    list[0].toInt().toString(), 0,
                    list[0].toInt().toString().length, textBounds
                )
                canvas.drawText(
                    list[0].toInt().toString(), 0, list[0].toInt().toString().length,
                    padding + (list[1] * scale).toFloat() - textBounds.width() / 3,
                    padding + (list[2] * scale)
                        .toFloat() + textBounds.height() / 2, paint
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 绘制行星点
     */
    private fun drawPointMarker(canvas: Canvas, list: List<String>, paint: Paint) {
        if (list.size >= 3) {
            try {
                paint.color = Color.parseColor(
                    AstroUtil.getColorDesc(list[2])
                )
                paint.style = Paint.Style.FILL
                // pointRadius is a fixed 2dp and is not multiplied by scale, so markers keep the
                // same size at any chart size.
                canvas.drawCircle(
                    padding + (list[0].toDouble() * scale).toFloat(),
                    padding + (list[1].toDouble() * scale).toFloat(), pointRadius, paint
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 余弦函数的估算
     */
    class CosineEvaluator : FloatEvaluator() {
        override fun evaluate(fraction: Float, startValue: Number?, endValue: Number?): Float {
            if (startValue != null && endValue != null) {
                // The eased fraction is cos(π(f + 1))/2 + 0.5. It is 0 at f = 0, about 0.146 at f
                // = 0.25, 0.5 at f = 0.5 and 1 at f = 1. With the 0→300 range, f = 0.25 gives
                // about 44.
                return (startValue.toFloat() + (cos(PI * (fraction + 1)) / 2 + 0.5) * (endValue.toFloat() - startValue.toFloat())).toFloat()
            }
            // When either bound is null, evaluation falls through to FloatEvaluator's own
            // evaluate.
            return super.evaluate(fraction, startValue, endValue)
        }
    }

}
