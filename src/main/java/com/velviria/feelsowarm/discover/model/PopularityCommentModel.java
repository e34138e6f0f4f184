/*
 * Wraps the response's data object, which Gson maps into a PopularityCommentListModel; the getter
 * returns it as stored, or null when data was missing.
 */
package com.velviria.feelsowarm.discover.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;

public class PopularityCommentModel extends PublicItemBaseModel {

    @SerializedName("data")
    private PopularityCommentListModel popularityCommentListModel;

    public PopularityCommentListModel getPopularityCommentList() {
        return popularityCommentListModel;
    }

}
