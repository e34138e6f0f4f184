/*
 * Reward leaderboard read from JSON. `list` holds ranked entries, each with a coin total, avatar
 * URL and description. The class exposes getters only, so values come solely from deserialization.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentRewardRankModel extends StateResult {

    @SerializedName("list")
    private List<Rank> list;

    public List<Rank> getList() {
        return list;
    }

    public static class Rank{
        @SerializedName("coin")
        private int coin;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("description")
        private String description;

        public int getCoin() {
            return coin;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Prints all three fields with the string values quoted. A null avatar or description
         * shows as 'null' rather than throwing.
         */
        @Override
        public String toString() {
            return "Rank{" +
                    "coin=" + coin +
                    ", avatar='" + avatar + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

}
