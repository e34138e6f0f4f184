/*
 * Lists blocked users with an avatar and a name per row. It forwards a tap on a row's cancel
 * control to the handler given by setCancelHandler. removeItem lets the caller drop that row once
 * it has been handled.
 */
package com.velviria.feelsowarm.listen_component.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.annimon.stream.function.Consumer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.bean.block.BlockModel
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.listen_component.R

/**
 * 屏蔽列表的adapter
 */
class RoomBlockListAdapter :
    BaseQuickAdapter<BlockModel.BlockItemModel, BaseViewHolder>(R.layout.room_dialog_block_item) {

    //取消屏蔽处理
    private var cancelHandler: Consumer<BlockModel.BlockItemModel>? = null

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // The listener is attached once when the holder is created, not on each bind.
        val holder = super.onCreateDefViewHolder(parent, viewType)
        holder.getView<View>(R.id.room_management_list_item_cancel)
            .setOnClickListener {
            // layoutPosition is read at tap time, so a recycled holder reports its current item.
            // If no handler is set, the tap is ignored.
            cancelHandler?.accept(getItem(holder.layoutPosition))
        }
        return holder
    }

    override fun convert(helper: BaseViewHolder, item: BlockModel.BlockItemModel) {
        val imageView = helper.getView<View>(R.id.room_management_list_item_avatar) as ImageView
        ImageLoadUtils.loadUserCircle(imageView, item.avatar)
        helper.setText(R.id.room_management_list_item_name, item.userName)
    }

    fun setCancelHandler(cancelHandle: Consumer<BlockModel.BlockItemModel>) {
        cancelHandler = cancelHandle
    }

    fun removeItem(item: BlockModel.BlockItemModel) {
        // The row is found by equality. An absent item gives -1 and nothing is removed, while a
        // match goes through the adapter's remove(position), which updates the list.
        val indexOf: Int = data.indexOf(item)
        if (indexOf >= 0) {
            remove(indexOf)
        }
    }
}
