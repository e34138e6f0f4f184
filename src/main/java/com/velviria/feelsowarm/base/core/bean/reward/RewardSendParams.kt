/*
 * Parameters for sending a gift: the sender's name, avatar and id, the chat room, room and
 * receiver ids, the jump types, the recharge mode, and a slot for a callback on a successful send.
 */
package com.velviria.feelsowarm.base.core.bean.reward

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.velviria.feelsowarm.base.callback.BaseCallBack

/**
 * 打赏bean
 */
open class RewardSendParams {
    /**
     * 上传用，打赏用户名
     */
    var userName: String? = null

    /**
     * 上传用，打赏用户头像
     */
    var avatar: String? = null

    /**
     * 上传用，打赏用户ID（待确认）
     */
    var userId: String? = null

    /**
     * 聊天室id
     */
    var chatroomId: String? = null
        /**
         * Writable only through setChatRoomId, which accepts a non-null id.
         */
        private set

    /**
     * 房间id（路由（帮上山打怪））
     */
    var roomId: String? = null

    /**
     * 打赏给谁，发公屏以后@谁？
     */
    @SerializedName(value = "id", alternate = ["obj_id"])
    var id = 0

    /**
     * 跳转的类型
     */
    var type: String? = null

    /**
     * 跳转的类型
     */
    var objType: String? = null

    /**
     * 充值流程:  1:充值完成。 2：充值完成自动赠送礼物
     */
    var recharge_type = 0

    /**
     * 赠送礼物成功后回调
     */
    var sendGiftSuccessCallback: BaseCallBack<RewardGiftListModel.GiftBean>? = null


    /**
     * 是否为直播类型
     */
    fun isTypeLive(): Boolean {
        // TextUtils.equals handles null, so a null type gives false instead of throwing.
        return TextUtils.equals(type, "live")
    }


    fun setChatRoomId(chatRoomId: String) {
        this.chatroomId = chatRoomId
    }
}
