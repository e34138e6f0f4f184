/*
 * Scrolls a list back to its top and then triggers an automatic pull-to-refresh, but only when the
 * list holds more items than a threshold.
 */
package com.velviria.feelsowarm.base.core.helper

import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

object ListRefreshHelper {

    /** The object itself, as callers reach it (X.instance). */
    @JvmField
    val instance: ListRefreshHelper = this

    private fun scrollToTopIfExceeds(view: RecyclerView?, threshold: Int): Boolean {
        if (view != null) {
            val adapter = view.adapter
            // A missing adapter counts as 0 items, and the count must strictly exceed the
            // threshold; 10 items with a threshold of 10 does nothing.
            if ((adapter?.itemCount ?: 0) > threshold) {
                view.smoothScrollToPosition(0)
                return true
            }
        }
        return false
    }

    fun autoRefreshIfExceeds(layout: SmartRefreshLayout?, view: RecyclerView?, threshold: Int) {
        // Refresh fires only after a scroll has started; a null layout still lets the scroll
        // happen.
        if (scrollToTopIfExceeds(view, threshold) && layout != null) {
            layout.autoRefresh()
        }
    }
}
