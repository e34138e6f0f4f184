package com.velviria.feelsowarm.main.api;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PatchRequest;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.AbstractGsonConverter;
import com.velviria.feelsowarm.base.http.BaseHttpApi;
import com.velviria.feelsowarm.base.util.HttpApi;

import io.reactivex.e;

public class OppoAccountBindRequest extends BaseHttpApi {

    /**
     * PATCHes the device-account binding with type "oppo_id" and the given register id. The
     * request is never cached and is tagged so callers can cancel it by tag.
     */
    public static e<Response<StateResult>> bindOppoAccount(Context context, String tag, String registerId) {

        String url = HttpApi.getApiUrl("/user/device/account");
        PatchRequest request = OkGo.patch(url);

        // The casts keep the PatchRequest type through the builder chain; the final adapt call
        // produces the returned type carrying the parsed StateResult.
        return (e) ((PatchRequest) ((PatchRequest) ((PatchRequest) ((PatchRequest) ((PatchRequest) request
                .tag(tag)).cacheMode(CacheMode.NO_CACHE)).params("type", "oppo_id"))
                .params("value", registerId)).converter(new AbstractGsonConverter<StateResult>() {
                })).adapt(new com.lzy.okrx2.adapter.ObservableResponse());
    }
}
