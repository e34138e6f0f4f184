/*
 * Response envelope whose data array Gson decodes into a list of MakeFriendsRoomData, alongside
 * the fields from HttpBaseModel; the list is null when data is absent.
 */
package com.velviria.feelsowarm.base.bean.makefriendsroom;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class MakeFriendsRoomModel extends HttpBaseModel {

    @SerializedName("data")
    private List<MakeFriendsRoomData> makeFriendsRoomDataList;

    public List<MakeFriendsRoomData> getMakeFriendsRoomDataList() {
        return makeFriendsRoomDataList;
    }
}
