/*
 * Loads a user's dynamic photos in pages of 20 and hands each batch to the view. A refresh resets
 * paging to page 1. After that, the page only advances when a non-empty batch arrives, so an empty
 * or failed response leaves it unchanged. Both an empty result and a request error report empty to
 * the view, and the view uses the refresh flag to tell a first load from a load-more.
 */
package com.velviria.feelsowarm.discover.presenter

import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.discover.api2.DynamicApi
import com.velviria.feelsowarm.discover.protocol.DynamicPhotosProtocol

import io.reactivex.disposables.Disposable

/**
 * @desc 动态相册Presenter
 */
class DynamicPhotosPresenter(view: DynamicPhotosProtocol.View) : BasePresenterImpl<DynamicPhotosProtocol.View>(view), DynamicPhotosProtocol.Presenter {
    /**
     * The next page to request. It starts at 1 and is reset to 1 by a refresh.
     */
    private var page = 1

    override fun requestDynamicPictureList(refresh: Boolean, userId: String) {
        if (refresh) {
            page = 1
        }
        DynamicApi.getDynamicPhotos(userId, page, 20)
                .doOnSubscribe { disposable: Disposable ->
                    disposables.add(disposable)
                }
                .subscribe(object : ResultObserver<DynamicPhotosModel>() {
                    override fun onNext(model: DynamicPhotosModel) {
                        if (model.photoItems.isEmpty()) {
                            view.empty(refresh)
                        } else {
                            view.showPhotos(refresh, model.photoItems)
                            page++
                            if (model.meta != null && model.meta?.page != null && model.meta?.page!!.let { it.current >= it.total_page }) {
                                view.loadEnd()
                            }
                        }
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.empty(refresh)
                    }
                })
    }
}
