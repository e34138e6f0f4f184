/*
 * HTTP response wrapper whose data field holds a list of MakeFriendsRoomData, read and replaced
 * through its getter and setter.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class DispatchModel extends HttpBaseModel {

    private List<MakeFriendsRoomData> data;

    public List<MakeFriendsRoomData> getData() {
        return data;
    }

    public void setData(List<MakeFriendsRoomData> data) {
        this.data = data;
    }


}
