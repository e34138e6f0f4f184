package com.velviria.feelsowarm.pingli.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a judgement's participant ranking: who joined, when, and the up and down votes
 * their viewpoint got.
 */
public class JoinListModel extends HttpBaseModel {

    private static final long serialVersionUID = 1675028834127700832L;

    private List<ListBean> list;

    public List<ListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static class ListBean implements Serializable {

        private static final long serialVersionUID = -4310977427780512268L;

        private String user_id;
        private String user_name;
        private String avatar;
        private String created_at;
        private int support_num;
        private int oppose_num;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getSupport_num() {
            return support_num;
        }

        public int getOppose_num() {
            return oppose_num;
        }
    }
}
