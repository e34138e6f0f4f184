/*
 * Base RxJava observer that sorts errors into a small set of callbacks. RxThrowable codes are
 * unpacked into onError(errorCode, code, errMsg), except DATA_NOT_FOUND, which goes to
 * onDataNotFound. Any other Throwable is reported as ERROR_UNKONW with its message. onFinally runs
 * after either terminal event, so subclasses can put cleanup there once. onNext is left to
 * subclasses.
 */
package com.velviria.feelsowarm.base.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ResultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onError(Throwable e) {
        if (e instanceof RxThrowable) {
            RxThrowable throwable = (RxThrowable) e;
            switch (throwable.errorCode) {
                case RxThrowable.ERROR_UNKONW:
                    // An unknown error passes ERROR_UNKONW as both errorCode and code, with the
                    // exception's own message.
                    onError(RxThrowable.ERROR_UNKONW, RxThrowable.ERROR_UNKONW, e.getLocalizedMessage());
                    break;
                case RxThrowable.DATA_NOT_FOUND:
                    onDataNotFound();
                    break;
                default:
                    onError(throwable.errorCode, throwable.code, throwable.errMsg);
                    break;
            }
        } else {
            onError(RxThrowable.ERROR_UNKONW, RxThrowable.ERROR_UNKONW, e.getLocalizedMessage());
        }
        // Runs after whichever error callback was chosen above, including onDataNotFound.
        onFinally();
    }

    @Override
    public void onComplete() {
        onFinally();
    }

    public void onFinally() {
    }

    public void onDataNotFound() {
    }

    public abstract void onError(int errorCode, int code, String errMsg);

}
