/*
 * Accepts any Throwable and does nothing with it.
 */
package com.velviria.feelsowarm.friends.main

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        //ignore error
    }
}
