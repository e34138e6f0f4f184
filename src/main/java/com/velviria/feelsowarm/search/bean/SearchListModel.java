package com.velviria.feelsowarm.search.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * One page of search hits of one kind ("list") with its paging ("page"). A model made for a
 * failed request has neither: getPage() then reads as page 1 of 1 with no hits.
 */
public class SearchListModel<T> extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<T> list;
    @SerializedName("page")
    private SearchPage page;

    public List<T> getList() {
        return list;
    }

    public SearchPage getPage() {
        if (page == null) {
            page = new SearchPage();
        }
        return page;
    }
}
