/*
 * Builds HTTP requests with OkGo and exposes each one as an RxJava Observable. The nested
 * RxRequestBuilder collects the context, url, params, cache mode and two flags; build() copies
 * them into an RxRequest. Each verb method checks the url, makes the matching OkGo request and
 * wraps it with observe. Every subscription then runs execute, whose JsonCallback turns the
 * outcome into onNext and onComplete or into an RxThrowable error. Each verb also attaches
 * doOnError, so handleError can show a toast before the subscriber's own onError runs.
 */
package com.velviria.feelsowarm.base.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PatchRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.lzy.okgo.request.base.Request;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.NetworkErrorHandler;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oms.mmc.util.LogUtil;

public class RxRequest {

    private Context      context;
    private HttpParams   params;
    private String       url;
    private boolean      showError;
    private boolean      unwrapData; //数据解析时是否去除外层的 data { }
    /**
     * The constructor always overwrites this default with the builder's cache mode.
     */
    private CacheMode    cacheMode = CacheMode.DEFAULT;

    /**
     * The builder's factory, as some callers reach it: RxRequest.create(context) and
     * RxRequest.builder.create(context).
     */
    public static final BuilderFactory builder = new BuilderFactory();

    /** The same factory under the name a Kotlin-minded caller uses (RxRequest.Companion.create). */
    public static final BuilderFactory Companion = builder;

    public static RxRequestBuilder create(Context context) {
        return RxRequestBuilder.create(context);
    }

    public static final class BuilderFactory {
        private BuilderFactory() {
        }

        public RxRequestBuilder create(Context context) {
            return RxRequestBuilder.create(context);
        }
    }

    /**
     * The scalar fields are copied, so setting them on the builder after build() does not change
     * this request. params is the same HttpParams object, so changes to that object still apply.
     */
    private RxRequest(RxRequestBuilder builder) {
        this.context   = builder.context;
        this.showError = builder.showError;
        this.url       = builder.url;
        this.cacheMode = builder.cacheMode;
        this.params    = builder.params;
        this.unwrapData    = builder.unwrapData;
    }

