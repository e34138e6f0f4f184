/*
 * One selectable attribute of a skill. Gson maps the JSON keys id and name onto attr_id and
 * attr_name. It is Serializable so that lists of it can travel in a Bundle.
 */
package com.velviria.feelsowarm.accompany.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AttributeModel implements Serializable {

    private static final long serialVersionUID = 1164863053579287756L;
    @SerializedName("id")
    private int attr_id;

    @SerializedName("name")
    private String attr_name;

    private String is_select;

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

    public String getIs_select() {
        return is_select;
    }

    public void setIs_select(String is_select) {
        this.is_select = is_select;
    }
}
