package com.velviria.feelsowarm.search.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Search hits among debates (评例): a question with a red and a blue side.
 */
public class SearchResultPingLiModel extends SearchListModel<SearchResultPingLiModel.ResultPingLi> {

    private static final long serialVersionUID = 1L;

    public static class ResultPingLi implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private int id;
        @SerializedName("title")
        private String title;
        @SerializedName("red_opinion")
        private String red_opinion;
        @SerializedName("blue_opinion")
        private String blue_opinion;
        /** votes for the red side */
        @SerializedName("red_num")
        private int red_num;
        /** votes for the blue side */
        @SerializedName("blue_num")
        private int blue_num;
        @SerializedName("join_num")
        private int join_num;
        @SerializedName("viewpoint_num")
        private int viewpoint_num;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("signature")
        private String signature;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getRed_opinion() {
            return red_opinion;
        }

        public String getBlue_opinion() {
            return blue_opinion;
        }

        public int getRed_num() {
            return red_num;
        }

        public int getBlue_num() {
            return blue_num;
        }

        public int getJoin_num() {
            return join_num;
        }

        public int getViewpoint_num() {
            return viewpoint_num;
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
    }
}
