package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * One page of the logged-in user's favourites of one object type. Every kind shares one item
 * shape (the fields of PublicItemBaseModel plus those below); each tab reads the fields its kind
 * has: warm words (content, cover, audio), audios, videos, articles, lives and dating rooms
 * (theme, image, live state and people), judgements (viewpoint votes).
 */
public class CollectListModel extends HttpBaseModel {

    @SerializedName("list")
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean extends PublicItemBaseModel {

        private static final long serialVersionUID = 1L;

        @SerializedName("signature")
        private String signature;
        /**
         * A live's state: "live" while it is on air.
         */
        @SerializedName("type")
        private String type;
        @SerializedName("cover_img_url")
        private String cover_img_url;
        @SerializedName("image_url")
        private String image_url;
        @SerializedName("theme")
        private String theme;
        @SerializedName("desc")
        private String desc;
        @SerializedName("listened_num")
        private int listened_num;
        @SerializedName("support_num")
        private int supportNum;
        @SerializedName("oppose_num")
        private int opposeNum;
        /**
         * The viewer's vote on a viewpoint: 1 support, 2 oppose, 0 none.
         */
        @SerializedName("support_status")
        private int supportStatus;
        @SerializedName("tag")
        private List<String> tag;
        /**
         * Length of an audio in seconds.
         */
        @SerializedName("time_length")
        private long timeLength;
        @SerializedName("audio_url")
        private String audioUrl;
        @SerializedName("created_at")
        private String created_at;
        /**
         * People in the room now.
         */
        @SerializedName("live_num")
        private int liveNum;

        public String getSignature() {
            return signature;
        }

        public String getType() {
            return type;
        }

        public String getCover_img_url() {
            return cover_img_url;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getTheme() {
            return theme;
        }

        public String getDesc() {
            return desc;
        }

        public int getListened_num() {
            return listened_num;
        }

        public int getSupportNum() {
            return supportNum;
        }

        public int getOpposeNum() {
            return opposeNum;
        }

        public int getSupportStatus() {
            return supportStatus;
        }

        public List<String> getTag() {
            return tag;
        }

        public long getTimeLength() {
            return timeLength;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getLiveNum() {
            return liveNum;
        }
    }
}
