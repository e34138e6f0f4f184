/*
 * Response model holding a list of history entries, each with a title, the created_at time and one
 * numeric amount.
 */
package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class CrownHistoryModel extends HttpBaseModel {

    @SerializedName("list")
    private List<CrownHistory> list;

    public List<CrownHistory> getList() {
        return list;
    }

    public static class CrownHistory {
        @SerializedName("title")
        private String title;

        @SerializedName("created_at")
        private String time;

        /**
         * num is read from "day", or from "warm" or "coin" when those keys appear instead; if
         * several are present, Gson keeps the last one it reads.
         */
        @SerializedName(value = "day", alternate = {"warm", "coin"})
        private int num;

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public int getNum() {
            return num;
        }
    }
}
