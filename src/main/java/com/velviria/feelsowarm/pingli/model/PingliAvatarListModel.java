package com.velviria.feelsowarm.pingli.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Avatars of the users who rewarded (joined) a judgement, shown as a grid on its detail page.
 */
public class PingliAvatarListModel extends HttpBaseModel {

    private static final long serialVersionUID = -6181146711960395617L;

    private List<ListBean> list;

    public List<ListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static class ListBean implements Serializable {

        private static final long serialVersionUID = 5532097125036950421L;

        private String user_id;
        private String avatar;

        public String getUser_id() {
            return user_id;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
