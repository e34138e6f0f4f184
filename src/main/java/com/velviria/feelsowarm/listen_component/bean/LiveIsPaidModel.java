/*
 * Payment check result that holds a coin amount and the is_pay status code, both exposed only
 * through getters.
 */
package com.velviria.feelsowarm.listen_component.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveIsPaidModel implements Serializable {

    private int coin;

    /**
     * 付费状态  is_pay
     * 1、0 需要扣费
     * 2、1 免费
     * 3、2 扣过费，不用再扣
     */
    @SerializedName("is_pay")
    private String isPay;


    public int getCoin() {
        return coin;
    }

    /**
     * Null or empty becomes "", so callers can compare with equals against "0", "1" or "2" without
     * a null check.
     */
    public String getIsPay() {
        if (TextUtils.isEmpty(isPay)) {
            return "";
        }
        return isPay;
    }
}
