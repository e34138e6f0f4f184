/*
 * Shows each RoomManagementData row as a circular avatar and a user name, and reports taps on the
 * row's cancel view to a listener. The click handler is attached once when each view holder is
 * created, not on every bind. At tap time it reads the holder's current layoutPosition, so it
 * reports the row the view shows at that moment. Taps do nothing until a listener is given through
 * setOnLiveManagementItemClickListener.
 */
package com.velviria.feelsowarm.listen_component.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ImageUrlUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.RoomManagementData

class RoomManagerAdapter : BaseQuickAdapter<RoomManagementData, BaseViewHolder>(R.layout.dialog_room_manager_item) {

    private var itemClickListener: OnLiveManagementItemClickListener? = null

    interface OnLiveManagementItemClickListener {
        fun clickItem(position: Int, item: RoomManagementData?)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        holder.getView<View>(R.id.room_management_list_item_cancel)
            .setOnClickListener(
                View.OnClickListener {
                    // The listener is looked up on each tap, so one set after the holders exist
                    // still receives clicks.
                    val listener = itemClickListener ?: return@OnClickListener
                    listener.clickItem(holder.layoutPosition, getItem(holder.layoutPosition))

                }
            )
        return holder

    }


    override fun convert(helper: BaseViewHolder, item: RoomManagementData) {
        // The small-image form of the avatar URL is used for this thumbnail.
        ImageLoadUtils.loadUserCircle(helper.getView<ImageView>(R.id.room_management_list_item_avatar), ImageUrlUtils.getSmallImageUrl(item.avatar))
        helper.setText(R.id.room_management_list_item_name, item.userName)
    }

    fun setOnLiveManagementItemClickListener(liveManagementItemClickListener: OnLiveManagementItemClickListener) {
        this.itemClickListener = liveManagementItemClickListener
    }

}
