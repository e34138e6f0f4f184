package com.velviria.feelsowarm.search.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Search hits among warm words.
 */
public class SearchResultWarmWordModel extends SearchListModel<SearchResultWarmWordModel.ResultWarmWord> {

    private static final long serialVersionUID = 1L;

    public static class ResultWarmWord implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private String id;
        @SerializedName("content")
        private String content;
        /** the picture */
        @SerializedName("url")
        private String url;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("praise_num")
        private int praise_num;
        @SerializedName("comment_num")
        private int comment_num;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getPraise_num() {
            return praise_num;
        }

        public int getComment_num() {
            return comment_num;
        }
    }
}
