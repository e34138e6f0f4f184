package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of warm words (short posts with a picture).
 */
public class WarmWordListBean extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<WarmRvListBean> list;

    public List<WarmRvListBean> getList() {
        return list;
    }

    public void setList(List<WarmRvListBean> list) {
        this.list = list;
    }

    /**
     * One warm word.
     */
    public static class WarmRvListBean extends HttpBaseModel implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private String id;
        @SerializedName("user_id")
        private String user_id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("content")
        private String content;
        /** the picture */
        @SerializedName("url")
        private String url;
        @SerializedName("cover_img_url")
        private String coverImgUrl;
        @SerializedName("praise_num")
        private int praise_num;
        @SerializedName("comment_num")
        private int comment_num;
        @SerializedName("collect_num")
        private int collect_num;
        /** whether I praised it: the server sends 1 or 0 */
        @SerializedName("is_praise")
        private int is_praise;
        @SerializedName("is_collect")
        private boolean is_collect;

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

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The cover of the detail page: the cover image, else the picture.
         */
        public String getCoverImgUrl() {
            return coverImgUrl != null ? coverImgUrl : url;
        }

        public int getPraise_num() {
            return praise_num;
        }

        public int getComment_num() {
            return comment_num;
        }

        public int getCollect_num() {
            return collect_num;
        }

        public boolean isPraise() {
            return is_praise == 1;
        }

        public boolean isCollect() {
            return is_collect;
        }
    }
}
