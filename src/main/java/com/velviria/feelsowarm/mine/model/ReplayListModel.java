package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * One page of the logged-in user's live replays of one state (origin, checking, checked), with
 * the page info: {"list": [...], "page": {"current", "total_page", "total"}}.
 */
public class ReplayListModel extends HttpBaseModel {

    @SerializedName("list")
    private List<ListBean> list;

    @SerializedName("page")
    private PageBean page;

    public List<ListBean> getList() {
        return list;
    }

    public PageBean getPage() {
        return page;
    }

    public static class ListBean {
        /**
         * The live the replay was recorded from.
         */
        @SerializedName("id")
        private int id;
        @SerializedName("theme")
        private String theme;
        @SerializedName("image_url")
        private String image_url;
        /**
         * Length of the recording in seconds.
         */
        @SerializedName("record_at")
        private int record_at;
        @SerializedName("listened_num")
        private int listened_num;
        /**
         * Review state: "yes" under review, "refuse" rejected.
         */
        @SerializedName("is_check")
        private String is_check;

        public int getId() {
            return id;
        }

        public String getTheme() {
            return theme;
        }

        public String getImage_url() {
            return image_url;
        }

        public int getRecord_at() {
            return record_at;
        }

        public int getListened_num() {
            return listened_num;
        }

        public String getIs_check() {
            return is_check;
        }
    }

    public static class PageBean {
        @SerializedName("current")
        private int current;
        @SerializedName("total_page")
        private int total_page;
        @SerializedName("total")
        private int total;

        public int getCurrent() {
            return current;
        }

        public int getTotal_page() {
            return total_page;
        }

        public int getTotal() {
            return total;
        }
    }
}
