/*
 * Draws a chart split into three equal rows, with one column per SuperWeatherData item. The day
 * and time labels go at the top, a weather bitmap sits in the first row, and a score label sits
 * just above the third row. The third row holds a polyline of scores with ringed points. setData
 * replaces the list and requests a redraw. onDraw then recomputes row height and column width from
 * the sizes stored by onMeasure, and draws texts, then line and points, then icons. Every drawing
 * step uses the same column geometry, so elements of one item line up vertically, and one shared
 * Paint and TextPaint are reconfigured before each element.
 */
package omg.xingzuo.liba_core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import omg.xingzuo.liba_core.util.DensityUtils

class SuperWeatherView : View {

    /**
     * Each constructor only turns on anti-aliasing; the property initializers below have already
     * run when its body executes, so paint and textPaint exist by then.
     */
    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true
        textPaint.isAntiAlias = true
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        paint.isAntiAlias = true
        textPaint.isAntiAlias = true
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        paint.isAntiAlias = true
        textPaint.isAntiAlias = true
    }

    companion object {
        /**
         * Decodes a drawable resource with BitmapFactory; drawWeatherIcons draws bitmaps at their
         * own pixel size, so the decoded size is the size on screen.
         */
        fun decodeBitmap(context: Context?, resid: Int): Bitmap? {
            return BitmapFactory.decodeResource(context?.resources, resid)
        }
    }

    private var measuredWidth = 0
    private var measuredHeight = 0
    /**
     * Fallback size in pixels, used whenever the parent does not give an exact size.
     */
    private var defaultWidth = DensityUtils.dpToPx(340f)
    private var defaultHeight = DensityUtils.dpToPx(260f)
    private var padding = DensityUtils.dpToPx(5f)
    private var dayTextColor = Color.parseColor("#ffffff")
    private var timeTextColor = Color.parseColor("#666666")
    private var scoreTextColor = Color.parseColor("#666666")
    private var pointFillColor = Color.parseColor("#DE5D7D")
    private var innerPointColor = Color.parseColor("#ffffff")
    private var lineColor = Color.parseColor("#69C3EC")
    private var dayTextSize = DensityUtils.dpToPx(13f).toFloat()
    private var timeTextSize = DensityUtils.dpToPx(11f).toFloat()
    private var scoreTextSize = DensityUtils.dpToPx(13f).toFloat()
    private var outerRadius = DensityUtils.dpToPx(4f).toFloat()
    private var innerRadius = DensityUtils.dpToPx(2f).toFloat()
    private var lineStrokeWidth = DensityUtils.dpToPx(2f).toFloat()
    /**
     * Reused bounds for measuring labels; drawTexts overwrites them for every item, so no Rect is
     * allocated while drawing.
     */
    private var dayTextBounds = Rect()
    private var timeTextBounds = Rect()
    private var scoreTextBounds = Rect()

    private var rowHeight = 0f
    private var columnWidth = 0f

    private var linePath = Path()
    private var textPaint = TextPaint()
    private var paint = Paint()

    private var dataList: ArrayList<SuperWeatherData> = ArrayList()

    /**
     * AT_MOST and UNSPECIFIED both take the 340 x 260 dp default even if the parent's limit is
     * smaller; only EXACTLY uses the given size.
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

    private fun updateSpacing() {
        // Splits the inner height into three rows: labels and icons, the score label, and the
        // score band. Example: height 780 px, padding 15 px and no view padding give (780 - 30) /
        // 3 = 250 px per row.
        rowHeight =
            (measuredHeight - paddingTop - paddingBottom - 2 * padding).toFloat() / 3
        // Example: width 1020 px with 7 items gives (1020 - 30) / 7 ≈ 141.4 px per column. With an
        // empty list this float division yields Infinity, but every drawing loop is then empty, so
        // nothing uses it.
        columnWidth =
            (measuredWidth - paddingStart - paddingEnd - 2 * padding).toFloat() / dataList.size
    }

    private fun drawTexts(canvas: Canvas) {
        // Each label is centred in its column by offsetting the column's left edge by half of the
        // width the text leaves free.
        dataList.forEachIndexed { index, data ->

            textPaint.isFakeBoldText = true
            // Bold is set again for every item because the time and score labels below clear it on
            // the shared paint.
            textPaint.color = dayTextColor
            textPaint.textSize = dayTextSize
            textPaint.getTextBounds(data.mDayText, 0, data.mDayText.length, dayTextBounds)

            canvas.drawText(
                data.mDayText,
                paddingStart + padding + index * columnWidth + (columnWidth - dayTextBounds.width()) / 2,
                paddingTop + padding + dayTextBounds.height().toFloat(),
                textPaint
            )

            textPaint.isFakeBoldText = false
            textPaint.color = timeTextColor
            textPaint.textSize = timeTextSize
            textPaint.getTextBounds(data.mTimeText, 0, data.mTimeText.length, timeTextBounds)

            // The time label sits one padding below the day label, so its baseline adds both
            // measured heights.
            canvas.drawText(
                data.mTimeText,
                paddingStart + padding + index * columnWidth + (columnWidth - timeTextBounds.width()) / 2,
                paddingTop + padding + timeTextBounds.height().toFloat() + dayTextBounds.height() + padding,
                textPaint
            )


            textPaint.isFakeBoldText = false
            textPaint.color = scoreTextColor
            textPaint.textSize = scoreTextSize
            textPaint.getTextBounds(data.mScoreText, 0, data.mScoreText.length, scoreTextBounds)

            // The score label's baseline is its own height plus two paddings above the start of
            // the third row, keeping it clear of the score band.
            canvas.drawText(
                data.mScoreText,
                paddingStart + padding + index * columnWidth + (columnWidth - scoreTextBounds.width()) / 2,
                paddingTop + padding + 2 * rowHeight - scoreTextBounds.height() - 2 * padding,
                textPaint
            )
        }
    }

    private fun drawLineAndPoints(canvas: Canvas) {
        // linePath is reused across draws, so it must be emptied before new vertices are added.
        linePath.reset()

        dataList.forEachIndexed { index, data ->

            paint.color = lineColor
            paint.strokeWidth = lineStrokeWidth
            paint.style = Paint.Style.STROKE
            if (index == 0) {
                // A score of 100 maps to the top of the third row and 0 to its bottom. Example:
                // rowHeight 250 and a top inset of 15 turn a score of 80 into 15 + 500 + 0.2 * 250
                // = 565. Scores outside 0..100 land outside the band.
                linePath.moveTo(
                    paddingStart + padding + index * columnWidth + columnWidth / 2,
                    paddingTop + padding + 2 * rowHeight + (100f - data.mScore) / 100f * rowHeight
                )
            } else {
                linePath.lineTo(
                    paddingStart + padding + index * columnWidth + columnWidth / 2,
                    paddingTop + padding + 2 * rowHeight + (100f - data.mScore) / 100f * rowHeight
                )
            }
            // The path is drawn once, after the last vertex is added; with a single item it holds
            // only a moveTo, so no line shows.
            if (index == dataList.size - 1) {
                canvas.drawPath(linePath, paint)
            }
        }

        // Points are drawn in a second pass so every circle covers the finished line.
        dataList.forEachIndexed { index, data ->

            paint.color = pointFillColor
            paint.strokeWidth = 1f
            paint.style = Paint.Style.FILL
            canvas.drawCircle(
                paddingStart + padding + index * columnWidth + columnWidth / 2,
                paddingTop + padding + 2 * rowHeight + (100f - data.mScore) / 100f * rowHeight,
                outerRadius,
                paint
            )

            // The smaller inner circle over the filled outer one leaves a ring of pointFillColor.
            paint.color = innerPointColor
            paint.strokeWidth = 1f
            paint.style = Paint.Style.FILL
            canvas.drawCircle(
                paddingStart + padding + index * columnWidth + columnWidth / 2,
                paddingTop + padding + 2 * rowHeight + (100f - data.mScore) / 100f * rowHeight,
                innerRadius,
                paint
            )
        }
    }

    private fun drawWeatherIcons(canvas: Canvas) {
        // Items without a bitmap are skipped. Each icon is centred in its column, with its top
        // two-thirds of the way down the first row.
        dataList.forEachIndexed { index, data ->

            data.mWeatherBitmap?.let { bitmap ->

                canvas.drawBitmap(
                    bitmap,
                    paddingStart + padding + index * columnWidth + (columnWidth - bitmap.width) / 2,
                    paddingTop + padding + rowHeight - rowHeight / 3,
                    null
                )
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.let {
            // Spacing is recomputed on each draw, so it follows the latest measured size and list
            // length; later drawing steps paint over earlier ones.
            updateSpacing()
            drawTexts(it)
            drawLineAndPoints(it)
            drawWeatherIcons(it)
        }
    }

    /**
     * Copies the items into the view's own list, replacing earlier ones, then schedules a redraw;
     * later changes to the passed list are not seen, but the item objects are shared.
     */
    fun setData(mSuperWeatherData: List<SuperWeatherData>) {
        dataList?.let {
            it.clear()
            it.addAll(mSuperWeatherData)
            invalidate()
        }
    }
}
