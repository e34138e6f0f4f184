/*
 * Fetches the end-of-live recommendation for the close-live view. getLiveEndRecommend requests it
 * through LiveApi, applies the project's scheduler transformer, and forwards each emitted model to
 * the view; errors are only logged.
 */
package com.velviria.feelsowarm.listen.close

import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.rx.RxSchedulers
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.listen.bean.LiveEndRecommendModel
import com.velviria.feelsowarm.listen.conversation.LiveApi
import oms.mmc.util.LogUtil

class CloseLivePresenter(view: CloseLiveIProtocol.View) : BasePresenterImpl<CloseLiveIProtocol.View>(view),
    CloseLiveIProtocol.Presenter {

    private val model: LiveApi = LiveApi(context)

    override fun getLiveEndRecommend() {
        model.getEndRecommend()
            .compose(RxSchedulers.transformer())
            .subscribe(object : ResultObserver<LiveEndRecommendModel>() {
                override fun onNext(t: LiveEndRecommendModel) {
                    view.getLiveEndRecommend(t)
                }

                // On failure the view gets no callback at all. The log records httpErrCode and
                // msg, with a null msg shown as empty, but not code.
                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.error("[CloseLivePresenter] getLiveEndRecommend onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                }
            })
    }


}
