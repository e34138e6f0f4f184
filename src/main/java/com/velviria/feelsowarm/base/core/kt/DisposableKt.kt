/*
 * Adds the receiver Disposable to a CompositeDisposable, which then disposes it along with the
 * rest.
 */
package com.velviria.feelsowarm.base.core.kt

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}
