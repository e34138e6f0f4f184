/*
 * Wraps a Kotlin lambda as BaseQuickAdapter's load-more listener and calls it whenever the adapter
 * asks for another page.
 */
package com.velviria.feelsowarm.listen_component.view.parkinglot

import com.chad.library.adapter.base.BaseQuickAdapter

internal class LoadMoreRequester(private val requestLoadMoreCallBack: () -> Unit) : BaseQuickAdapter.RequestLoadMoreListener {
    override fun onLoadMoreRequested() {
        requestLoadMoreCallBack.invoke()
    }

}
