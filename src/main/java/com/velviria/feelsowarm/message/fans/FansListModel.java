package com.velviria.feelsowarm.message.fans;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.message.model.VisitListModel;

import java.io.Serializable;
import java.util.List;

/**
 * A paged list of users: the followers of a user (/interaction/followed/list), my fans
 * (/interaction/fans/index and its search) and the new users (/interaction/user/new). The whole
 * model is handed between screens as an intent extra, so every part is Serializable.
 */
public class FansListModel extends HttpBaseModel {
    private static final long serialVersionUID = 3482155640917266310L;

    private VisitListModel.MetaBean meta;
    private List<FansModel> list;

    public VisitListModel.MetaBean getMeta() {
        return meta;
    }

    public List<FansModel> getList() {
        return list;
    }

    public FansListModel setList(List<FansModel> list) {
        this.list = list;
        return this;
    }

    /**
     * True when the body came from the request cache rather than the network.
     */
    public boolean isCache() {
        return isFromCache();
    }

    public static class FansModel implements Serializable {
        private static final long serialVersionUID = -2287411906473101521L;

        private String user_id;
        private String wf_id;
        private String user_name;
        private String avatar;
        private String signature;
        private String last_login_at;
        /**
         * 对方是否关注了我 1-关注
         */
        @SerializedName("is_followed")
        private int isFollowed;
        /**
         * 我是否关注了对方 1-关注
         */
        @SerializedName("status")
        private int status;
        /**
         * Chosen on the group-send pickers; never sent by the server.
         */
        private transient boolean select;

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

        public String getLast_login_at() {
            return last_login_at;
        }

        public boolean isFollowedMe() {
            return isFollowed == 1;
        }

        public boolean isFollowedTa() {
            return status == 1;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
