package com.velviria.feelsowarm.tag.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.database.entity.search.KeyWord;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tags from the tag endpoints (suggestions, search), each a KeyWord.
 */
public class TagModelList extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<KeyWord> list;

    /**
     * Never null: no list in the answer reads as an empty one.
     */
    public List<KeyWord> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<KeyWord> list) {
        this.list = list;
    }
}
