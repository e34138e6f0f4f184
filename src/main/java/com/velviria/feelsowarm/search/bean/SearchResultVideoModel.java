package com.velviria.feelsowarm.search.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Search hits among videos.
 */
public class SearchResultVideoModel extends SearchListModel<SearchResultVideoModel.SearchVideo> {

    private static final long serialVersionUID = 1L;

    public static class SearchVideo implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private String id;
        @SerializedName("title")
        private String title;
        @SerializedName("cover_img_url")
        private String cover_img_url;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("signature")
        private String signature;
        @SerializedName("praise_num")
        private int praise_num;
        @SerializedName("comment_num")
        private int comment_num;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover_img_url() {
            return cover_img_url;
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

        public int getPraise_num() {
            return praise_num;
        }

        public int getComment_num() {
            return comment_num;
        }
    }
}
