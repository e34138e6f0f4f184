/*
 * Lists users as avatar and name rows and tags each row for click logging under one fixed view
 * name. Callers can replace the whole list, or read an item back as whatever type they ask for.
 */
package com.velviria.feelsowarm.discover.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.bean.FocusLiveModel
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.LogPickHelper
import com.velviria.feelsowarm.dynamic.R

class DynamicTopViewAdapter : BaseQuickAdapter<FocusLiveModel, BaseViewHolder>(R.layout.discover_dynamic_top_item) {
    override fun convert(helper: BaseViewHolder, item: FocusLiveModel) {
        LogPickHelper.setViewName(helper.itemView, "倾听-LIVE")
        ImageLoadUtils.load(helper.getView<ImageView>(R.id.mDynamicTopListUserIv), item.avatar)
        helper.setText(R.id.mDynamicTopListUserNameTv, item.userName)
    }

    /**
     * The item at position, as the type the caller reads it as.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getItemAt(position: Int): T {
        // The cast is unchecked because T is erased, so a wrong T fails only where the caller uses
        // the result, not here.
        return getItem(position) as T
    }

    /**
     * Shows list in place of the current items.
     */
    fun updateList(list: MutableList<FocusLiveModel>) {
        setNewData(list)
    }
}
