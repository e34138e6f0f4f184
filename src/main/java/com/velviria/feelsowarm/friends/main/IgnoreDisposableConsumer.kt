/*
 * Accepts a Disposable and deliberately does nothing with it.
 */
package com.velviria.feelsowarm.friends.main

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

object IgnoreDisposableConsumer : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        // disposable is ignored
    }
}
