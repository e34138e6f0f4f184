/*
 * Lifecycle contract that views use to set up, clear, reset and query presenters.
 */
package com.velviria.feelsowarm.base.core.mvp

import android.os.Bundle

interface BasePresenter {
    fun initData(bundle: Bundle?)

    fun clear()

    fun reset()

    fun isFinished(): Boolean
}
