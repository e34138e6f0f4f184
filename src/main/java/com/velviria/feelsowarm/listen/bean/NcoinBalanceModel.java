package com.velviria.feelsowarm.listen.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * Reward income of one live (/ncoin/reward/income): the N coins the room took in rewards.
 */
public class NcoinBalanceModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("coin")
    private int coin;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
