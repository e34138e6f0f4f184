/*
 * Typed list item with a refresh flag that starts true by default and can only be cleared through
 * hasRefresh, since its setter is private.
 */
package com.velviria.feelsowarm.discover.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class DynamicMultiItemEntity(private var mItemType: Int, isRefresh: Boolean) : MultiItemEntity {
    var isRefresh = isRefresh
        private set

    /**
     * Defaults isRefresh to true.
     */
    constructor(mItemType: Int) : this(mItemType, true)

    /*
     * 标记为已刷新
     * */
    fun hasRefresh(): DynamicMultiItemEntity {
        isRefresh = false
        return this
    }

    override fun getItemType(): Int {
        return mItemType
    }

}
