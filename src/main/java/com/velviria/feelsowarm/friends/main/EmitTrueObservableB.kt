/*
 * Emits a single true value to each subscriber and then completes; it stops early if the observer
 * disposes after subscribing or after onNext.
 */
package com.velviria.feelsowarm.friends.main

import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

object EmitTrueObservableB : ObservableSource<Boolean> {
        override fun subscribe(observer: Observer<in Boolean>) {
            val disposable = Disposables.empty()
            observer.onSubscribe(disposable)
            if (disposable.isDisposed) return
            observer.onNext(true)
            if (disposable.isDisposed) return
            observer.onComplete()
        }
    }
