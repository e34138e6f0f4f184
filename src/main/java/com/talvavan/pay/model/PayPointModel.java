package com.talvavan.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The price of the products to buy, before an order exists (/order_app/products/{ids}).
 */
public class PayPointModel implements Serializable {

    private static final long serialVersionUID = -6412300867436651349L;

    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "currency")
    private String currency;
    @SerializedName(value = "amount")
    private float amount;
    @SerializedName(value = "original_amount")
    private float originAmount;

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public float getAmount() {
        return amount;
    }

    public float getOriginAmount() {
        return originAmount;
    }
}
