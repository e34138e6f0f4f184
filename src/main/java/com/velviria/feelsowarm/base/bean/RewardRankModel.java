package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * The reward (gift) ranking of a room or a user: the ranked users and the viewer's own place.
 */
public class RewardRankModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<ListBean> list;

    @SerializedName("user_rank")
    private UserRankBean user_rank;

    public List<ListBean> getList() {
        return list;
    }

    public UserRankBean getUser_rank() {
        return user_rank;
    }

    public static class ListBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("rank_id")
        private int rank_id;
        @SerializedName("user_id")
        private String user_id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("reward_coin")
        private int reward_coin;

        public int getRank_id() {
            return rank_id;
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

        public int getReward_coin() {
            return reward_coin;
        }
    }

    /**
     * The viewer's own place; rank_id 0 when not ranked.
     */
    public static class UserRankBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("rank_id")
        private int rank_id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("reward_coin")
        private int reward_coin;

        public int getRank_id() {
            return rank_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getReward_coin() {
            return reward_coin;
        }
    }
}
