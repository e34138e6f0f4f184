/*
 * Routes results and errors into two callbacks. Each value passed to onNext goes to onData. A
 * DATA_NOT_FOUND error also calls onData, with null. Every other error shows errMsg as a toast
 * unless a subclass overrides onError.
 */
package com.velviria.feelsowarm.base.network;

import android.support.annotation.Nullable;

import com.velviria.feelsowarm.base.util.ToastUtils;

/**
 * 网络请求错误, 自动 TOAST
 */
public abstract class ToastErrorObserver<T> extends ResultObserver<T> {

    @Override
    public final void onNext(T t) {
        onData(t);
    }

    @Override
    public final void onDataNotFound() {
        super.onDataNotFound();
        // A missing value reaches the subclass as onData(null), so onData must handle null.
        onData(null);
    }

    @Override
    public void onError(int errorCode, int code, String errMsg) {
        ToastUtils.getInstance().show(errMsg);
    }

    public abstract void onData(@Nullable final T t);
}
