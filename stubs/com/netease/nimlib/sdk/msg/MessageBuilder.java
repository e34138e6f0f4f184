// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.NimMessage;

import java.io.File;

/** Builds one-to-one messages from the logged-in account. */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        NimMessage message = NimMessage.create(sessionId, sessionType, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        NimMessage message = NimMessage.create(sessionId, sessionType, MsgTypeEnum.image);
        message.setAttachment(NimMessage.imageOf(file));
        return message;
    }

    /** A message that is never sent, only used as the anchor (session and time) of a history query. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        NimMessage message = NimMessage.create(sessionId, sessionType, MsgTypeEnum.text);
        message.setTime(time);
        return message;
    }
}
