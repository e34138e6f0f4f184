/*
 * Backs the screen that starts a companion chat. loadConfig fetches link-mic settings with a
 * loading indicator shown around the request. initiateCompany asks the repository to create the
 * chat from the caller's parameters. Both requests run on the io scheduler, report to the view on
 * the main thread and are registered in the shared disposables.
 */
package com.velviria.feelsowarm.accompany.presenter

import com.velviria.feelsowarm.base.core.kt.addTo
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.listen_component.repository.LinkMicRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import oms.mmc.util.LogUtil

/**
 * 陪聊发起者
 */

internal class InitiateCompanyPresenter(
    view: InitiateCompanyPortotol.View
) : BasePresenterImpl<InitiateCompanyPortotol.View>(view), InitiateCompanyPortotol.Presenter {

    private val companyRepository = LinkMicRepository(context)

    override fun loadConfig() {
        val disposable = companyRepository.loadLinkMicConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                LogUtil.log("[InitiateCompanyPresenter] onNext : $it")
                view.onLoadingConfigSuccess(it)
                view.dismissLoading()
            }, {
                LogUtil.log("[InitiateCompanyPresenter] onError!")
                view.onLoadingConfigError()
                view.dismissLoading()
            }, {
            }, {
                // The fourth lambda runs on subscription, so the loading indicator appears before
                // the request starts; success and error each dismiss it, and completion does
                // nothing.
                view.showLoading("请稍候。。。")
            })
        disposable.addTo(disposables)
    }

    override fun initiateCompany(
        roomId: Int,
        fromType: String,
        duration: Int,
        price: Int,
        serveIntro: String,
        showDuration: Int,
    ) {
        val disposable = companyRepository.createCompanyChatting(
            roomId,
            fromType,
            duration,
            price,
            serveIntro,
            showDuration
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.onInitiatingCompanySuccess(it)
            }, {
                // Only the throwable's localized message reaches the view, and that message can be
                // null.
                view.onInitiatingCompanyFailure(it.localizedMessage)
            })
        disposable.addTo(disposables)
    }
}
