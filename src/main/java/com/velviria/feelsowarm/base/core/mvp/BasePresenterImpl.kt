/*
 * Default presenter keeping its view, that view's context and a CompositeDisposable. clear
 * disposes the container and sets finished, while reset swaps in a new container and clears the
 * flag.
 */
package com.velviria.feelsowarm.base.core.mvp

import android.content.Context
import android.os.Bundle
import io.reactivex.disposables.CompositeDisposable
import oms.mmc.util.LogUtil

open class BasePresenterImpl<out V : BaseView>(protected val view: V) : BasePresenter {
    private var finished = false
    val context: Context = view.getContext()

    protected var disposables = CompositeDisposable()
        private set

    override fun initData(bundle: Bundle?) {

    }

    override fun isFinished(): Boolean = finished

    override fun reset() {
        // A disposed container disposes anything added to it later at once, hence the fresh one.
        disposables = CompositeDisposable()
        finished = false
    }

    override fun clear() {
        LogUtil.log("BasePresenterImpl clear取消订阅")
        disposables.dispose()
        finished = true
    }
}
