package com.velviria.feelsowarm.message.innerletter.chatroom;

import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

/**
 * One row of the chat room. msgType is also the row's view type: 0/1 their text/image, 2/3 my
 * text/image, 4 the album card, 5 a remind tip, 6/7 their/my companion order, 8/9 their/my
 * constellation invite.
 */
public class ChatMessageModel {
    private boolean mine;
    /**
     * The user id of the sender, opened when the avatar is tapped.
     */
    private String fromWho;
    private String avatar;
    private long time;
    private int msgType;
    private CharSequence message;
    private ImageAttachment imageAttachment;
    private DynamicPhotosModel picModel;
    private String accompanyOrderId;

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getFromWho() {
        return fromWho;
    }

    public void setFromWho(String fromWho) {
        this.fromWho = fromWho;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public ImageAttachment getImageAttachment() {
        return imageAttachment;
    }

    public void setImageAttachment(ImageAttachment imageAttachment) {
        this.imageAttachment = imageAttachment;
    }

    public DynamicPhotosModel getPicModel() {
        return picModel;
    }

    public void setPicModel(DynamicPhotosModel picModel) {
        this.picModel = picModel;
    }

    public String getAccompanyOrderId() {
        return accompanyOrderId;
    }

    public void setAccompanyOrderId(String accompanyOrderId) {
        this.accompanyOrderId = accompanyOrderId;
    }
}
