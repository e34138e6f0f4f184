/*
 * Loads two feed lists and reports each to an OrderAsync.OnDataCallBack, using null as the failure
 * value. Warm cards go through an RxRequest built on the application context and return a
 * Disposable the caller can dispose to drop the result. Followed lives go through OkGo with a
 * JsonStreamCallback that skips delivery when the context is finishing.
 */
package com.velviria.feelsowarm.discover.api2;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.FocusLiveModel;
import com.velviria.feelsowarm.base.bean.WarmCardModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.util.HttpApi;

import io.reactivex.disposables.Disposable;

import java.util.List;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;

public class FeedApi {

    /**
     * back must not be null: the method reference back::onCallBack is bound when the subscribe
     * arguments are built, so a null back throws at once.
     */
    public static Disposable loadWarmCards(final String objId, int page, OrderAsync.OnDataCallBack<WarmCardModel> back) {
        String url = HttpApi.getApiUrl("/warmword/card/index");
        HttpParams params = new HttpParams();

        // obj_uid is sent only for a non-empty id, so a null or empty objId sends a request
        // without it. page is always sent.
        if (!TextUtils.isEmpty(objId)) {
            params.put("obj_uid", objId);
        }
        params.put("page", page);

        return RxRequest.RxRequestBuilder.create(BaseApplication.getApplication().getApplicationContext())
                .setUrl(url)
                .setParams(params)
                .build()
                .get(WarmCardModel.class)
                .subscribe(back::onCallBack, throwable -> {
                    // Errors are turned into a null callback rather than passed on, so the
                    // receiver never sees the throwable.
                    notifyFailure(back, throwable);
                });
    }

    private static void notifyFailure(OrderAsync.OnDataCallBack back, Throwable throwable) {
        back.onCallBack(null);
    }

    /**
     * Sets no parameters and no cache. Null reaches the callback on an unsuccessful response or an
     * error, and nothing is delivered when the context is finishing.
     */
    public static void loadFollowedLives(final Context context,
                                         final String tag,
                                         final OrderAsync
                                                 .OnDataCallBack<List<FocusLiveModel>>
                                                 callback) {
        OkGo.<List<FocusLiveModel>>get(HttpApi.getApiUrl("/live/home/live/follow"))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<List<FocusLiveModel>>() {
                    @Override
                    public void onSuccess(Response<List<FocusLiveModel>> response) {
                        if (DensityUtils.isFinishing(context)) {
                            return;
                        }
                        if (callback != null) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<List<FocusLiveModel>> response) {
                        super.onError(response);
                        if (DensityUtils.isFinishing(context)) {
                            return;
                        }
                        if (callback != null) {
                            callback.onCallBack(null);
                        }

                    }
                });
    }
}
