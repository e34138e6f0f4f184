package com.velviria.feelsowarm.base.rx;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import io.reactivex.Observable;

/**
 * Adapts an OkGo request into an Observable of its parsed body: sent on subscription, the body is
 * emitted, then completion; a failed request or an empty body is an error. Disposing cancels it.
 */
public class RxCallAdapter<T> implements CallAdapter<T, Observable<T>> {

    @Override
    public Observable<T> adapt(final Call<T> call) {
        return Observable.create(emitter -> {
            emitter.setCancellable(call::cancel);
            Response<T> response = call.execute();
            if (emitter.isDisposed()) {
                return;
            }
            if (response.isSuccessful() && response.body() != null) {
                emitter.onNext(response.body());
                emitter.onComplete();
            } else {
                Throwable error = response.getException();
                emitter.onError(error != null ? error : new IOException("empty answer"));
            }
        });
    }
}
