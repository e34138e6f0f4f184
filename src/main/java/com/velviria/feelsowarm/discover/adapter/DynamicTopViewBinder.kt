/*
 * Refreshes the dynamic square's top row. When the bound entity is a DynamicMultiItemEntity whose
 * isRefresh is true, the holder's DynamicSquareTopView is refreshed and the entity's hasRefresh is
 * then called.
 */
package com.velviria.feelsowarm.discover.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velviria.feelsowarm.discover.model.DynamicMultiItemEntity
import com.velviria.feelsowarm.discover.ui.DynamicSquareTopView

/**
 * 动态广场顶部视图的刷新入口。
 */
object DynamicTopViewBinder {

    /** 需要刷新时刷新顶部视图 */
    @JvmStatic
    fun refreshTopView(helper: BaseViewHolder, item: MultiItemEntity) {
        applyTopViewRefresh(helper, item)
    }

    private fun applyTopViewRefresh(helper: BaseViewHolder, item: MultiItemEntity) {
        // Other entity types, or isRefresh false, leave the view alone; the itemView cast throws
        // if the row is not a DynamicSquareTopView.
        if (item is DynamicMultiItemEntity && item.isRefresh) {
            val view = helper.itemView as DynamicSquareTopView
            view.refresh()
            item.hasRefresh()
        }
    }
}
