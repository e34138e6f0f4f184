package com.velviria.feelsowarm.listen.bean;

import java.util.List;

/**
 * One row of the headline rank switcher: the rank's title, the avatars at its top and the H5 page
 * the row opens.
 */
public class RankWrapperModel {

    private final List<WeekRankModel> ranks;
    private final String title;
    private final String route;

    public RankWrapperModel(List<WeekRankModel> ranks, String title, String route) {
        this.ranks = ranks;
        this.title = title;
        this.route = route;
    }

    public List<WeekRankModel> getRanks() {
        return ranks;
    }

    public String getTitle() {
        return title;
    }

    public String getRoute() {
        return route;
    }
}
