/*
 * Draws a square chart: a translucent background disc, one gradient bubble per mode sitting on the
 * disc's edge at that mode's angle, and score wedges on top swept clockwise from twelve o'clock.
 * onMeasure fixes the square side, and each onDraw first recomputes radii and centre through
 * computeLayout, then paints background, bubbles and wedges in that order, so the wedges cover the
 * disc. Bubbles come from dataList, wedges from sortedList, which only setData fills. All three
 * passes share fillPaint, so each pass sets its own colour, style and shader.
 */
package omg.xingzuo.liba_core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import omg.xingzuo.liba_core.util.DensityUtils
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * 包含的启动模式
 * 进行排序
 */
class ModeRatioCircleView :View {

    //控件的宽度和高度
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    //半径
    private  var ringRadius: Float = 0F
    /**
     * Radius of each mode bubble; it is also the margin kept on every side so bubbles centred on
     * the ring edge stay inside the view.
     */
    private  var bubbleRadius: Float = 0F

    /**
     * Centre of the background disc and the pivot point of every wedge; set by computeLayout.
     */
    private var centerX: Float = 0F
    private  var centerY: Float = 0F
    //每一圈扇形的单位间距
    private  var unitSize: Float = 0F
    //每个模式所占的角度
    private  var sectorAngle: Int = 0
    //绘制扇形时 当前已经绘制的角度
    private var currentAngle: Float = 0F


    /**
     * Side used when the measure mode is not EXACTLY.
     */
    private var  defaultWidth:Int = DensityUtils.dpToPx(250F)
    private var  defaultHeight:Int = DensityUtils.dpToPx(250F)
    /**
     * Shared by background, bubbles and wedges, so each draw step resets colour and style before
     * use.
     */
    private var fillPaint = Paint()
    //内边距
    private var padding: Int = DensityUtils.dpToPx(10F)
    private  var textPaint = Paint()
    private var textBounds  = Rect()
    private var arcBounds  = RectF()
    private var matrix   = Matrix()
    /**
     * Drawn in insertion order for the bubbles; setData replaces it with the caller's list itself,
     * not a copy.
     */
    private var dataList  = ArrayList<ModeRatioCircleBean>()
    /**
     * Copy of dataList sorted by score. It stays empty until setData runs, so the sample data from
     * init shows bubbles but no wedges.
     */
    private var sortedList  = ArrayList<ModeRatioCircleBean>()

    private var backgroundColor = Color.parseColor("#cc1586a1")
    private var textSize = DensityUtils.dpToPx(12F).toFloat()
    private var textColor = Color.parseColor("#ffffff")

    /**
     * Palette for the sample data in init, also exposed through getters for callers building their
     * own beans.
     */
    companion object ColorAccessor {
        private val orangeColor = Color.parseColor("#FAA539")
        fun getOrangeColor() = orangeColor
        private val yellowColor = Color.parseColor("#FFE478")
        fun getYellowColor() = yellowColor
        private val violetColor = Color.parseColor("#7B2EDB")
        fun getVioletColor() = violetColor
        private val lightVioletColor = Color.parseColor("#C079DA")
        fun getLightVioletColor() = lightVioletColor
        private val blueColor = Color.parseColor("#3553D8")
        fun getBlueColor() = blueColor
        private val skyBlueColor = Color.parseColor("#2E9CF8")
        fun getSkyBlueColor() = skyBlueColor
    }
    //比较器 comparator
    private object ScoreComparator : Comparator<ModeRatioCircleBean> {
        /**
         * Orders beans by ascending mScore, so after sorting the lowest score gets index 0 and
         * thus the smallest wedge radius in drawScoreArcs.
         */
        override fun compare(o1: ModeRatioCircleBean?, o2: ModeRatioCircleBean?): Int {
            return if (o1!!.mScore < o2!!.mScore) -1 else 1
        }

    }

