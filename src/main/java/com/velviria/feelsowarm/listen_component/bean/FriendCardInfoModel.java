/*
 * HTTP response wrapper whose data field holds a single LiveUserInfo, read and replaced through
 * its getter and setter.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

public class FriendCardInfoModel extends HttpBaseModel {


    private LiveUserInfo data;

    public LiveUserInfo getData() {
        return data;
    }

    public void setData(LiveUserInfo data) {
        this.data = data;
    }


}
