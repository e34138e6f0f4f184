// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): turns the HTTP answer into the body
// type; called on the network thread.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {

    T convertResponse(Response response) throws Throwable;
}
