/*
 * Receives a single RecommendationModel through onReceive.
 */
package com.velviria.feelsowarm.discover.callback;

import com.velviria.feelsowarm.base.bean.DetailModel.RecommendationModel;

public interface OnAdDataListener {
    void onReceive(RecommendationModel model);
}
