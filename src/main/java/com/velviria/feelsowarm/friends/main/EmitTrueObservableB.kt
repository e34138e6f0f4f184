package com.velviria.feelsowarm.friends.main

import io.reactivex.ObservableSource
import io.reactivex.Observer

object EmitTrueObservableB : ObservableSource<Boolean> {
        override fun subscribe(observer: Observer<in Boolean>) {
            // Emits a single true synchronously to each subscriber.
            observer.onNext(true)
        }
    }
