// Replacement for the unserved library OkRx2 (com.lzy.okrx2): adapts an OkGo request into an RxJava 2
// Observable of its Response.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;

/**
 * On subscription the request is sent on the subscribing thread; the Response (success or failure)
 * is emitted, then completion. Disposing cancels the request.
 */
public class ObservableResponse<T> implements CallAdapter<T, Observable<Response<T>>> {

    @Override
    public Observable<Response<T>> adapt(final Call<T> call) {
        return Observable.create(emitter -> {
            emitter.setCancellable(call::cancel);
            Response<T> response = call.execute();
            if (!emitter.isDisposed()) {
                emitter.onNext(response);
                emitter.onComplete();
            }
        });
    }
}
