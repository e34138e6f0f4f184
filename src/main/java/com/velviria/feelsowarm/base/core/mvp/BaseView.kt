/*
 * Operations a presenter can call on its screen: loading, toasts and context.
 */
package com.velviria.feelsowarm.base.core.mvp

import android.content.Context

interface BaseView {
    fun showLoading(loadingMsg: String)

    fun dismissLoading()

    fun showToasts(msg: String)
    fun getContext(): Context
}
