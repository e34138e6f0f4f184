/*
 * A serializable message carrying a type code, a sender account, a sender role and a text payload.
 * The MSG_TYPE_ constants are the type codes, numbered 1 through 19 with each value used once; 16
 * is declared before 15. Role and account are read and written under the FromRole and FromAccount
 * accessor names.
 */
package com.velviria.feelsowarm.listen.bean;

import java.io.Serializable;

public class MessageModel implements Serializable {

    private static final long serialVersionUID = -6930558775876413908L;
    /**请求上麦*/
    public static final int MSG_TYPE_REQ_UP_MAI = 3;
    /**同意上麦*/
    public static final int MSG_TYPE_REPLY_MAI_UP = 4;
    /**拒绝上麦*/
    public static final int MSG_TYPE_REPLY_MAI_NO_UP = 5;
    /**切换背景*/
    public static final int MSG_TYPE_CHANGE_IMG = 6;
    /**当前模式*/
    public static final int MSG_TYPE_CURRENT_MODE = 7;
    /**关闭连麦*/
    public static final int MSG_TYPE_NOTIFY_CLOSE_MIC = 8;
    /**下麦*/
    public static final int MSG_TYPE_NOTIFY_DOWN_MIC = 9;
    /**收到礼物*/
    public static final int MSG_TYPE_NOTIFY_REWARD = 10;
    /**网络差，请等待...连麦断开，请等待*/
    public static final int MSG_TYPE_NOTIFY_MASTER_NET_WORK_BARELY = 11;
    /**连麦中断，请等待*/
    public static final int MSG_TYPE_NOTIFY_MASTER_RE_JION = 12;
    /**断线重连，主播更新麦上列表*/
    public static final int MSG_TYPE_NOTIFY_MASTER_UPDATE_MIC_LIST = 13;
    /**断线重连，更新麦上列表*/
    public static final int MSG_TYPE_NOTIFY_ALL_UPDATE_MIC_LIST = 14;
    /**断线重连，所有人更新麦上列表和当前上麦的人的列表（正在上麦中的人还未成功）*/
    public static final int MSG_TYPE_NOTIFY_ALL_UPDATE_UP_ING_MIC_LIST = 16;
    /**通知主播有用户下麦了*/
    public static final int MSG_TYPE_NOTIFY_MASTER_USER_DOWN_MIC = 15;
    /**主播通知用户开麦*/
    public static final int MSG_TYPE_MASTER_NOTIFY_USER_OPEN_MIC = 17;
    /**通知自己的所有在线帐号关麦*/
    public static final int MSG_TYPE_NOTIFY_ALL_ME_CLOSE_MIC = 18;
    /**通知自己的所有在线帐号开麦*/
    public static final int MSG_TYPE_NOTIFY_ALL_ME_OPEN_MIC = 19;
    /**加入通道*/
    public static final int MSG_TYPE_JOIN_CHANNEL = 1;
    /**关闭通道*/
    public static final int MSG_TYPE_CLOSE_CHANNEL = 2;

    /**
     * Meant to hold one of the MSG_TYPE_ codes; nothing here checks the value, and the no-argument
     * constructor leaves it at 0, which no constant uses.
     */
    private int type;
    private String account;
    private int role;
    private String msg;
    public MessageModel(){
        
    }
    
    /**
     * Argument order is role, type, account, message; role and type are both int, so swapping them
     * still compiles.
     */
    public MessageModel(int role, int type, String account, String msg){
        this.role = role;
        this.type = type;
        this.account = account;
        this.msg = msg;
    }

    /**
     * Accessor names differ from field names: FromRole maps to role and FromAccount maps to
     * account.
     */
    public int getFromRole() {
        return role;
    }

    public void setFromRole(int role) {
        this.role = role;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFromAccount() {
        return account;
    }

    public void setFromAccount(String account) {
        this.account = account;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
