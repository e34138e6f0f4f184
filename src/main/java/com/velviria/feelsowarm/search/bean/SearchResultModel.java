package com.velviria.feelsowarm.search.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.LiveItemModel;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;

import java.io.Serializable;

/**
 * Search hits of the content kinds: articles, audios, and rooms (lives, and with item type
 * {@link SearchResult#ITEM_TYPE_DATING_ROOM} dating rooms).
 */
public class SearchResultModel extends SearchListModel<SearchResultModel.SearchResult> {

    private static final long serialVersionUID = 1L;

    public static class SearchResult implements Serializable, ILiveBean {

        private static final long serialVersionUID = 1L;

        /** the item type of a dating room hit */
        public static final int ITEM_TYPE_DATING_ROOM = 13;

        @SerializedName("id")
        private String id;
        @SerializedName("user_id")
        private String user_id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("signature")
        private String signature;
        @SerializedName("title")
        private String title;
        @SerializedName("digest")
        private String digest;
        @SerializedName("praise_num")
        private int praise_num;
        @SerializedName("comment_num")
        private int comment_num;
        /** length of an audio, in seconds */
        @SerializedName("time_length")
        private int time_length;
        /** live: "live" (on air) or a replay type */
        @SerializedName("type")
        private String type;
        /** live channel: "pay", "vip", "default", "gather" */
        @SerializedName("channel")
        private String channel;
        @SerializedName("item_type")
        private int item_type;
        @SerializedName("theme")
        private String theme;
        @SerializedName("image_url")
        private String image_url;
        @SerializedName("online_people_show_num")
        private int online_people_show_num;
        @SerializedName("lobby_label")
        private String lobby_label;

        public String getId() {
            return id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSignature() {
            return signature;
        }

        public String getTitle() {
            return title;
        }

        public String getDigest() {
            return digest;
        }

        public int getPraise_num() {
            return praise_num;
        }

        public int getComment_num() {
            return comment_num;
        }

        public int getTime_length() {
            return time_length;
        }

        public String getType() {
            return type;
        }

        public String getChannel() {
            return channel;
        }

        public int getItemType() {
            return item_type;
        }

        /**
         * The id as a number, 0 when it is not one.
         */
        @Override
        public int getLiveId() {
            if (TextUtils.isEmpty(id)) {
                return 0;
            }
            try {
                return Integer.parseInt(id);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * The hit as a live room row.
         */
        public LiveItemModel transToLiveModel() {
            LiveItemModel item = new LiveItemModel()
                    .setId(getLiveId())
                    .setUserId(user_id)
                    .setUserName(user_name)
                    .setAvatar(avatar)
                    .setImageUrl(image_url)
                    .setType(type)
                    .setPersonNum(online_people_show_num)
                    .setChannel(channel)
                    .setTheme(TextUtils.isEmpty(theme) ? title : theme);
            item.setCompereTag(lobby_label);
            return item;
        }

        /**
         * The hit as a dating room row.
         */
        public MultiItemEntity transToItemModel() {
            LiveModel room = new LiveModel();
            room.setId(getLiveId());
            room.setItemType(item_type);
            room.setUserId(user_id);
            room.setUserName(user_name);
            room.setAvatar(avatar);
            room.setTheme(TextUtils.isEmpty(theme) ? title : theme);
            room.setImageUrl(image_url);
            room.setType(type);
            room.setChannel(channel);
            room.setLobby_label(lobby_label);
            room.setOnlinePeopleShowNum(online_people_show_num);
            return room;
        }
    }
}
