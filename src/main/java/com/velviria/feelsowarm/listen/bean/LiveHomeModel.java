/*
 * Gson model for the live home screen, holding the company recommendations, the week rank and the
 * rich rank.
 */
package com.velviria.feelsowarm.listen.bean;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveHomeModel {

    /**
     * These JSON keys map the three lists; both rank keys deserialize into WeekRankModel.
     */
    @SerializedName("company_recommend")
    private List<CompanyRecommendModel> mCompanyRecommendModels;
    @SerializedName("week_rank")
    private List<WeekRankModel> mWeekRankModels;
    @SerializedName("rich_rank")
    private List<WeekRankModel> mRichRankModels;

    /**
     * The getters pass the raw field, null included, to Optional.ofNullable.
     */
    public Optional<List<CompanyRecommendModel>> getCompanyRecommendModels() {
        return Optional.ofNullable(mCompanyRecommendModels);
    }

    public Optional<List<WeekRankModel>> getWeekRankModels() {
        return Optional.ofNullable(mWeekRankModels);
    }

    public Optional<List<WeekRankModel>> getRichRankModels() {
        return Optional.ofNullable(mRichRankModels);
    }


}
