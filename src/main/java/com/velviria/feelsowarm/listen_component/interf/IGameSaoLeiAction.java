/*
 * Callback contract for a game: one call sets the style code and one delivers a result map.
 */
package com.velviria.feelsowarm.listen_component.interf;

import java.util.Map;

/**
 * 扫雷游戏接口
 */
public interface IGameSaoLeiAction {

    void setGameStyle(int type);

    void showGameResult(Map<String,Object> result);
}
