package com.velviria.feelsowarm.listen_component.interf;

import com.velviria.feelsowarm.listen_component.bean.MessageModel;

/**
 * Callbacks from the live channel: incoming messages, join success or failure, and shout effects.
 */
public interface ILiveHandlerCallback {

    /**
     * 消息接受回调
     */
    void onMessageReceive(MessageModel message);

    /**
     * 加入频道成功回调
     *
     * @param channel 频道名称
     * @param uid     用户ID
     * @param elapsed 加入耗时
     */
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    /**
     * 加入频道失败
     *
     * @param error 错误描述信息
     */
    void onJoinChannelError(String error);

    /**
     * 喊话特效
     */
    void onSpeakEffect(String uid);
}
