package com.velviria.feelsowarm.base.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.database.entity.user.Guard;
import com.velviria.feelsowarm.database.entity.user.Prop;

import java.io.Serializable;
import java.util.List;

/**
 * A live room (or a live foreshow) as the live API answers it.
 */
public class LiveModel extends HttpBaseModel implements ILiveBean, MultiItemEntity {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("wf_id")
    private String wf_id;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("gender")
    private int gender;
    @SerializedName("signature")
    private String signature;
    @SerializedName("theme")
    private String theme;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("cover_url")
    private String cover_url;
    @SerializedName("bg_img_url")
    private String bgImgUrl;
    /**
     * live: live show, radio: broadcast, mortal: ordinary, foreshow: announced for later.
     */
    @SerializedName("type")
    private String type;
    /**
     * pay: paid channel, vip: monthly, default: ordinary, gather: group chat.
     */
    @SerializedName("channel")
    private String channel;
    /** what the room is to the reward API ("12" a live room ...) */
    @SerializedName("obj_type")
    private String objType;
    @SerializedName("item_type")
    private int itemType;
    @SerializedName("live_at")
    private String liveAt;
    @SerializedName("time")
    private String time;
    @SerializedName("chatroom_id")
    private String chatroomId;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("announcement")
    private String announcement;
    @SerializedName("tag")
    private List<String> tag;
    @SerializedName("lobby_label")
    private String lobby_label;
    @SerializedName("online_people_show_num")
    private int onlinePeopleShowNum;
    @SerializedName("is_pay")
    private int isPay;
    @SerializedName("is_cancel")
    private int isCancel;
    @SerializedName("is_pking")
    private int is_pking;
    @SerializedName("is_manager")
    private Boolean is_manager;
    @SerializedName("extend")
    private ExtendBean extend;
    @SerializedName("guard")
    private Guard guard;
    @SerializedName("prop")
    private Prop prop;
    /** Id of the host link (PK) the room is in; 0 when none. */
    @SerializedName("mic_id")
    private int micId;
    /** The host's crown: 0 the K-king title, more than 0 days without care. */
    @SerializedName("crown_day")
    private int crownDay;
    @SerializedName("headdress_url")
    private String headWearUrl;

    /**
     * Set on the client: the viewer is a super administrator.
     */
    private transient boolean isSuper;

    @Override
    public int getLiveId() {
        return id;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWf_id() {
        return wf_id;
    }

    public void setWf_id(String wf_id) {
        this.wf_id = wf_id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isTypeLive() {
        return "live".equals(type);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isPay() {
        return isPay == 1 || "pay".equals(channel);
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getLiveAt() {
        return liveAt;
    }

    public void setLiveAt(String liveAt) {
        this.liveAt = liveAt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    /**
     * The tags joined with commas, as the live API takes them.
     */
    public String getTagStringPin() {
        return tag == null ? "" : TextUtils.join(",", tag);
    }

    public String getLobby_label() {
        return lobby_label;
    }

    public void setLobby_label(String lobby_label) {
        this.lobby_label = lobby_label;
    }

    public int getOnlinePeopleShowNum() {
        return onlinePeopleShowNum;
    }

    public void setOnlinePeopleShowNum(int onlinePeopleShowNum) {
        this.onlinePeopleShowNum = onlinePeopleShowNum;
    }

    public boolean isCancel() {
        return isCancel == 1;
    }

    public int getIs_pking() {
        return is_pking;
    }

    public void setIs_pking(int is_pking) {
        this.is_pking = is_pking;
    }

    public Boolean getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(Boolean is_manager) {
        this.is_manager = is_manager;
    }

    public boolean isSuper() {
        return isSuper;
    }

    public void setSuper(boolean isSuper) {
        this.isSuper = isSuper;
    }

    public ExtendBean getExtend() {
        return extend;
    }

    public void setExtend(ExtendBean extend) {
        this.extend = extend;
    }

    public Guard getGuard() {
        return guard;
    }

    public void setGuard(Guard guard) {
        this.guard = guard;
    }

    public int getMicId() {
        return micId;
    }

    public int getCrownDay() {
        return crownDay;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public Prop getProp() {
        return prop;
    }

    public void setProp(Prop prop) {
        this.prop = prop;
    }

    /**
     * Whether the given IM account (wf_id) is this room's host.
     */
    public boolean checkIsMaster(Object wfId) {
        return wfId != null && wf_id != null && TextUtils.equals(wf_id, String.valueOf(wfId));
    }

    public LiveItemModel transToItemModel() {
        LiveItemModel item = new LiveItemModel()
                .setId(id)
                .setUserId(userId)
                .setUserName(userName)
                .setAvatar(avatar)
                .setImageUrl(imageUrl)
                .setType(type)
                .setPersonNum(onlinePeopleShowNum)
                .setChannel(channel)
                .setTheme(theme);
        item.setCompereTag(lobby_label);
        return item;
    }

    /**
     * Numbers of the room that the operators may change.
     */
    public static class ExtendBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Popularity shown for the room.
         */
        @SerializedName("listened_num")
        private int listenedNum;
        /**
         * Multiplier of the online count in the popularity; 0 means the default 3.
         */
        @SerializedName("join_base")
        private int joinBase;
        /**
         * Multiplier of the online count shown; null when the server sends none.
         */
        @SerializedName("online_base")
        private Integer onlineBase;

        public Integer getOnlineBase() {
            return onlineBase;
        }

        public int getListenedNum() {
            return listenedNum;
        }

        public void setListenedNum(int listenedNum) {
            this.listenedNum = listenedNum;
        }

        public int getJoinBase() {
            return joinBase;
        }

        public void setJoinBase(int joinBase) {
            this.joinBase = joinBase;
        }
    }
}
