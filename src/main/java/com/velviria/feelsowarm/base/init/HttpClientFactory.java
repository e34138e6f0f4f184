/*
 * Builds the OkHttp clients the app uses. initHttp hands OkGo a client with 10-second timeouts,
 * one retry and no caching, and getClient lazily builds a second client with 120-second timeouts
 * on its first call. Both come from buildClient, so each has the same logging, a cookie store kept
 * in SharedPreferences, and AuthInterceptor, which signs any request lacking an Authorization
 * header and adds device, version and user headers.
 */
package com.velviria.feelsowarm.base.init;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.DeviceUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import oms.mmc.util.DeviceIdUtils;
import oms.mmc.util.LogUtil;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientFactory {

    public static OkHttpClient getClient() {
        // ClientHolder is initialised only on this first access, and JVM class initialisation
        // ensures the client is built once even with concurrent callers; it uses
        // BaseApplication.getApplication() as its context.
        return ClientHolder.client;
    }

    /**
     * 配置OkGo
     *
     * @param app 上下文
     */
    static void initHttp(Application app) {
        // Retry count 1 lets OkGo try a failed request once more; NO_CACHE with cache time -1
        // leaves responses uncached by OkGo.
        OkGo.getInstance().init(app).setOkHttpClient(buildClient(app, 10, TimeUnit.SECONDS))
                .setCacheMode(CacheMode.NO_CACHE).setCacheTime(-1L)
                .setRetryCount(1);
        HttpClient.getInstance().setContext(app);
    }

    /**
     * 构建HTTP客户端实例
     *
     * @param app      上下文
     * @param timeOut  超时
     * @param timeUnit 时间单位
     * @return HTTP客户端实例
     */
    private static OkHttpClient buildClient(Application app, long timeOut, TimeUnit timeUnit) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("[AppHttp][Client]");
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        // When LogUtil.DEBUG is false nothing is logged, and on a non-test build the client also
        // bypasses any system proxy; debug builds log full bodies.
        if (!LogUtil.DEBUG) {
            level = HttpLoggingInterceptor.Level.NONE;

            if (!BaseApplication.TEST_URL) {
                builder.proxy(Proxy.NO_PROXY);//正式版不走代理
            }
        }
        loggingInterceptor.setPrintLevel(level);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        // Logging is added first, so the request it logs does not yet carry the headers
        // AuthInterceptor adds.
        builder.addInterceptor(new AuthInterceptor(app));
        builder.readTimeout(timeOut, timeUnit);
        builder.writeTimeout(timeOut, timeUnit);
        builder.connectTimeout(timeOut, timeUnit);
        builder.cookieJar(new com.lzy.okgo.cookie.CookieJarImpl(new com.lzy.okgo.cookie.store.SPCookieStore(app)));
        return builder.build();
    }

    /**
     * HTTP身份认证
     */
    private static class AuthInterceptor implements Interceptor {

        private Context context;

        AuthInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            // A request that already has an Authorization header goes on unchanged, without token,
            // Date or device headers.
            if (!request.headers().names().contains("Authorization")) {
                // One timestamp feeds both the HMAC and the Date header, so the signed time and
                // the sent time are the same value.
                String time = DateUtils.getGmtTimestamp();
                // The signature covers the method, that time and the path from getRequestPath.
                String authHeader = HttpApi.buildHmacAuth(request.method(), time, getRequestPath(request));
                request = addCodeTagHeader(request);
                request = addTokenHeader(request);
                // header replaces any existing value for each name, so these override same-named
                // headers set by the caller.
                request = request.newBuilder().header("Host", request.url().host())
                        .header("Date", time)
                        .header("platform", "Android")
                        .header("device_sn", DeviceIdUtils.getDeviceSn(context))
                        .header("Authorization", authHeader)
                        .header("oppo_id", SpUtils.getString("oppo_id"))
                        .header("device_imei", DeviceUtils.getImei(context))
                        .build();
            }
            return chain.proceed(request);
        }

        private Request addTokenHeader(Request request) {
            UserInfo userInfo = UserInfoStore.getUserInfo(context);
            // Without a saved user the request gets no token header.
            if (userInfo != null) {
                return request.newBuilder().header("token", userInfo.getToken()).build();
            }
            return request;
        }

        private Request addCodeTagHeader(Request request) {
            return request.newBuilder().header("code-tag", AppUtils.getVersionName())
                    .build();
        }

        /**
         * Keeps everything after the last occurrence of the host in the full URL, so a URL whose
         * host is followed by /v1/u?id=3 yields /v1/u?id=3, query included; if substring throws,
         * the whole URL is returned.
         */
        private String getRequestPath(Request request){
            String realMethodString = request.url().toString();
            try {
                String host = request.url().host();
                realMethodString =  realMethodString.substring(realMethodString.lastIndexOf(host) + host.length(), realMethodString.length());
            }catch (Exception e){
                e.printStackTrace();
            }
            return realMethodString;
        }
    }

    private static class ClientHolder {

        /**
         * Built with 120-second read, write and connect timeouts, twelve times those of the OkGo
         * client.
         */
        private static final OkHttpClient client = HttpClientFactory.buildClient(
                BaseApplication.getApplication(), 120, TimeUnit.SECONDS);
    }
}
