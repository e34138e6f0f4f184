package com.velviria.feelsowarm.mine.model.article;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.DetailModel.Article;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * One page of a user's article drafts.
 */
public class ArticleDraft extends HttpBaseModel {

    @SerializedName("list")
    private List<Article> list;

    public List<Article> getList() {
        return list;
    }
}
