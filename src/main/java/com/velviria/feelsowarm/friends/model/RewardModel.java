/*
 * Holds a list of RewardListModel entries together with a separate user_rank entry of the same
 * type.
 */
package com.velviria.feelsowarm.friends.model;

import java.util.List;

public class RewardModel {
    private List<RewardListModel> list;

    private RewardListModel user_rank;

    public List<RewardListModel> getList() {
        return list;
    }

    public void setList(List<RewardListModel> list) {
        this.list = list;
    }

    public RewardListModel getUser_rank() {
        return user_rank;
    }

    public void setUser_rank(RewardListModel user_rank) {
        this.user_rank = user_rank;
    }
}
