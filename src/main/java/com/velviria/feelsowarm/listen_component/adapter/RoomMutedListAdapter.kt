/*
 * Lists ChatRoomMember rows with avatar, nickname and a cancel label whose text follows the
 * member's isMuted flag. convert hands each row to bindCancelAction, which wires the label to the
 * cancelHandle consumer with that row's member. setCancelHandle must be called before rows are
 * bound, because rows bound while it is null get no click listener. After a member's mute state
 * changes, refreshMember rebinds that member's row.
 */
package com.velviria.feelsowarm.listen_component.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.annimon.stream.function.Consumer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.listen_component.R
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember

class RoomMutedListAdapter : BaseQuickAdapter<ChatRoomMember, BaseViewHolder>(R.layout.dialog_muted_list_item) {

    private var cancelHandle: Consumer<ChatRoomMember>? = null

    override fun convert(helper: BaseViewHolder, item: ChatRoomMember) {
        ImageLoadUtils.loadUserCircle(helper.getView<ImageView>(R.id.friends_banned_list_item_avatar), item.avatar)
        helper.setText(R.id.friends_banned_list_item_name, item.nick)
        val cancelText = helper.getView<TextView>(R.id.friends_banned_list_item_cancel)
        bindCancelAction(cancelText, item)
    }

    private fun bindCancelAction(cancelText: TextView, item: ChatRoomMember) {
        cancelText.text = if (item.isMuted) "取消禁言" else "已取消禁言"
        if (cancelHandle != null) {
            cancelText.setOnClickListener(View.OnClickListener { v -> cancelHandle!!.accept(item) })
        }
    }

    fun setCancelHandle(cancelHandle: Consumer<ChatRoomMember>) {
        this.cancelHandle = cancelHandle
    }

    fun refreshMember(item: ChatRoomMember) {
        // indexOf compares with equals on ChatRoomMember; a member not in the list gives -1 and
        // nothing is redrawn.
        val index = data.indexOf(item)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }
}
