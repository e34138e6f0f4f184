package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * The answer to a new article: the stored article's id and author.
 */
public class AddArticleModel extends HttpBaseModel {

    @SerializedName("id")
    private String id;
    @SerializedName("user_id")
    private String user_id;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }
}
