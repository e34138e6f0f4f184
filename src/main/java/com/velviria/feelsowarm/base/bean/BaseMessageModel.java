/*
 * Serializable envelope for in-room signalling messages. The `MSG_TYPE_*` constants are the values
 * stored in `type`, and `role` records the sender's identity code. The codes form separate ranges:
 * 1–32, 1001–1010, 8000–8001 and 9000. Within the 1–32 range they are not declared in numeric
 * order, so look a code up by its value rather than by its position. The static `create` fills the
 * routing fields (type, role, sender account, room id). It then hands the instance to an optional
 * callback, so the caller can set type-specific fields such as `msg`, `obj` or `announcement`
 * before the object is returned.
 */
package com.velviria.feelsowarm.base.bean;

import com.velviria.feelsowarm.base.callback.BaseCallBack;

import java.io.Serializable;

/**
 * 趣信息的内部消息，包括欢迎，送礼，发言等声明。
 */
public class BaseMessageModel implements Serializable {

    /**
     * Fixed serial id. Keep it unchanged so previously serialized messages still deserialize after
     * fields are added or removed.
     */
    private static final long serialVersionUID = 7945694322250812840L;

    /**
     * 加入频道
     */
    public static final int MSG_TYPE_JOIN_CHANNEL = 1;
    /**
     * 关闭频道
     */
    public static final int MSG_TYPE_CLOSE_CHANNEL = 2;
    /**
     * 请求上麦
     */
    public static final int MSG_TYPE_REQ_UP_MAI = 3;
    /**
     * 回复上麦
     */
    public static final int MSG_TYPE_REPLY_MAI_UP = 4;
    /**
     * 回复不上麦
     */
    public static final int MSG_TYPE_REPLY_MAI_NO_UP = 5;
    /**
     * 客户端消息(非协议返回)：更换房间背景图
     */
    public static final int MSG_TYPE_CHANGE_IMG = 6;
    /**
     * 客户端消息(非协议返回)：房间模式
     */
    public static final int MSG_TYPE_CURRENT_MODE = 7;
    /**
     * 主播 通知指定用户关麦
     */
    public static final int MSG_TYPE_NOTIFY_CLOSE_MIC = 8;
    /**
     * 主持人 通知指定用户下麦
     */
    public static final int MSG_TYPE_NOTIFY_DOWN_MIC = 9;
    /**
     * 主播通知 用户打赏礼物（主播收到这个类型后 ，需要增加自己的打赏）
     */
    public static final int MSG_TYPE_NOTIFY_REWARD = 10;
    /**
     * 主持人 网络不好 通知 上麦用户 开麦
     */
    public static final int MSG_TYPE_NOTIFY_MASTER_NET_WORK_BARELY = 11;
    /**
     * 房主断网重新加入房间 通知全员 房主断网重新加入
     */
    public static final int MSG_TYPE_NOTIFY_MASTER_RE_JION = 12;
    /**
     * 主持人，点击开麦，获取自己的麦位等信息
     */
    public static final int MSG_TYPE_NOTIFY_MASTER_UPDATE_MIC_LIST = 13;
    /**
     * 某个用户/主持人自己打开贡麦或者关闭麦，通知其余麦序上用户更新麦位信息
     */
    public static final int MSG_TYPE_NOTIFY_ALL_UPDATE_MIC_LIST = 14;
    /**
     * 贡麦，主持人通知 用户下麦
     */
    public static final int MSG_TYPE_NOTIFY_MASTER_USER_DOWN_MIC = 15;
    /**
     * 某个用户自己打开贡麦或者关闭麦，通知主持人更新
     */
    public static final int MSG_TYPE_NOTIFY_ALL_UPDATE_UP_ING_MIC_LIST = 16;
    /**
     * 贡麦，主持人通知 用户开麦
     */
    public static final int MSG_TYPE_MASTER_NOTIFY_USER_OPEN_MIC = 17;
    /**
     * 贡麦 用户通知全员自己关麦
     */
    public static final int MSG_TYPE_NOTIFY_ALL_ME_CLOSE_MIC = 18;
    /**
     * 贡麦 用户通知全员自己开麦
     */
    public static final int MSG_TYPE_NOTIFY_ALL_ME_OPEN_MIC = 19;
    /**
     * 通知全员更新房间公告
     */
    public static final int MSG_TYPE_NOTIFY_ALL_UPDATE_ANNOUNCEMENT = 20;
    /**
     * 主持人操作用户下麦
     */
    public static final int MSG_TYPE_MASTER_OPERATE_USER_DOWN_MIC = 21;
    /**
     * 通知全员直播结束，发收益
     */
    public static final int MSG_TYPE_SUPER_NOTIFY_CLOSE_LIVE = 22;

