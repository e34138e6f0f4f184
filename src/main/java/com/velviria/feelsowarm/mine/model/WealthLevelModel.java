package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * The logged-in user's wealth level: current grade and wealth value, the next grade and the
 * wealth it needs, and every grade with whether it is reached (achieve 1).
 * Grades are numbers sent as text ("1", "2" ...), the key WealthLevelUtils reads.
 */
public class WealthLevelModel extends HttpBaseModel {

    @SerializedName("grade")
    private String grade;
    @SerializedName("wealth")
    private int wealth;
    @SerializedName("next_grade")
    private String next_grade;
    @SerializedName("next_wealth")
    private int next_wealth;
    @SerializedName("list")
    private List<ListBean> list;

    public String getGrade() {
        return grade;
    }

    public int getWealth() {
        return wealth;
    }

    public String getNext_grade() {
        return next_grade;
    }

    public int getNext_wealth() {
        return next_wealth;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        @SerializedName("grade")
        private String grade;
        /**
         * 1 when the user has reached this grade, 0 otherwise.
         */
        @SerializedName("achieve")
        private int achieve;

        public String getGrade() {
            return grade;
        }

        public int getAchieve() {
            return achieve;
        }
    }
}
