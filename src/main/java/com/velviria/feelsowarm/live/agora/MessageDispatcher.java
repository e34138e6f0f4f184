/*
 * Turns raw JSON channel messages into MessageModel objects and posts them on the event bus. Each
 * message is parsed first, then routed by its type: some types are dropped, reward notices are
 * unwrapped from the nested msg field, and the rest are posted unchanged. Empty messages on the
 * main channel path are reported as caught exceptions and tracked by channel name. postEvent wraps
 * a code, text and payload in an EventMessage for the same bus.
 */
package com.velviria.feelsowarm.live.agora;

import android.text.TextUtils;

import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.listen_component.bean.MessageModel;
import com.velviria.feelsowarm.listen_component.bean.RewardNotify;
import com.velviria.feelsowarm.service.main.MainService;

/**
 * <p>描述：消息的分发类 </p>
 */
public class MessageDispatcher {



    /**
     * 解析消息体，为空时返回null
     */
    private static MessageModel parseMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        return GsonHolder.fromJson(message, MessageModel.class);
    }

    /**
     * Passes an empty username, which dispatchMessage does not read.
     */
    public static void dispatchChannelMessage(String channelId, String message) {
        dispatchMessage("", channelId, message);
    }

    public static void dispatchMessage(String username, String channelName, String message) {
        MessageModel messageModel = parseMessage(message);
        // An empty message yields no model, so it is logged against the channel name and nothing
        // is posted.
        if (messageModel == null) {
            ServiceRouter.getService(MainService.class).postCatchedException("收到频道信息", new Throwable("收到空消息啦" + channelName));
            PageLoadTracker.onEvent(channelName);
            return;
        }
        switch (messageModel.getType()) {
            // 类型1和32的消息不分发
            case 1:
            case 32:
                break;

            // The msg field of a type-10 message holds a second JSON object that is parsed as
            // RewardNotify. It is posted only when isNewVersion is 0; any other value drops it
            // silently.
            case 10:
                String msgBody = messageModel.getMsg();
                if (TextUtils.isEmpty(msgBody)) {
                    break;
                }
                RewardNotify rewardNotify = GsonHolder.fromJson(msgBody, RewardNotify.class);
                if (rewardNotify != null && rewardNotify.getIsNewVersion() == 0) {
                    EventBusUtils.post(rewardNotify);
                }
                break;

            // Every type not listed above, including unknown ones, reaches subscribers as the
            // MessageModel itself.
            default:
                EventBusUtils.post(messageModel);
                break;
        }
    }

    /**
     * Unlike dispatchMessage, an empty message here is dropped without reporting. No types are
     * filtered out.
     */
    public static void dispatchSpecialMessage(String channelName, String message) {
        MessageModel messageModel = parseMessage(message);
        if (messageModel == null) {
            return;
        }
        // Type 3 is renumbered to 1114 before posting, so subscribers receive it as 1114 rather
        // than 3. All other types are posted as they are.
        if (messageModel.getType()==3) {
            messageModel.setType(1114);
            EventBusUtils.post(messageModel);
        } else {
            EventBusUtils.post(messageModel);
        }
    }


    /**
     * 发送EventMessage,用于消息封装
     */
    public static void postEvent(int code, String msg, Object obj) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setCode(code);
        eventMessage.setMessage(msg);
        eventMessage.setData(obj);
        EventBusUtils.post(eventMessage);
    }
}
