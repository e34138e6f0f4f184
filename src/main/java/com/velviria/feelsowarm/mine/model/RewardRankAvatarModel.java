package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The top givers of a user's reward rank, best first; only their avatars are shown. A missing
 * list reads as empty.
 */
public class RewardRankAvatarModel extends HttpBaseModel {

    @SerializedName("list")
    private List<ListBean> list;

    public List<ListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static class ListBean {
        @SerializedName("user_id")
        private String user_id;
        @SerializedName("avatar")
        private String avatar;

        public String getUser_id() {
            return user_id;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
