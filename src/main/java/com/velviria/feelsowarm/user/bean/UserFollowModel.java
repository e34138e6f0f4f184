/*
 * Gson model for the follow-suggestion response. It adds a live id, an object type and id, and the
 * suggested users under "list" to the base response fields. Gson fills the fields, and the getters
 * are read-only. A key missing from the JSON leaves 0, or null for the list.
 */
package com.velviria.feelsowarm.user.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.util.List;

public class UserFollowModel extends HttpBaseModel {
    @SerializedName(value = "live_id")
    private int liveId;

    @SerializedName(value = "obj_type")
    private int objType;

    @SerializedName(value = "obj_id")
    private int objId;

    @SerializedName(value = "list")
    private List<UserInfo> userInfoList;

    public int getLiveId() {
        return liveId;
    }

    public int getObjType() {
        return objType;
    }

    public int getObjId() {
        return objId;
    }

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }
}
