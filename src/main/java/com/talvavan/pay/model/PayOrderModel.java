package com.talvavan.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An order of the order API (/order_app/orders, /order_app/orders/{id}).
 */
public class PayOrderModel implements Serializable {

    private static final long serialVersionUID = 8254376019235407461L;

    @SerializedName(value = "id")
    private String orderId;
    @SerializedName(value = "subject")
    private String subject;
    @SerializedName(value = "currency")
    private String currency;
    @SerializedName(value = "amount")
    private float amount;
    @SerializedName(value = "original_amount")
    private float originalAmount;
    @SerializedName(value = "paid")
    private boolean pay;

    public String getOrderId() {
        return orderId;
    }

    public String getSubject() {
        return subject;
    }

    public String getCurrency() {
        return currency;
    }

    public float getAmount() {
        return amount;
    }

    public float getOriginalAmount() {
        return originalAmount;
    }

    public boolean isPay() {
        return pay;
    }
}
