package com.velviria.feelsowarm.discover.model;

import java.io.Serializable;

/**
 * A discover category: its id, sent back when the category's page is loaded, and its tab title.
 */
public class CategoryLabelModel implements Serializable {

    private static final long serialVersionUID = -2386112270164917733L;

    private int cat_id;
    private String cat_name;

    public int getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }
}
