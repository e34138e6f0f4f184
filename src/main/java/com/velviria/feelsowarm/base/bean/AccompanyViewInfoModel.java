/*
 * Holds values that Gson reads from JSON. The object can be passed around as Serializable, and
 * each field has a plain getter and setter with no checks.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccompanyViewInfoModel implements Serializable {

    /**
     * Gson maps the JSON keys to fields with different names. If the key is renamed on either
     * side, the field silently keeps its default: 0 for an int, null for a String.
     */
    @SerializedName("first_price")
    private int tryPrice;//首单价格
    @SerializedName("server_status")
    private String serverStatus;
    @SerializedName("total_try_num")
    private int totalTryNum;//总剩余免费次数
    @SerializedName("exclusive_try_num")
    private int exclusiveTryNum;//专属剩余免费次数
    @SerializedName("free_minutes")
    private int freeMinutes;//免费分钟数
    @SerializedName("price")
    private int price;//非首单价格
    /**
     * This field has no SerializedName, so Gson reads it from the JSON key "word", which matches
     * the field name.
     */
    private String word;//陪他聊聊话语

    public int getTryPrice() {
        return tryPrice;
    }

    public void setTryPrice(int tryPrice) {
        this.tryPrice = tryPrice;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public int getTotalTryNum() {
        return totalTryNum;
    }

    public void setTotalTryNum(int totalTryNum) {
        this.totalTryNum = totalTryNum;
    }

    public int getExclusiveTryNum() {
        return exclusiveTryNum;
    }

    public void setExclusiveTryNum(int exclusiveTryNum) {
        this.exclusiveTryNum = exclusiveTryNum;
    }

    public int getFreeMinutes() {
        return freeMinutes;
    }

    public void setFreeMinutes(int freeMinutes) {
        this.freeMinutes = freeMinutes;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
