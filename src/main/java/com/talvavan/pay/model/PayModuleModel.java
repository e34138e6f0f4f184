package com.talvavan.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A pay module (qiming, jieyi, ziwei, bazi ...) in a module list reply.
 */
public class PayModuleModel implements Serializable {

    private static final long serialVersionUID = 2093301712095816337L;

    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
