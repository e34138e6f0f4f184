package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * One page of a user's fans: {"list": [{"user_id", "user_name", "avatar", "signature",
 * "last_login_at", "status", "is_followed"}]}. status is whether the viewer follows the fan,
 * is_followed whether the fan follows back.
 */
public class FansListModel extends HttpBaseModel {

    @SerializedName("list")
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean extends BaseUserModel {
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("signature")
        private String signature;
        /**
         * Shown as text after "最后登录: "; empty when the server keeps no login time.
         */
        @SerializedName("last_login_at")
        private String last_login_at;

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSignature() {
            return signature;
        }

        public String getLast_login_at() {
            return last_login_at;
        }
    }
}
