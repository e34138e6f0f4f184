/*
 * Draws a ring split into three colored arcs that begin at the top and run clockwise. The first
 * two arcs cover progress1 and progress2 percent of the circle, and the third fills whatever is
 * left. onMeasure fixes the size, defaulting to 180dp when not given an exact size. onDraw derives
 * the radius from that size and the stroke width. setArcValues stores new percentages and stroke
 * width, then triggers a redraw.
 */
package omg.xingzuo.liba_core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import kotlin.math.min

import omg.xingzuo.liba_core.util.DensityUtils

class AnnulusView:View{
    private var measuredWidth=0
    private var measuredHeight=0
    private var radius=0f
    private var strokeWidth=0f
    private var progress1=0
    private var progress2=0
    private var progress3=0
    private var defaultWidth=DensityUtils.dpToPx(180f)
    private var defaultHeight=DensityUtils.dpToPx(180f)
    private var arcRect= RectF()
    private var paint=Paint()
    private var firstColor:Int=Color.parseColor("#3553D8")
    private var secondColor:Int=Color.parseColor("#7B2EDB")
    private var thirdColor:Int=Color.parseColor("#FAA539")
    /**
     * strokeWidth is still 0 here, so the paint draws hairline strokes until setArcValues sets a
     * real width.
     */
    constructor(context:Context):super(context){
        paint.isAntiAlias=true
        paint.style= Paint.Style.STROKE
        paint.strokeWidth=strokeWidth
    }
    constructor(context: Context,attributeSet: AttributeSet):super(context,attributeSet){
        paint.isAntiAlias=true
        paint.style= Paint.Style.STROKE
        paint.strokeWidth=strokeWidth
    }
    constructor(context: Context,attributeSet: AttributeSet,defStyleAttr:Int):super(context,attributeSet,defStyleAttr){
        paint.isAntiAlias=true
        paint.style= Paint.Style.STROKE
        paint.strokeWidth=strokeWidth
    }

    /**
     * AT_MOST and UNSPECIFIED both ignore the offered size and use the 180dp default. Only EXACTLY
     * takes the given size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when(MeasureSpec.getMode(widthMeasureSpec)){
            MeasureSpec.AT_MOST->{
                measuredWidth=defaultWidth
            }
            MeasureSpec.UNSPECIFIED->{
                measuredWidth=defaultWidth
            }
            MeasureSpec.EXACTLY->{
                measuredWidth=MeasureSpec.getSize(widthMeasureSpec)
            }
        }
        when(MeasureSpec.getMode(heightMeasureSpec)){
            MeasureSpec.AT_MOST->{
                measuredHeight=defaultHeight
            }
            MeasureSpec.UNSPECIFIED->{
                measuredHeight=defaultHeight
            }
            MeasureSpec.EXACTLY->{
                measuredHeight=MeasureSpec.getSize(heightMeasureSpec)
            }
        }
        setMeasuredDimension(measuredWidth,measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        // min(...)/2 is integer division, and the full stroke width is subtracted. For example,
        // 360x300 px with a 30 px stroke gives 150-30=120, so the rect spans 60..300 by 30..270.
        radius=min(measuredHeight,measuredWidth)/2-strokeWidth
        arcRect.set(measuredWidth / 2-radius, measuredHeight / 2- radius, measuredWidth / 2+radius,
            measuredHeight / 2+radius)
        paint.color=firstColor
        // A start of -90° is the top of the circle, and the sweep is the percentage of 360°. For
        // example, progress1=25 gives 90°.
        canvas?.drawArc(arcRect, -90f, progress1 / 100f * 360f, false, paint)
        paint.color=secondColor
        canvas?.drawArc(arcRect, -90f + progress1 / 100f * 360f, progress2 / 100f * 360f, false, paint)
        paint.color=thirdColor
        // This arc starts where the second one ends and sweeps the remainder. With 25 and 40, it
        // starts at 144° and sweeps 360-90-144=126°.
        canvas?.drawArc(arcRect, -90f + progress1 / 100f * 360f + (progress2 / 100f * 360f), 360 - (progress1 / 100f * 360f) - (progress2 / 100f * 360f), false, paint)

    }
    /**
     * Stroke width defaults to 30dp in pixels. Only invalidate() is called, since the measured
     * size does not depend on these values.
     */
    fun setArcValues(progress1:Int,progress2:Int,progress3:Int,strokeWidth:Float=DensityUtils.dpToPx(30f).toFloat()){
        this.progress1=progress1
        this.progress2=progress2
        this.progress3=progress3
        this.strokeWidth=strokeWidth
        paint.strokeWidth=this.strokeWidth
        invalidate()
    }
}
