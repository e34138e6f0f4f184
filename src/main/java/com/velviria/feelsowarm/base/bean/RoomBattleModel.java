/*
 * Response wrapper whose data field holds one RoomBattleBean; it stays null until decoding or
 * setData fills it.
 */
package com.velviria.feelsowarm.base.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * 火拼 首页推荐专用
 */
public class RoomBattleModel extends HttpBaseModel {

    private RoomBattleBean data;

    public RoomBattleBean getData() {
        return data;
    }

    public void setData(RoomBattleBean data) {
        this.data = data;
    }
}
