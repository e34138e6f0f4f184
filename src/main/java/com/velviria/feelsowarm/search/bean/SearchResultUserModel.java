package com.velviria.feelsowarm.search.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.io.Serializable;

/**
 * Search hits among users.
 */
public class SearchResultUserModel extends SearchListModel<SearchResultUserModel.ResultUser> {

    private static final long serialVersionUID = 1L;

    public static class ResultUser implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private String id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("signature")
        private String signature;
        /** 1: the searcher follows this user */
        @SerializedName("follow_status")
        private int follow_status;
        @SerializedName("extension")
        private UserInfo.ExtensionBean extension;

        public String getId() {
            return id;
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

        public int getFollow_status() {
            return follow_status;
        }

        public void setFollow_status(int follow_status) {
            this.follow_status = follow_status;
        }

        /**
         * The user's counts (fans ...); never null.
         */
        public UserInfo.ExtensionBean getExtension() {
            if (extension == null) {
                extension = new UserInfo.ExtensionBean();
            }
            return extension;
        }
    }
}
