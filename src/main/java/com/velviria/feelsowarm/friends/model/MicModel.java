/*
 * HTTP response model that adds a list of MicItemModel entries to the base model's fields;
 * toString puts the base model's text after the list.
 */
package com.velviria.feelsowarm.friends.model;

import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class MicModel extends HttpBaseModel {
    private List<MicItemModel> list;

    public List<MicItemModel> getList() {
        return list;
    }

    public void setList(List<MicItemModel> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "MicModel{" +
                "list=" + list +
                "} " + super.toString();
    }
}
