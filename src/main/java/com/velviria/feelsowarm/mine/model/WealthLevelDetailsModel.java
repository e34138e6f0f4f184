package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * The levels inside one wealth tier: each level's grade, the wealth it needs and whether the user
 * has reached it (achieve 1).
 */
public class WealthLevelDetailsModel extends HttpBaseModel {

    @SerializedName("list")
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        @SerializedName("wealth_grade")
        private String wealth_grade;
        @SerializedName("wealth")
        private int wealth;
        @SerializedName("achieve")
        private int achieve;

        public String getWealth_grade() {
            return wealth_grade;
        }

        public int getWealth() {
            return wealth;
        }

        public int getAchieve() {
            return achieve;
        }
    }
}
