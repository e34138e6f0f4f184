// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): the callbacks of an asynchronous
// request. convertResponse runs on the network thread, all the others on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> extends Converter<T> {

    /** Before the request is sent. */
    void onStart(Request<T, ? extends Request> request);

    /** The network answer, converted. */
    void onSuccess(Response<T> response);

    /** The cached answer (in the cache modes that read the cache). */
    void onCacheSuccess(Response<T> response);

    /** A transport failure, an HTTP 404 or 5xx, or a converter that threw. */
    void onError(Response<T> response);

    /** After onSuccess, onCacheSuccess or onError. */
    void onFinish();
}
