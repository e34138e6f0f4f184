/*
 * Holds three experience numbers for a level (prev, now and next) that Gson reads from JSON, with
 * read-only getters and a copy method.
 */
package com.velviria.feelsowarm.database.entity.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述:等级
 */
public class Experience implements Serializable, Cloneable {

    @SerializedName("prev")
    private double prev;
    @SerializedName("now")
    private double now;
    @SerializedName("next")
    private double next;

    public double getPrev() {
        return prev;
    }

    public double getNow() {
        return now;
    }

    public double getNext() {
        return next;
    }

    @Override
    public Experience clone() {
        // Object.clone copies the three doubles. A null result comes back only if
        // CloneNotSupportedException is caught, and the Cloneable declaration keeps Object.clone
        // from throwing it.
        Experience experience = null;
        try {
            experience = (Experience) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return experience;
    }
}
