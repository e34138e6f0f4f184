package com.velviria.feelsowarm.search.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The paging of a search result: the page sent back (1-based), the number of pages and the number
 * of hits over all pages.
 */
public class SearchPage implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("current")
    private int current;
    @SerializedName("total_page")
    private int total_page;
    @SerializedName("total")
    private int total;

    public int getCurrent() {
        return current;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getTotal() {
        return total;
    }
}
