// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.standin.NimMessage;

import java.io.File;

/** Builds chat-room messages from the logged-in account. */
public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        NimMessage message = NimMessage.create(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        NimMessage message = NimMessage.create(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.custom);
        message.setAttachment(attachment);
        return message;
    }

    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        NimMessage message = NimMessage.create(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.image);
        message.setAttachment(NimMessage.imageOf(file));
        return message;
    }

    public static ChatRoomMessage createTipMessage(String roomId) {
        return NimMessage.create(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.tip);
    }
}
