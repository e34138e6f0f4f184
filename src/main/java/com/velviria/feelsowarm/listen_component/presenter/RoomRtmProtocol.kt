package com.velviria.feelsowarm.listen_component.presenter

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

interface RoomRtmProtocol {
    /**
     * apply defaults to null for peer and channel messages, but sendAllChannelMsg needs it passed
     * explicitly.
     */
    interface Presenter {

        /**
         * 点对点发送消息
         * @param type 消息类型
         * @param toAccount 通知指定用户 eg: user_5
         * */
        fun sendMessageToPeer(toAccount: String, type: Int, apply: BaseCallBack<BaseMessageModel>? = null)

        /**
         * 发送RTM频道消息
         * @param type 消息类型
         * */
        fun sendChannelMsg(type: Int, apply: BaseCallBack<BaseMessageModel>? = null)

        /**
         *  发送所有信令
         */
        fun sendAllChannelMsg(type: Int, apply: BaseCallBack<BaseMessageModel>?)

    }
}
