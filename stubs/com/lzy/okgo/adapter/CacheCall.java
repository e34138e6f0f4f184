// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): the Call of a request, run by its
// cache policy (the request's own, or one following its cache mode).
package com.lzy.okgo.adapter;

import com.lzy.okgo.cache.policy.BaseCachePolicy;
import com.lzy.okgo.cache.policy.CachePolicy;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public class CacheCall<T> implements Call<T> {

    private final CachePolicy<T> policy;

    public CacheCall(Request<T, ? extends Request> request) {
        CachePolicy<T> own = request.getCachePolicy();
        policy = own != null ? own : new BaseCachePolicy<T>(request) {
        };
    }

    @Override
    public Response<T> execute() {
        return policy.requestSync();
    }

    @Override
    public void execute(Callback<T> callback) {
        policy.requestAsync(callback);
    }

    @Override
    public void cancel() {
        policy.cancel();
    }
}
