package com.velviria.feelsowarm.message.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A paged list of friends (users who follow each other): /interaction/friend/list and its search,
 * and the constellation friend list /index/constellation/friend/list.
 */
public class FriendListModel extends HttpBaseModel {
    private static final long serialVersionUID = -4460915253826470183L;

    private VisitListModel.MetaBean meta;
    private List<ListBean> list;

    public VisitListModel.MetaBean getMeta() {
        return meta;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private static final long serialVersionUID = 8109253570184529031L;

        private String id;
        private String user_id;
        private String wf_id;
        private String user_name;
        private String avatar;
        private String signature;
        /**
         * Whether the friend has already been added to my constellation weather: empty or "no"
         * when not.
         */
        private String have_weather;

        public String getId() {
            return id;
        }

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

        public String getHave_weather() {
            return have_weather;
        }
    }
}
