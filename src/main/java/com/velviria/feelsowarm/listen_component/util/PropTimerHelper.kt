/*
 * Singleton-style holder, creatable only through its lazily built private instance, keeping a map
 * from ImageView to RxJava Disposable.
 */
package com.velviria.feelsowarm.listen_component.util

import android.widget.ImageView
import io.reactivex.disposables.Disposable

class PropTimerHelper private constructor() {

    companion object {
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PropTimerHelper() }
        private var delayMillis = 20L
        private val TAG by lazy { PropTimerHelper::class.java.simpleName }
    }

    private val disposables = HashMap<ImageView, Disposable>()
}
