/*
 * Total coin income and expenditure read from two JSON keys. It declares no serialVersionUID, so
 * Java derives one from the class shape.
 */
package com.velviria.feelsowarm.ncoin.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * m币总的收支情况
 */
public class RecordSumModel implements Serializable {
    @SerializedName(value="income")
    private int income;
    @SerializedName(value="expenditure")
    private int expenditure;

    public int getIncome() {
        return income;
    }

    public int getExpenditure() {
        return expenditure;
    }
}
