/*
 * One room entry decoded by Gson, with cover, theme, chatroom id, presenter name and avatar,
 * online count, id and an extend block of numbers. getOnlinePeopleShowNum scales the raw online
 * count by the extend block's online_base. Implementing MultiItemEntity lets a
 * BaseRecyclerViewAdapterHelper multi-type adapter choose the layout from getItemType.
 */
package com.velviria.feelsowarm.base.bean.makefriendsroom;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class MakeFriendsRoomData implements MultiItemEntity {
    /**
     * Gson fills this from image_url, and also accepts cover_url as an alternate key when the
     * payload uses that name instead.
     */
    @SerializedName(alternate = "cover_url", value = "image_url")
    private String coverUrl;// 封面图片
    @SerializedName("theme")
    private String name;// 名称
    @SerializedName("chatroom_id")
    private String chatroomId;// 环信聊天室id
    @SerializedName("user_name")
    private String presenterName;//主播用户名
    @SerializedName("avatar")
    private String presenterAvatar;//主播头像
    @SerializedName("online_people_num")
    private int onlinePeopleNum;// 房间热度 当前的在线人数 默认 0
    @SerializedName("extend")
    private MakeFriendsRoomDataExtend makeFriendsRoomDataExtend;// 可改变的运营数据实体
    @SerializedName("id")
    private int id; //id


    public String getPresenterName() {
        return presenterName;
    }

    public MakeFriendsRoomData setPresenterName(String presenterName) {
        this.presenterName = presenterName;
        return this;
    }

    public String getPresenterAvatar() {
        return presenterAvatar;
    }

    public MakeFriendsRoomData setPresenterAvatar(String presenterAvatar) {
        this.presenterAvatar = presenterAvatar;
        return this;
    }

    public int getOnlinePeopleNum() {
        return onlinePeopleNum;
    }

    /**
     * Multiplies by 1 when there is no extend block. Example: onlinePeopleNum 12 with online_base
     * 3 gives 36; with no extend it gives 12; with extend present but online_base absent,
     * onlineBase is 0 and the result is 0. The int product wraps to a negative value if it passes
     * Integer.MAX_VALUE.
     */
    public int getOnlinePeopleShowNum() {
        int base = 1;
        if (makeFriendsRoomDataExtend != null) {
            base = makeFriendsRoomDataExtend.getOnlineBase();
        }
        return onlinePeopleNum * base;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public MakeFriendsRoomDataExtend getMakeFriendsRoomDataExtend() {
        return makeFriendsRoomDataExtend;
    }

    // 实现多类型接口,返回类型
    @Override
    public int getItemType() {

        // Every instance returns the same type 13, so all rooms share one item type in a
        // multi-type list.
        return 13;
    }
}
