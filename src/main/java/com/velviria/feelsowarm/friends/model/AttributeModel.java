/*
 * Serializable id-and-name pair that Gson maps from the JSON keys "id" and "name", plus an
 * is_select string kept exactly as received.
 */
package com.velviria.feelsowarm.friends.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 属性实体
 */

public class AttributeModel implements Serializable {
    private static final long serialVersionUID = 1164863053579287756L;

    /**
     * The Java field names differ from the JSON keys, while the getters and setters use the
     * shorter names id and name.
     */
    @SerializedName("id")
    private int attr_id;

    @SerializedName("name")
    private String attr_name;

    public int getId() {
        return attr_id;
    }

    public void setId(int id) {
        this.attr_id = id;
    }

    public String getName() {
        return attr_name;
    }

    public void setName(String name) {
        this.attr_name = name;
    }


    public AttributeModel() {
    }

    public AttributeModel(int id, String name) {
        this.attr_id = id;
        this.attr_name = name;
    }

    /**
     * Has no annotation, so Gson maps it under its own field name, is_select.
     */
    private String is_select;

    public String getIs_select() {
        return is_select;
    }

    public void setIs_select(String is_select) {
        this.is_select = is_select;
    }

    @Override
    public String toString() {
        return "AttributeModel{" +
                "attr_id=" + attr_id +
                ", attr_name='" + attr_name + '\'' +
                ", is_select='" + is_select + '\'' +
                '}';
    }
}
