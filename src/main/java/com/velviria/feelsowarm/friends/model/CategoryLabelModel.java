/*
 * Serializable wrapper around a list of AttributeModel entries; the list stays null until it is
 * set.
 */
package com.velviria.feelsowarm.friends.model;

import java.io.Serializable;
import java.util.List;

public class CategoryLabelModel implements Serializable {
    private static final long serialVersionUID = -3529945861371631395L;
    private List<AttributeModel> list;

    public List<AttributeModel> getList() {
        return list;
    }

    public void setList(List<AttributeModel> list) {
        this.list = list;
    }
}
