/*
 * Decoded response to a reward action, holding a coin amount and a horse-race flag as raw integers
 * with plain accessors.
 */
package com.velviria.feelsowarm.base.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * 打赏结果返回模型
 */
public class ReawrdResultModel extends HttpBaseModel {

    // 麻币
    private int coin;
    // 是否领取宝藏
    private int is_horse_race;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getIs_horse_race() {
        return is_horse_race;
    }

    public void setIs_horse_race(int is_horse_race) {
        this.is_horse_race = is_horse_race;
    }
}
