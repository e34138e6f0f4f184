// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): a request without a body; its
// parameters go into the query.
package com.lzy.okgo.request.base;

import com.lzy.okgo.utils.HttpUtils;

import okhttp3.RequestBody;

public abstract class NoBodyRequest<T, R extends NoBodyRequest> extends Request<T, R> {

    public NoBodyRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody requestBody) {
        url = HttpUtils.createUrlFromParams(baseUrl, params.urlParamsMap);
        return newRequestBuilder().url(url).method(getMethod().toString(), null).build();
    }
}