    constructor(context: Context): super(context)
    constructor(context: Context,  attributeSet: AttributeSet): super(context,attributeSet)
    constructor(context: Context,  attributeSet: AttributeSet,defStyleAttr:Int): super(context,attributeSet,defStyleAttr)



    init {
        //初始化fill paint
        fillPaint.isAntiAlias = true
        fillPaint.color = backgroundColor
        fillPaint.style = Paint.Style.FILL
        fillPaint.strokeWidth = DensityUtils.dpToPx(1F).toFloat()

        //初始化text paint
        textPaint.isAntiAlias = true
        textPaint.isFakeBoldText = false
        textPaint.color = textColor
        textPaint.textSize = textSize

        // Angles are in degrees counter-clockwise from three o'clock: 150 puts this bubble upper
        // left, 270 the next at the bottom, 30 the last upper right.
        dataList.add(ModeRatioCircleBean("变动", 60,orangeColor, yellowColor,150))
        dataList.add(ModeRatioCircleBean("固定", 30,violetColor, lightVioletColor,270))
        dataList.add(ModeRatioCircleBean("启动", 10,blueColor, skyBlueColor,30))


    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Only EXACTLY honours the parent size; wrap_content and unspecified both fall back to the
        // default side.
        when (MeasureSpec.getMode(widthMeasureSpec)) {
            // 精确值和match_parent
            MeasureSpec.EXACTLY -> {
                viewWidth = MeasureSpec.getSize(widthMeasureSpec)
            }
            // wrap_content
            MeasureSpec.AT_MOST -> {
                viewWidth = defaultWidth
            }
            // 未指定MeasureSpec的情况
            MeasureSpec.UNSPECIFIED -> {
                viewWidth = defaultWidth
            }
        }
        when (MeasureSpec.getMode(heightMeasureSpec)) {
            // 精确值和match_parent
            MeasureSpec.EXACTLY -> {
                viewHeight = MeasureSpec.getSize(heightMeasureSpec)

            }
            // wrap_content
            MeasureSpec.AT_MOST -> {
                viewHeight = defaultHeight
            }
            // 未指定MeasureSpec的情况
            MeasureSpec.UNSPECIFIED -> {
                viewHeight = defaultHeight
            }
        }
        // Forces a square using the smaller side, e.g. EXACTLY 300px wide with a 250dp default
        // height gives the smaller of the two for both; computeLayout relies on this because it
        // derives every radius from width alone.
        viewWidth = Math.min(viewWidth,viewHeight)
        viewHeight = viewWidth
        //不要忘了调用setMeasuredDimension 函数！
        setMeasuredDimension(viewWidth,viewHeight)

    }

