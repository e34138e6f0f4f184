package com.velviria.feelsowarm.listen.bean;

import com.annimon.stream.b;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveHomeModel {

    /**
     * Gson fills each list from the key named in SerializedName. A missing key leaves the field
     * null.
     */
    @SerializedName("company_recommend")
    private List<CompanyRecommendModel> mCompanyRecommendModels;
    @SerializedName("week_rank")
    private List<WeekRankModel> mWeekRankModels;
    @SerializedName("rich_rank")
    private List<WeekRankModel> mRichRankModels;

    /**
     * The getters pass the raw field, null included, to b.b.
     */
    public b<List<CompanyRecommendModel>> getCompanyRecommendModels() {
        return b.b(mCompanyRecommendModels);
    }

    public b<List<WeekRankModel>> getWeekRankModels() {
        return b.b(mWeekRankModels);
    }

    public b<List<WeekRankModel>> getRichRankModels() {
        return b.b(mRichRankModels);
    }


}
