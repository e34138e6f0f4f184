/*
 * Presents an accompany-chat order as a RecentContact, so it can sit in lists built from the
 * messaging SDK's recent contacts, and it is filled in through chainable setters. Only the sender
 * account, unread count, time and content are kept in fields. Avatar and name go into a map that
 * getExtension returns. Every other interface getter returns null or 0, and the interface setters
 * do nothing, so callers get null for the contact id, session type, message type and attachment.
 */
package com.velviria.feelsowarm.message.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;
import java.util.Map;

/** 陪聊订单 model */
public class AccompanyOrderRecent implements RecentContact {

    private String fromAccount;
    private int unreadCount;
    private long time;
    private String content;

    /** 备注：头像、username存在 map中  map.get("avatar")  map.get("name") */
    Map<String,Object> map = new HashMap();

    /**
     * Unlike the other setters this returns void, so it cannot sit inside a setter chain.
     */
    public void setFromAccount(String accid) {
        this.fromAccount = accid;
    }

    public AccompanyOrderRecent setAvatar(Object avatar) {
        map.put("avatar",avatar);
        return this;
    }


    public AccompanyOrderRecent setUnreadCount(int num){
        this.unreadCount = num;
        return this;
    }

    public AccompanyOrderRecent setTime(long time) {
        this.time = time;
        return this;
    }

    public AccompanyOrderRecent setName(String name) {
        map.put("name",name);
        return this;
    }

    public AccompanyOrderRecent setContent(String text) {
        this.content = text;
        return this;
    }

    @Override
    public String getContactId() {
        // The sender account is reachable only through getFromAccount; the contact id stays null.
        return null;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return null;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        return null;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return null;
    }

    /**
     * Ignores the status, so getMsgStatus still returns null afterwards.
     */
    @Override
    public void setMsgStatus(MsgStatusEnum status) {

    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return null;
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
    public long getTag() {
        return 0;
    }

    /**
     * The tag is not stored; getTag always returns 0.
     */
    @Override
    public void setTag(long tag) {

    }

    @Override
    public Map<String, Object> getExtension() {
        return map;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {

    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }
}
