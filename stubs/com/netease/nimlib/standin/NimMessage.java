// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the one message class behind
// IMMessage and ChatRoomMessage, as the in-process bus NimBus keeps and delivers it.
package com.netease.nimlib.standin;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.CustomChatRoomMessageConfig;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/** A one-to-one or chat-room message; each owner (sender, receiver, room history) holds its own copy. */
public final class NimMessage implements ChatRoomMessage {
    String uuid;
    String sessionId;
    SessionTypeEnum sessionType;
    MsgTypeEnum msgType;
    String fromAccount;
    String fromNick;
    MsgStatusEnum status = MsgStatusEnum.sending;
    MsgDirectionEnum direct = MsgDirectionEnum.Out;
    String content;
    long time;
    MsgAttachment attachment;
    Map<String, Object> remoteExtension;
    ChatRoomMessageExtension chatRoomExtension;
    CustomChatRoomMessageConfig chatRoomConfig;

    private NimMessage() {
    }

    /** A new outgoing message of the logged-in account, stamped with the current time. */
    public static NimMessage create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        NimMessage message = new NimMessage();
        message.uuid = UUID.randomUUID().toString().replace("-", "");
        message.sessionId = sessionId;
        message.sessionType = sessionType;
        message.msgType = msgType;
        message.fromAccount = NimBus.account();
        message.time = System.currentTimeMillis();
        return message;
    }

    /** The attachment of an image file; its size is read from the file's header. */
    public static ImageAttachment imageOf(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return new ImageAttachment(file.getPath(), Uri.fromFile(file).toString(), Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
    }

    /** The copy another owner gets: the extension goes through JSON, as it would over the wire. */
    NimMessage copy() {
        NimMessage copy = new NimMessage();
        copy.uuid = uuid;
        copy.sessionId = sessionId;
        copy.sessionType = sessionType;
        copy.msgType = msgType;
        copy.fromAccount = fromAccount;
        copy.fromNick = fromNick;
        copy.status = status;
        copy.direct = direct;
        copy.content = content;
        copy.time = time;
        copy.attachment = attachment;
        copy.remoteExtension = NimBus.jsonCopy(remoteExtension);
        copy.chatRoomExtension = chatRoomExtension == null ? null : new ChatRoomMessageExtension(
                chatRoomExtension.getSenderNick(), chatRoomExtension.getSenderAvatar(),
                NimBus.jsonCopy(chatRoomExtension.getSenderExtension()));
        copy.chatRoomConfig = chatRoomConfig;
        return copy;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public void setFromAccount(String account) {
        this.fromAccount = account;
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> extension) {
        this.remoteExtension = extension;
    }

    @Override
    public ChatRoomMessageExtension getChatRoomMessageExtension() {
        return chatRoomExtension;
    }

    @Override
    public void setChatRoomConfig(CustomChatRoomMessageConfig config) {
        this.chatRoomConfig = config;
    }
}
