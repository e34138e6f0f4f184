/*
 * Carries one selected fan as an event object, which the fan search screen fills and posts on the
 * event bus.
 */
package com.velviria.feelsowarm.message.innerletter.choosefriend;

import com.velviria.feelsowarm.message.fans.FansListModel;

public class SelectedFanHolder {

    private FansListModel.FansModel fansModel;

    public FansListModel.FansModel getFansModel() {
        return fansModel;
    }

    /**
     * Returns this so creation and setting can be chained.
     */
    public SelectedFanHolder setFansModel(FansListModel.FansModel fansModel) {
        this.fansModel = fansModel;
        return this;
    }
}
