// Replacement for the maker's unserved HTTP package com.velviria.base.http: the callbacks of an
// asynchronous request, all run on the main thread.
package com.velviria.base.http;

import com.velviria.base.http.error.HttpError;

/**
 * onSuccess gets the answer's text (T is String), or onError the failure; onFinish follows either.
 */
public abstract class HttpCallback<T> {

    public abstract void onSuccess(T result);

    public void onError(HttpError error) {
    }

    public void onFinish() {
    }
}
