/*
 * Draws a ring progress indicator with a text label centred inside. A full pale track circle is
 * painted first, then the progress arc over it, starting at twelve o'clock and sweeping clockwise
 * 3.6 degrees per percent. Setters store the new progress, text or text style and repaint only
 * when their redraw flag is true, so callers can make several changes before one invalidate.
 */
package omg.xingzuo.liba_core.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import omg.xingzuo.liba_core.util.DensityUtils

class ProgressCircleAndNumberView : View {

    private  var viewWidth: Int = 0

    private  var viewHeight: Int = 0

    /**
     * Side used when the measure mode is not EXACTLY.
     */
    private  var defaultWidth:Int = DensityUtils.dpToPx(50F)

    private  var defaultHeight:Int = DensityUtils.dpToPx(50F)
    //画笔
    private  var progressPaint = Paint()
    //文字
    private  var textPaint = Paint()

    /**
     * Percentage from 0 to 100; setProgress clamps into this range.
     */
    private var progress:Int = 60
    //文字
    private var text:String = ""

    /**
     * Paints the full background circle under the progress arc.
     */
    private  var trackPaint  = Paint()


    constructor(context: Context):super(context)
    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet)
    constructor(context: Context, attributeSet: AttributeSet,defStyleAttr:Int):super(context,attributeSet,defStyleAttr)

    init {

        progressPaint.color = Color.parseColor("#6997FF")
        progressPaint.isAntiAlias  = true
        progressPaint.style  = Paint.Style.STROKE
        //线宽度
        progressPaint.strokeWidth = DensityUtils.dpToPx(4F).toFloat()
        // Round caps give the progress arc rounded ends.
        progressPaint.strokeCap = Paint.Cap.ROUND
    //有设默认颜色
        trackPaint.color = Color.parseColor("#b3ffffff")
        trackPaint.isAntiAlias  = true
        trackPaint.style  = Paint.Style.STROKE
        trackPaint.strokeWidth =  DensityUtils.dpToPx(4F).toFloat()
        trackPaint.strokeCap = Paint.Cap.ROUND



        textPaint.textSize = DensityUtils.dpToPx(12F).toFloat()
        textPaint.color = Color.parseColor("#D2A771")
        textPaint.isAntiAlias  = true
        textPaint.style  = Paint.Style.FILL
    }

    @SuppressLint("SwitchIntDef")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Unlike a square-forcing layout, width and height stay independent here, so unequal sizes
        // make the ring an oval.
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
        //不要忘了调用setMeasuredDimension 函数！
        setMeasuredDimension(viewWidth,viewHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //计算画圆
        if (canvas != null) {
            // Nothing is drawn only when both the label is empty and progress is zero; either one
            // alone still draws the ring.
            if (text.isEmpty() && progress == 0){
                return
            }
            // The stroke is centred on the oval's edge, so insetting by the full 4dp stroke width
            // beyond the padding keeps the whole stroke inside the view.
            var arcRect = RectF(paddingLeft + progressPaint.strokeWidth,  paddingTop + progressPaint.strokeWidth, viewWidth.toFloat()- paddingRight- progressPaint.strokeWidth, viewHeight.toFloat() - paddingBottom - progressPaint.strokeWidth)
            // Track is drawn first so the progress arc paints over it.
            canvas.drawArc(
                arcRect,
                -90F,
                360F,
                false,
                trackPaint
            )
            // Progress 60 sweeps 216 degrees, ending at eight o'clock.
            canvas.drawArc(
                arcRect,
                -90f,  // 起始角度（正值为顺时针）
                (progress * 3.6).toFloat(),  // 扫过的角度
                false,  // 如果为true，则连上圆心
                progressPaint
            )
            // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            val rect = Rect()
            textPaint.getTextBounds(text, 0, text.length, rect)
            // Centres the measured text width horizontally, with integer division.
            val x: Int = (viewWidth - rect.width()) / 2
            // Adding the text height to the centred top gives a baseline that puts the text bounds
            // in the middle vertically.
            val y: Int = (viewHeight - rect.height()) / 2 + rect.height()
            // 画出文字
            canvas.drawText(text, x.toFloat(), y.toFloat(), textPaint)
        }
    }

    /**
     * Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
     */
    fun setProgress(value: Int,
                    redraw: Boolean = false) {

        if (value < 0){
            progress = 0
        }else if (value > 100){
            progress = 100
        }else{
            progress = value
        }
        if (redraw){
            invalidate()
        }
    }

    /**
     * The redraw flag has no default here; pass false to change the label without repainting now.
     */
    fun setText(text:String,redraw:Boolean){
        this.text = text
        if (redraw){
            invalidate()
        }
    }

    fun setTextSize(size:Float,redraw:Boolean = false){
        // The size goes through DensityUtils.dpToPx before use, so callers pass it in the same
        // unit as the 12dp default.
        textPaint.textSize = DensityUtils.dpToPx(size).toFloat()
        if (redraw){
            invalidate()
        }
    }

    fun setTextColor(color:String?,redraw: Boolean = false){
        // Null or empty input leaves the current colour unchanged and skips any repaint.
        if (color.isNullOrEmpty()){
            return
        }
        // Color.parseColor throws for unparseable strings; the exception is caught, so the old
        // colour stays and no repaint happens.
        try {
            textPaint.color = Color.parseColor(color)
            if (redraw){
                invalidate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