    /**
     * 客户端消息(协议返回)，有用户进入直播间
     */
    public static final int MSG_TYPE_JOIN_CHANNEL_DECORATE_ANMI = 27;

    /**
     * 通知全员礼物广播
     */
    public static final int MSG_TYPE_NOTIFY_REWARD_NEW = 23;
    /**
     * 通知用户上麦成功
     */
    public static final int MSG_TYPE_NOTIFY_USER_UP_MIC_SUCCESS = 24;
    /**
     * 直播间管理修改
     */
    public static final int MSG_TYPE_NOTIFY_USER_CHANGE_ROLE_ABOUT_LIVE_MANAGER = 25;
    /**
     * 护航变更
     */
    public static final int MSG_TYPE_NOTIFY_GUARD_UPGRADE = 28;
    /**
     * 通知护航名称变更
     */
    public static final int MSG_TYPE_NOTIFY_GUARD_NAME_CHANGE = 29;
    /**
     * 间插播
     */
    public static final int MSG_TYPE_ACCOMPANY_LED_AWAY = 31;
    /**
     * 运营，客户端消息(非协议返回)：改变直播间标题，封面图等
     */
    public static final int MSG_TYPE_OPERATION_BLOCK = 30;
    /**
     * 运营，客户端消息(非协议返回)：直播间道具
     */
    public static final int MSG_TYPE_REWARD_PROPS = 32;

    /**
     * 连麦邀请
     */
    public static final int MSG_TYPE_PK_SINGLE = 8000;
    /**
     * Second code in the 8000 range, paired with `MSG_TYPE_PK_SINGLE` just above. It carries no
     * descriptive comment, so its meaning comes only from the code that handles it.
     */
    public static final int MSG_TYPE_PK_CHANNEL = 8001;


    /**
     * 通知全员充值成功创建聊天房
     */
    public static final int MSG_TYPE_NOTIFY_CREATE_CHAT_ROOM_SUCCESS = 1009;

    /**
     * 主持人，通知点赞
     */
    public static final int MSG_TYPE_NOTIFY_ALL_CHANNEL_NOTICE = 9000;

    /**
     * 主持人，设置取消设置房间管理员
     */
    public static final int MSG_TYPE_NOTIFY_SET_ROOM_MANAGER = 1005;
    /**
     * 主持人，要求普通用户开麦
     * 主持人，通知所有普通用户 该相应的微位上的用户 强制开麦
     * 普通用户收到 相应信息，自己 开麦
     */
    public static final int MSG_TYPE_NOTIFY_COMPERE_OPEN_USER_MIC = 1006;
    /**
     * *主持人，要求普通用户关麦
     * 主持人，通知所有普通用户 该相应的微位上的用户 强制关麦
     * //普通用户收到 相应信息，自己 关麦
     */
    public static final int MSG_TYPE_NOTIFY_COMPERE_CLOSE_USER_MIC = 1007;
    /**
     * 主持人，要求普通用户下麦
     * //主持人，通知所有普通用户 该相应的微位上的用户 强制下麦
     * //普通用户收到 相应信息，自己 下麦
     */
    public static final int MSG_TYPE_NOTIFY_DOWN_MIC_NEW = 1008;
    /**
     * 应援团图标卸载
     */
    public static final int MSG_TYPE_NOTIFY_COMPANION_ICON_IDLE = 1010;
    /**
     * 变更模式，单麦变多麦，多麦变单麦
     */
    public static final int MSG_TYPE_NOTIFY_ALL_CHANGE_MIC_STATUS_OPEN = 1001;
    /**
     * Counterpart of `MSG_TYPE_NOTIFY_ALL_CHANGE_MIC_STATUS_OPEN` (1001). The comment above 1001
     * describes the single-mic/multi-mic mode switch for both codes.
     */
    public static final int MSG_TYPE_NOTIFY_ALL_CHANGE_MIC_STATUS_CLOSE = 1002;
    /**
     * 变更麦预期
     */
    public static final int MSG_TYPE_NOTIFY_ALL_CHANGE_MIC_LIST = 1003;
    /**
     * 向全成员announce其普通麦序变为应援麦序
     */
    public static final int MSG_TYPE_NOTIFY_ALL_PEOPLE_PAI_MIC = 1004;

