/*
 * Holds a user's coin balances and withdrawal flags as decoded from a server response, on top of
 * what HttpBaseModel supplies. Integer flags become booleans by comparing with 1, and some setters
 * return this so calls can be chained.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

public class NcoinData extends HttpBaseModel {

    private String status_msg;
    // 充值币表示麻币
    private int coin;
    // 收益币
    @SerializedName(value = "income_coin", alternate = {"withdraw_coin"})
    private int income_coin;
    // 是否能提现
    private int is_withdraw;
    // 是否有银行卡
    private int is_bank_card;
    // 冻结币
    private int freeze_coin;
    // 提现汇率 1ncoin = money元
    private String money;
    private int withdraw_times;
    //陪伴收益
    private int accompany_coin;
    //直播收益（游戏加钻）
    private int live_coin;
    //大厅收益
    private int lobby_coin;

    public String getStatus_msg() {
        return status_msg;
    }

    public NcoinData setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
        return this;
    }

    public int getRechargeCionBalance() {
        return coin;
    }

    /**
     * Returns income_coin, which Gson fills from either the income_coin key or the withdraw_coin
     * key.
     */
    public int getIncomeCionBalance() {
        return income_coin;
    }

    public int getFreeze_coin() {
        return freeze_coin;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Only the value 1 means withdrawal is allowed; 0 or any other number gives false.
     */
    public boolean canPutForward() {
        return is_withdraw == 1;
    }

    public boolean isBindbankCard() {
        return is_bank_card == 1;
    }

    /**
     * setHasBindbankCard and setUnBindbankCard change only this object, so isBindbankCard reflects
     * them from then on.
     */
    public void setHasBindbankCard() {
        is_bank_card = 1;
    }

    public void setUnBindbankCard() {
        is_bank_card = 0;
    }

    public int getAccompanyCoin() {
        return accompany_coin;
    }

    public void setAccompanCoin(int accompanyCoin) {
        accompany_coin = accompanyCoin;
    }

    public int getLiveCoin() {
        return live_coin;
    }

    public NcoinData setLiveCoin(int liveCoin) {
        live_coin = liveCoin;
        return this;
    }

    public int getLobbyCoin() {
        return lobby_coin;
    }

    public NcoinData setLobbyCoin(int lobbyCoin) {
        lobby_coin = lobbyCoin;
        return this;
    }
}
