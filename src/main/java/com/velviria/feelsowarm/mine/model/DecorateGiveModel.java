package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * One page of users a decoration can be given to (the users one follows, or a search among them):
 * {"list": [{"user_id", "wf_id", "user_name", "avatar", "signature"}],
 * "meta": {"page": {"current", "total_page"}}}.
 */
public class DecorateGiveModel extends HttpBaseModel {

    @SerializedName("list")
    private List<ListBean> list;

    @SerializedName("meta")
    private MetaBean meta;

    public List<ListBean> getList() {
        return list;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class ListBean {
        @SerializedName("user_id")
        private String user_id;
        /**
         * The user's public number (暖流号).
         */
        @SerializedName("wf_id")
        private String wf_id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("signature")
        private String signature;

        public String getUser_id() {
            return user_id;
        }

        public String getWf_id() {
            return wf_id;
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
    }

    public static class MetaBean {
        @SerializedName("page")
        private PageBean page;

        public PageBean getPage() {
            return page;
        }
    }

    public static class PageBean {
        @SerializedName("current")
        private int current;
        @SerializedName("total_page")
        private int total_page;

        public int getCurrent() {
            return current;
        }

        public int getTotal_page() {
            return total_page;
        }
    }
}
