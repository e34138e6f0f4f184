/*
 * Describes one coin package, read from JSON through the @SerializedName keys: id, coin count,
 * amount, an optional gift with its day count, a discounted coin count and an icon URL. Each
 * setter returns this, so an item can also be built in code by chaining calls.
 */
package com.velviria.feelsowarm.ncoin.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * m币列表获取
 */
public class CoinItem implements Serializable {

    /**
     * A fixed value keeps serialized copies readable after compatible class changes; changing it
     * makes older serialized items fail to load.
     */
    private static final long serialVersionUID = -4413552877987557595L;
    /**
     * A gift string that getGift() can be compared against to spot a crown gift.
     */
    public static final String GIFT_TYPE_CROWN = "crown";

    @SerializedName("id")
    private int mId;
    @SerializedName("coin")
    private int mCoin;
    /**
     * The amount is kept as text, so its format is whatever the response sends; nothing here
     * parses it.
     */
    @SerializedName("amount")
    private String mAmount;
    @SerializedName("gift")
    private String gift;
    @SerializedName("gift_day")
    private int giftDay;
    @SerializedName("discount_coin")
    private int discountCoin;
    @SerializedName("icon_url")
    private String mIconUrl;

    public String getGift() {
        return gift;
    }

    public int getGiftDay() {
        return giftDay;
    }

    public int getId() {
        return mId;
    }

    public int getCoin() {
        return mCoin;
    }

    public String getAmount() {
        return mAmount;
    }

    public int getDiscountCoin() {
        return discountCoin;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * Setter names keep the field's m prefix, unlike the getters, e.g. new
     * CoinItem().setmId(1).setmCoin(60).setmAmount("6") builds one item in a single chain.
     */
    public CoinItem setmId(int mId) {
        this.mId = mId;
        return this;
    }

    public CoinItem setmCoin(int mCoin) {
        this.mCoin = mCoin;
        return this;
    }

    public CoinItem setmAmount(String mAmount) {
        this.mAmount = mAmount;
        return this;
    }

    public CoinItem setGift(String gift) {
        this.gift = gift;
        return this;
    }

    public CoinItem setGiftDay(int giftDay) {
        this.giftDay = giftDay;
        return this;
    }

    public CoinItem setDiscountCoin(int discountCoin) {
        this.discountCoin = discountCoin;
        return this;
    }

    public CoinItem setmIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
        return this;
    }
}
