// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): one execution of a request.
package com.lzy.okgo.adapter;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

public interface Call<T> {

    /** Sends the request on this thread. */
    Response<T> execute() throws Exception;

    /** Sends the request on OkHttp's threads; the callback runs on the main thread. */
    void execute(Callback<T> callback);

    void cancel();
}
