package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * One page of a user's published contents, newest first. Each item is one of the object types
 * (1 article, 3 video, 4 warm word, 6 live, 9 the day the user joined) and carries the fields of
 * its kind beside the common ones of PublicItemBaseModel.
 */
public class UserDynamicListModel extends HttpBaseModel {

    @SerializedName("list")
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean extends PublicItemBaseModel {

        private static final long serialVersionUID = 1L;

        @SerializedName("obj_type")
        private int objType;
        @SerializedName("created_at")
        private String created_at;
        @SerializedName("cover_img_url")
        private String cover_img_url;
        @SerializedName("image_url")
        private String image_url;
        @SerializedName("audio_url")
        private String audioUrl;
        /**
         * Length of a warm word's audio, as the text shown on the player ("01:20").
         */
        @SerializedName("time_length")
        private String timeLength;
        @SerializedName("theme")
        private String theme;
        @SerializedName("listened_num")
        private int listenedNum;
        /**
         * Length of a live's recording in seconds.
         */
        @SerializedName("record_at")
        private long record_at;
        @SerializedName("tag")
        private List<String> tag;
        /**
         * Greater than 0 when the article is certified.
         */
        @SerializedName("award_type")
        private int awardType;
        /**
         * "yes" for an original article.
         */
        @SerializedName("is_original")
        private String isOriginal;

        @Override
        public int getObjType() {
            return objType;
        }

        @Override
        public void setObjType(int objType) {
            this.objType = objType;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getCover_img_url() {
            return cover_img_url;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public String getTimeLength() {
            return timeLength;
        }

        public String getTheme() {
            return theme;
        }

        public int getListenedNum() {
            return listenedNum;
        }

        public long getRecord_at() {
            return record_at;
        }

        public List<String> getTag() {
            return tag;
        }

        public boolean isAward() {
            return awardType > 0;
        }

        public boolean isOriginal() {
            return "yes".equals(isOriginal);
        }
    }
}