    private fun  computeLayout(){
        // Splits the usable width into (n + 5) * 2 units; e.g. with 3 items and 320px usable,
        // unitSize is 20, and if 5dp is 10px, bubbleRadius is 30 and ringRadius (320 - 60) / 2 =
        // 130.
        unitSize = (viewWidth - paddingStart - paddingEnd - padding * 2F) / ((dataList.size + 5) * 2)

        bubbleRadius = 2F * unitSize - DensityUtils.dpToPx(5F)

        ringRadius = (viewWidth - paddingStart - paddingEnd - padding * 2 -  bubbleRadius * 2F) / 2F

        //确定坐标原点
        centerX = paddingStart + padding + bubbleRadius + ringRadius
        centerY = paddingTop + padding + bubbleRadius + ringRadius

        //扇形的范围
        sectorAngle = if (dataList.isEmpty()) 0 else 360 / dataList.size
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas != null) {
            // Recomputed on every draw so layout follows both the measured size and the current
            // item count.
            computeLayout()
            drawBackground(canvas)
            drawModeBubbles(canvas)
            drawScoreArcs(canvas)
        }


    }

    private fun drawBackground(canvas: Canvas) {
        //最大的一个圆
        fillPaint.color = backgroundColor

        fillPaint.style = Paint.Style.FILL
        canvas.drawCircle(centerX,centerY,ringRadius,fillPaint)

    }

    private fun drawModeBubbles(canvas: Canvas) {
        for (element in dataList) {
            //真正的x和y坐标
            val mCenterX = centerX + ringRadius * cos(element.mAngle * PI / 180);
            val mCenterY = centerY - ringRadius * sin(element.mAngle * PI / 180);

            fillPaint.color = element.mModeStartColor
            fillPaint.style = Paint.Style.FILL
            // Gradient runs horizontally across the bubble's diameter, start colour on the left
            // and end colour on the right; while set, the shader overrides the plain colour above.
            fillPaint.shader = LinearGradient((mCenterX - bubbleRadius).toFloat(), 0F, (mCenterX + bubbleRadius).toFloat(),0F, element.mModeStartColor,element.mModeEndColor, Shader.TileMode.CLAMP);  // 一个材质,打造出一个线性梯度沿著一条线。
            canvas.drawCircle(mCenterX.toFloat(), mCenterY.toFloat(), bubbleRadius, fillPaint)
            // Cleared so later fills, including the wedges, paint with plain colour again.
            fillPaint.shader = null
            textPaint.textSize = textSize
            textPaint.color = textColor
            textPaint.getTextBounds(element.mTitle, 0, element.mTitle.length, textBounds)

            // Measured bounds centre the title on the bubble: half the text width left, half its
            // height down to the baseline, each shifted by 1dp.
            canvas.drawText(element.mTitle,mCenterX.toFloat() - textBounds.width()/2F - DensityUtils.dpToPx(1F).toFloat() , mCenterY.toFloat() + textBounds.height()/2F - DensityUtils.dpToPx(1F).toFloat() ,textPaint)

        }
    }

    private fun  drawScoreArcs(canvas: Canvas){
        //扇形开始的角度
        currentAngle = -90F

        for (element in  sortedList.withIndex()) {
            //正在绘制的扇形
            fillPaint.color = sortedList[element.index].mModeEndColor
            fillPaint.style = Paint. Style.FILL
            // Left and top reduce to centerX - unitSize * (2 + i) and centerY - unitSize * (2 +
            // i), so wedge i has radius unitSize * (2 + i) and each higher score reaches farther
            // out.
            arcBounds.set(
                paddingStart + padding + bubbleRadius + (ringRadius - unitSize *2F - unitSize*element.index),
                paddingTop + padding + bubbleRadius + (ringRadius - unitSize *2F -  unitSize*element.index),
                centerX + unitSize *2F + unitSize*element.index,
                centerY + unitSize *2F + unitSize*element.index);
            // Score is a percentage of the full circle; e.g. 30 sweeps 108 degrees, filled in the
            // end colour with its sides drawn to the centre.
            canvas.drawArc(arcBounds,currentAngle,(sortedList[element.index].mScore.toFloat() / 100F) * 360F, true, fillPaint )
            fillPaint.style = Paint.Style.STROKE
            fillPaint.color = sortedList[element.index].mModeStartColor
            // Same arc again as a 1dp outline along the curved edge only, in the start colour.
            canvas.drawArc(arcBounds,currentAngle,(sortedList[element.index].mScore.toFloat() / 100F) * 360F, false, fillPaint )
            // Next wedge starts where this one ends; scores 10, 30, 60 sweep 36, 108 and 216
            // degrees and close the circle back at twelve o'clock.
            currentAngle += (sortedList[element.index].mScore.toFloat() / 100F) * 360F

        }
    }

    /**
     * Bubbles use the new list directly; the sorted copy feeds the wedges, and invalidate triggers
     * onDraw, which recomputes layout for the new item count.
     */
    fun setData(mList: ArrayList<ModeRatioCircleBean>) {
        dataList = mList
        sortedList.clear()
        sortedList.addAll(dataList)
        //进行排序
        sortedList.sortWith(ScoreComparator)

        invalidate()

    }

}