    /**
     * 用户发送消息的【身份】(0：没有角色，1：房主，2：管理员，3：游客，4：主持人)
     */
    private int role;

    /**
     * 消息类型
     */
    private int type;

    /**
     * 发送消息用户的account account + prefix，即是发送者accountID<br></br>
     * //麦序标识 0:主持人固定麦序 user_name:"主持人"，
     * //1-6:麦上标识 user_name:为nickname即可
     */
    private String account;

    /**
     * 房间id
     */
    private String room_id;
    /**
     * A second room-id field, written only by `setRoomID`. `getRoomId` reads `room_id`, not this
     * field, so the two must not be assumed to hold the same value.
     */
    private String roomID;

    /**
     * 消息体
     */
    private String msg;

    /**
     * 发送消息用户的昵称
     */
    private String userName;

    /**
     * 消息体
     */
    private String obj;

    /**
     * 装饰变化 Type27
     */
    private String decorate;

    /**
     * 房间公告
     */
    private String announcement;

    /**
     * 房间主题
     */
    private String theme;

    /**
     * 封面大图
     */
    private String coverURL;

    /**
     * 房间介绍
     */
    private String introduction;

    /**
     * No-arg constructor. It leaves `role` and `type` at 0, which matches none of the `MSG_TYPE_*`
     * codes, and leaves all strings null. Callers such as `create` must set `type` explicitly.
     */
    public BaseMessageModel() {
    }

    /**
     * Sets only role, type, sender account and message body. Room id, user name, `obj` and the
     * decoration/announcement fields stay null until their setters are called.
     */
    public BaseMessageModel(int role, int type, String account, String msg) {
        this.role = role;
        this.type = type;
        this.account = account;
        this.msg = msg;
    }


    /**
     * The accessor is named `getFromRole` but reads the `role` field. Per the field comment: 0
     * none, 1 owner, 2 admin, 3 visitor, 4 host.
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

    /**
     * Returns the sender account string. Per the field comment it may also be a mic-slot marker: 0
     * for the host slot, 1–6 for seats.
     */
    public String getFromAccount() {
        return account;
    }

    public void setFromAccount(String account) {
        this.account = account;
    }

    /**
     * Reads `room_id`, the field filled by `setRoomId` and by `create`.
     */
    public String getRoomId() {
        return room_id;
    }

    public void setRoomId(String room_id) {
        this.room_id = room_id;
    }

    /**
     * Writes only `roomID`, which no getter here returns. Use `setRoomId` when the value must be
     * readable via `getRoomId`.
     */
    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * `obj` is a second free-form string payload alongside `msg`. Its content depends on `type`.
     */
    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getDecorate() {
        return decorate;
    }

    public void setDecorate(String decorate) {
        this.decorate = decorate;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * 简便创建
     */
    public static BaseMessageModel create(int type, int fromRole, String fromAccount, String roomId, BaseCallBack<BaseMessageModel> callBack) {
        // Builds the message through the setters, so `create` and manual construction end in the
        // same state. Fields not passed in stay null or 0.
        BaseMessageModel model = new BaseMessageModel();
        model.setType(type);
        model.setFromRole(fromRole);
        model.setFromAccount(fromAccount);
        model.setRoomId(roomId);

        // A null callback is allowed. The model is then returned with only the four routing fields
        // set.
        if (callBack != null) {
            callBack.call(model);
        }

        // The same instance passed to the callback is returned, so any changes the callback made
        // are visible to the caller.
        return model;
    }

}
