package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * The games a room offers (/live/game_menu/index).
 */
public class GameMenuModel extends HttpBaseModel {

    @SerializedName(value = "list", alternate = {"data"})
    private List<GameModel> list;

    public List<GameModel> getList() {
        return list;
    }
}
