/*
 * Defines the MVP contract for the close-live screen: the presenter fetches the end-of-live
 * recommendation and hands the result to the view.
 */
package com.velviria.feelsowarm.listen.close

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.listen.bean.LiveEndRecommendModel

interface CloseLiveIProtocol {

    interface View : BaseView {

        fun getLiveEndRecommend(liveEndRecommendModel: LiveEndRecommendModel)

    }

    interface Presenter : BasePresenter {

        fun getLiveEndRecommend()

    }

}
