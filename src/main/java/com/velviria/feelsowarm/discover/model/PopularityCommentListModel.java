/*
 * Holds the two lists of a popularity response: entries under the JSON key popular become
 * PopularityModel objects, and entries under company become CompanyPersonModel objects. Both
 * getters return the lists as deserialized, null when the key was absent.
 */
package com.velviria.feelsowarm.discover.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.CompanyPersonModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;

import java.util.List;

public class PopularityCommentListModel extends PublicItemBaseModel {

    @SerializedName("popular")
    private List<PopularityModel> PopularityModelDataList;

    @SerializedName("company")
    private List<CompanyPersonModel> CompanyPersonModelDataList;

    public List<PopularityModel> getPopularityModelDataList() {
        return PopularityModelDataList;
    }

    public List<CompanyPersonModel> getCompanyPersonModelDataList() {
        return CompanyPersonModelDataList;
    }

}
