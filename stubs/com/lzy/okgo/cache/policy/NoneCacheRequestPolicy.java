// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): the policy of IF_NONE_CACHE_REQUEST:
// a good cached answer if there is one, the network otherwise.
package com.lzy.okgo.cache.policy;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.base.Request;

public class NoneCacheRequestPolicy<T> extends BaseCachePolicy<T> {

    public NoneCacheRequestPolicy(Request<T, ? extends Request> request) {
        super(request);
    }

    @Override
    protected CacheMode mode() {
        return CacheMode.IF_NONE_CACHE_REQUEST;
    }
}
