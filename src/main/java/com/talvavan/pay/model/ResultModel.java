package com.talvavan.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A list reply of the order API: {"list":[...]}.
 */
public class ResultModel<T> implements Serializable {

    private static final long serialVersionUID = 3406457219960463551L;

    @SerializedName(value = "list")
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
