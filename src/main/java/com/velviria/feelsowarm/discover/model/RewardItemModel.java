/*
 * Gson model for a list of reward gifts; the outer model and each Item are Serializable, so the
 * whole list can be serialized as one object graph. Each item carries an id, a coin amount, a big
 * flag, an icon URL and a category string.
 */
package com.velviria.feelsowarm.discover.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RewardItemModel implements Serializable {

    @SerializedName("list")
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item implements Serializable {
        /**
         * Category names; getCategory returns the raw string, and nothing here limits it to these
         * three values.
         */
        public static final String TYPE_BRONZE = "bronze";
        public static final String TYPE_SILVER = "silver";
        public static final String TYPE_GOLD = "gold";

        @SerializedName("id")
        private int id;

        @SerializedName("coin")
        private int coin;

        @SerializedName("is_big")
        private int is_big;

        @SerializedName("icon_url")
        private String icon_url;

        @SerializedName("category")
        private String category;

        public int getId() {
            return id;
        }

        public int getCoin() {
            return coin;
        }

        public String getCategory() {
            return category;
        }

        /**
         * 是不是大礼物
         */
        public int getIsBig() {
            // Returns the raw int rather than a boolean, so callers decide which values count as
            // big.
            return is_big;
        }

        public String getIconUrl() {
            return icon_url;
        }
    }

}
