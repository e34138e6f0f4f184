package com.velviria.feelsowarm.base.bean.block;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the users blocked from a live room (/live/black/index).
 */
public class BlockModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<BlockItemModel> list;

    public List<BlockItemModel> getList() {
        return list;
    }

    public void setList(List<BlockItemModel> list) {
        this.list = list;
    }

    public static class BlockItemModel implements Serializable {
        private static final long serialVersionUID = 1L;

        /** id of the block entry, used to lift it */
        @SerializedName("black_id")
        private int blackId;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("avatar")
        private String avatar;

        public int getBlackId() {
            return blackId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
