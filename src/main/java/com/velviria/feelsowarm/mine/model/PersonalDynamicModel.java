package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.WarmCardModel.MetaBean;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel;

/**
 * One page of a user's own dynamics (their home page), with the page info the square's model
 * leaves out: {"list": [...], "meta": {"page": {"current", "total_page", ...}}}.
 */
public class PersonalDynamicModel extends DynamicSquareModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("meta")
    private MetaBean meta;

    /**
     * The page info, null when the answer has none.
     */
    public MetaBean.PageBean getMeta() {
        return meta == null ? null : meta.getPage();
    }
}
