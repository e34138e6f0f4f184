/*
 * Serializable balance holding coin and freeze_coin counts, with a no-argument constructor,
 * getters, setters and a toString printing both.
 */
package com.velviria.feelsowarm.mine.model;

import java.io.Serializable;

public class NcoinBalance implements Serializable {
    private static final long serialVersionUID = 2728454688536245795L;

    /**
     * Both counts are ints and read 0 until they are set.
     */
    private int coin;
    private int freeze_coin;

    public NcoinBalance() {
    }

    @Override
    public String toString() {
        return "NcoinBalance{" +
                "coin=" + coin +
                ", freeze_coin=" + freeze_coin +
                '}';
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getFreeze_coin() {
        return freeze_coin;
    }

    public void setFreeze_coin(int freeze_coin) {
        this.freeze_coin = freeze_coin;
    }
}
