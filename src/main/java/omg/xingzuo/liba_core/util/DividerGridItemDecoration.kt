package omg.xingzuo.liba_core.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

/**
 * Puts a divider of dividerSize px, painted in the colour resource colorRes, between the cells of a
 * grid: right of every cell but the last in its row, and below every row but the last. A linear
 * list counts as a grid of one column, so it gets dividers between its rows only.
 */
class DividerGridItemDecoration(context: Context?, private val dividerSize: Int, colorRes: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        style = Paint.Style.FILL
        color = if (context != null && colorRes != 0) ContextCompat.getColor(context, colorRes) else 0
    }

    private fun spanCount(parent: RecyclerView): Int {
        return when (val lm = parent.layoutManager) {
            is GridLayoutManager -> lm.spanCount
            is StaggeredGridLayoutManager -> lm.spanCount
            else -> 1
        }
    }

    private fun isLastColumn(position: Int, spanCount: Int) = (position + 1) % spanCount == 0

    private fun isLastRow(position: Int, spanCount: Int, itemCount: Int): Boolean {
        val rows = (itemCount + spanCount - 1) / spanCount
        return position / spanCount == rows - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val spanCount = spanCount(parent)
        val itemCount = state.itemCount
        val right = if (spanCount > 1 && !isLastColumn(position, spanCount)) dividerSize else 0
        val bottom = if (isLastRow(position, spanCount, itemCount)) 0 else dividerSize
        outRect.set(0, 0, right, bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (paint.color == 0 || dividerSize <= 0) return
        val spanCount = spanCount(parent)
        val itemCount = state.itemCount
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val lp = child.layoutParams as RecyclerView.LayoutParams
            if (!isLastRow(position, spanCount, itemCount)) {
                val top = child.bottom + lp.bottomMargin
                c.drawRect(
                    (child.left - lp.leftMargin).toFloat(), top.toFloat(),
                    (child.right + lp.rightMargin + dividerSize).toFloat(), (top + dividerSize).toFloat(), paint
                )
            }
            if (spanCount > 1 && !isLastColumn(position, spanCount)) {
                val left = child.right + lp.rightMargin
                c.drawRect(
                    left.toFloat(), (child.top - lp.topMargin).toFloat(),
                    (left + dividerSize).toFloat(), (child.bottom + lp.bottomMargin).toFloat(), paint
                )
            }
        }
    }
}
