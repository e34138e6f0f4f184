package com.velviria.feelsowarm.pingli.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the judgement home list: each entry is a debate with its two sides (red opposes,
 * blue supports), their vote counts and the author.
 */
public class PingliMainListModel extends HttpBaseModel {

    private static final long serialVersionUID = 3520394128840214311L;

    private List<ListBean> list;

    /**
     * Never null, so callers can take its size straight away.
     */
    public List<ListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static class ListBean implements Serializable {

        private static final long serialVersionUID = -2219807466427313409L;

        private int id;
        private String title;
        private String red_opinion;
        private String blue_opinion;
        private int red_num;
        private int blue_num;
        private int join_num;
        /**
         * 1 marks a hot debate and 1 in is_recommend a recommended one; 0 is neither.
         */
        private int is_hot;
        private int is_recommend;
        private String user_id;
        private String user_name;
        private String avatar;
        private String signature;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getRed_opinion() {
            return red_opinion;
        }

        public String getBlue_opinion() {
            return blue_opinion;
        }

        public int getRed_num() {
            return red_num;
        }

        public int getBlue_num() {
            return blue_num;
        }

        public int getJoin_num() {
            return join_num;
        }

        public int getIs_hot() {
            return is_hot;
        }

        public int getIs_recommend() {
            return is_recommend;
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

        public String getSignature() {
            return signature;
        }
    }
}
