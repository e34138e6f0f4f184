/*
 * Draws one vertical bar whose height is a percentage of the free height, with a percentage label
 * just above its top. setProgress stores the value and clears the label, and onDraw then rebuilds
 * it as "N%". setHistogramColor changes only the bar color. Both request a redraw.
 */
package omg.xingzuo.liba_core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.util.DensityUtils
import omg.xingzuo.liba_core.util.ResourceUtil

/**
 * @功能:占比图
 */
class HistogramView : View {
    /**
     * 构建对象
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr)

    /**
     * 测量宽度
     */
    private var measuredWidth: Int = 0

    /**
     * 测量高度
     */
    private var measuredHeight: Int = 0

    /**
     * 进度
     */
    private var progress: Int = 0

    /**
     * 占比默认宽度
     */
    private var defaultWidth = DensityUtils.dpToPx(25f)

    /**
     * 占比默认高度
     */
    private var defaultHeight = DensityUtils.dpToPx(100f)

    /**
     * 累加画笔
     */
    private var barPaint: Paint = Paint()

    /**
     * 文本区域矩形
     */
    private var textBounds: Rect = Rect()

    /**
     * 文本画笔
     */
    private var textPaint: Paint = Paint()

    /**
     * 进度颜色
     */
    private var barColor: Int = ResourceUtil.getColor(R.color.constellation_color_d2a771)

    /**
     * 标签颜色
     */
    private var textColor: Int = ResourceUtil.getColor(R.color.base_important_text)

    /**
     * 标签
     */
    private var label: String = ""

    init {
        barPaint.style = Paint.Style.FILL
        barPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.isAntiAlias = true
        // 文字大小
        textPaint.textSize = DensityUtils.dpToPx(11f).toFloat()
        textPaint.color = textColor
    }

    /**
     * 测量占比大小
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST and UNSPECIFIED both give the 25dp × 100dp defaults, and only EXACTLY takes the
        // size from the spec. super.onMeasure is not called, so setMeasuredDimension below is the
        // only measured result.
        when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.AT_MOST -> measuredWidth = defaultWidth
            MeasureSpec.UNSPECIFIED -> measuredWidth = defaultWidth
            MeasureSpec.EXACTLY -> measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
            else -> {}
        }

        // 高度
        when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.AT_MOST -> measuredHeight = defaultHeight
            MeasureSpec.UNSPECIFIED -> measuredHeight = defaultHeight
            MeasureSpec.EXACTLY -> measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
            else -> {}
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * 绘制占比
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The label is built only while empty and only for a positive progress. At 0 it stays
        // empty, so no text is drawn and the text height is 0.
        if (label.isEmpty()) {
            if (progress > 0) {
                label = "$progress%"
            }
        }
        // 累加宽度
        barPaint.strokeWidth = (measuredWidth - paddingStart - paddingEnd).toFloat()
        barPaint.color = barColor
        textPaint.color = textColor
        textPaint.getTextBounds(label, 0, label.length, textBounds)
        // The track height is measuredHeight minus paddingStart, paddingBottom, the label height
        // and 5dp. For example, height 300, zero padding, a 30px label and 5dp = 15px give 255px,
        // and progress 40 draws the bar from 300 up to 198.
        canvas?.drawLine(
            ((measuredWidth - paddingStart - paddingEnd) / 2 + paddingStart).toFloat(),
            (measuredHeight - paddingBottom).toFloat(),
            ((measuredWidth - paddingStart - paddingEnd) / 2 + paddingStart).toFloat(),
            (measuredHeight - paddingBottom) -
                    (measuredHeight - paddingStart - paddingBottom
                            - textBounds.height() - DensityUtils.dpToPx(5f))
                    * progress / 100f, barPaint
        )
        // The label is centred in the content width, with its baseline 5dp above the bar top. In
        // the example above, that is 183.
        canvas?.drawText(
            label,
            (paddingStart + (measuredWidth - paddingStart - paddingEnd
                    - textBounds.width()) / 2).toFloat(),
            (measuredHeight - paddingBottom - DensityUtils.dpToPx(5f))
                    - (measuredHeight - paddingStart - paddingBottom - textBounds.height() -
                    DensityUtils.dpToPx(5f)) * progress / 100f,
            textPaint
        )
    }

    /**
     * 构建进度条
     * @param pro int 进度
     */
    fun setProgress(pro: Int) {
        this.progress = pro
        // 标签随新进度重新生成
        label = ""
        invalidate()
    }

    /**
     * 构建占比条颜色
     * @param color int 颜色
     */
    fun setHistogramColor(color: Int) {
        // Only the bar changes color; the label keeps textColor.
        this.barColor = color
        invalidate()
    }
}