    /**
     * Called at the start of each verb method, so a null or empty url throws IllegalStateException
     * right away rather than through the Observable's onError.
     */
    private void checkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("[RxOkHttp] must set url first");
        }
    }

    public <T> Observable<T> get(Class<T> cls) {
        checkUrl(this.url);
        // Each verb method follows this same pattern; only the OkGo request class differs.
        return observe(new GetRequest<T>(url).params(params).cacheMode(cacheMode), unwrapData, cls).doOnError(error -> {
            handleError(error);
        });
    }

    public <T> Observable<T> post(Class<T> cls) {
        checkUrl(this.url);
        return observe(new PostRequest<T>(url).params(params).cacheMode(cacheMode), unwrapData, cls).doOnError(error -> {
            handleError(error);
        });
    }

    /**
     * Sends the parameters through HttpApi.addSignedParams instead of params(), using a map built
     * from params.urlParamsMap. params must have been set, or reading urlParamsMap throws
     * NullPointerException.
     */
    public <T> Observable<T> postForm(Class<T> cls) {
        checkUrl(this.url);
        PostRequest<T> request = new PostRequest<T>(url).cacheMode(cacheMode);
        LinkedHashMap<String, List<String>> paramMap = params.urlParamsMap;
        Set<String> keys = paramMap.keySet();
        Map<String, Object> postparams = new HashMap<>();
        // Only the first value of each key is kept, and keys with no values are dropped. For
        // example, tag mapped to ["a","b"] becomes tag "a". The HashMap does not keep key order.
        for (String key : keys) {
            List<String> values = paramMap.get(key);
            if (values != null && !values.isEmpty()) {
                postparams.put(key, values.get(0));
            }
        }
        HttpApi.addSignedParams(request, postparams);
        return observe(request, unwrapData, cls).doOnError(error -> {
            handleError(error);
        });
    }

    public <T> Observable<T> patch(Class<T> cls) {
        checkUrl(this.url);
        return observe(new PatchRequest<T>(url).params(params).cacheMode(cacheMode), unwrapData, cls).doOnError(error -> {
            handleError(error);
        });
    }

    public <T> Observable<T> put(Class<T> cls) {
        checkUrl(this.url);
        return observe(new PutRequest<T>(url).params(params).cacheMode(cacheMode), unwrapData, cls).doOnError(error -> {
            handleError(error);
        });
    }

    public <T> Observable<T> delete(Class<T> cls) {
        checkUrl(this.url);
        return observe(new DeleteRequest<T>(url).params(params).cacheMode(cacheMode), unwrapData, cls).doOnError(error -> {
            handleError(error);
        });
    }

    /**
     * Wraps the request without any RxJava scheduling. Each subscription calls execute again on
     * the same request object.
     */
    @SuppressLint("CheckResult")
    private <T> Observable<T> observe(Request<T, ? extends Request> request, boolean unwrapData, Class<T> cls) {
        return Observable.wrap((ObservableSource<T>) observer -> {
            // The observer gets Disposables.empty(), so disposing the subscription does not cancel
            // the HTTP call.
            observer.onSubscribe(Disposables.empty());
            execute(request, unwrapData, cls, observer);
        });
    }

    /**
     * Raw types let a single callback class serve every result type. cls is the class JsonCallback
     * parses into, and unwrapData is passed on unchanged.
     */
    private void execute(Request request, boolean unwrapData, Class cls, Observer observer) {
        JsonCallback callback = new JsonCallback(unwrapData, cls) {
            @Override
            public void onData(Object o) {
                // A null value comes from JsonCallback.convertResponse returning null: no body, a
                // "[]" body, or an envelope code outside 200 to 299. That reaches the subscriber
                // as DATA_NOT_FOUND, not as an empty success.
                if (o == null) {
                    observer.onError(new RxThrowable(RxThrowable.DATA_NOT_FOUND, 0, "data not found"));
                } else {
                    observer.onNext(o);
                    observer.onComplete();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response response) {

                if (NetworkErrorHandler.handleNetworkError(response)) {
                    // Exceptions thrown from the observer's error path are caught and printed, so
                    // they do not reach OkGo.
                    try {
                        observer.onError(new RxThrowable(RxThrowable.NET_WORK_UNAVAIABLE, 0, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // A response without a raw call counts as not cancelled.
                boolean isCanceled = response.getRawCall() != null ? response.getRawCall().isCanceled() : false;
                if (isCanceled) {
                    LogUtil.log("[RxOkHttp] call isCanceled!");
                    observer.onError(new RxThrowable(RxThrowable.REQUEST_IS_CANCELED, 0, ""));
                    return;
                }

                if (response.getRawResponse() == null
                        || response.getRawResponse().body() == null) {
                    observer.onError(new RxThrowable(RxThrowable.HTTP_ERROR, 0, "网络加载失败，请稍候再试哦~~~"));
                    return;
                }

                try {
                    // The error body is parsed as the server's envelope. errorCode gets the HTTP
                    // status and code gets the server's own code. For example, HTTP 500 with code
                    // 5001 and msg "x" becomes RxThrowable(500, 5001, "x").
                    HttpBaseModel httpBaseModel = GsonHolder.fromJson(response.getRawResponse().body().string(), HttpBaseModel.class);
                    if (httpBaseModel != null) {
                        int errorCode = response.getRawResponse().code();
                        int code = httpBaseModel.getCode();
                        // A missing or empty msg becomes an empty string. handleError then skips
                        // the toast.
                        String errorMsg = TextUtils.isEmpty(httpBaseModel.getMsg()) ? "" : httpBaseModel.getMsg();
                        observer.onError(new RxThrowable(errorCode, code, errorMsg));
                    } else {
                        String errMsg = "网络加载失败，请稍候再试哦";
                        // When the body parses to null, the message includes the url and the
                        // exception text if OkGo recorded one.
                        if (response.getException() != null) {
                            errMsg = String.format("加载失败: %s : %s", url, response.getException().getLocalizedMessage());
                        }
                        observer.onError(new RxThrowable(RxThrowable.PARSE_JSON_NULL, 0, errMsg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    observer.onError(new RxThrowable(RxThrowable.HTTP_ERROR, 0, "网络加载失败，请稍候再试哦~~~"));
                }
            }
        };
        // The results arrive later through the onData and onError methods above, not as a return
        // value.
        request.execute(callback);
    }

    /**
     * Toasts only when showError is on and the error is an RxThrowable with a non-empty message.
     * DATA_NOT_FOUND is never toasted. Any other Throwable passes through silently.
     */
    private void handleError(Throwable error) {
        if (showError && error instanceof RxThrowable) {
            RxThrowable throwable = (RxThrowable) error;
            if (!TextUtils.isEmpty(throwable.errMsg) && throwable.errorCode != RxThrowable.DATA_NOT_FOUND) {
                ToastUtils.getInstance().show(throwable.errMsg);
            }
        }
    }

    /**
     * Defaults: showError is true, unwrapData is false, cacheMode is DEFAULT, and params and url
     * are null until set. Any setter can be called more than once; the last value wins.
     */
    public static final class RxRequestBuilder {

        boolean       showError = true;
        String        url;
        CacheMode     cacheMode = CacheMode.DEFAULT;
        Context       context;
        private HttpParams params;
        boolean unwrapData = false;

        public RxRequestBuilder(Context context) {
            this.context = context;
        }

        public static RxRequestBuilder create(Context context) {
            return new RxRequestBuilder(context);
        }

        public RxRequestBuilder setShowError(boolean showError) {
            this.showError = showError;
            return this;
        }

        public RxRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RxRequestBuilder setParams(HttpParams params) {
            this.params = params;
            return this;
        }

        public RxRequestBuilder setCacheMode(CacheMode cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public RxRequestBuilder setUnwrapData(boolean unwrapData) {
            this.unwrapData = unwrapData;
            return this;
        }

        /**
         * Nothing is checked here. A missing url is only caught when a verb method is called.
         */
        public RxRequest build() {
            return new RxRequest(this);
        }
    }

}
