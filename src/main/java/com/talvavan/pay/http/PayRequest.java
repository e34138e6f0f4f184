/*
 * Builds, signs and sends HTTP requests to a payment ordering service through OkGo, and hands each
 * parsed result to an OnDataCallBack. Every create*Request method builds the URL with buildUrl,
 * then adds HMAC-signed Host/Date/Authorization headers and app version/store headers, then its
 * parameters; the matching query/register/create method runs the request and reports null, false
 * or -1 when it fails. The static sandbox flag chooses hosts and scheme. The hmac credentials must
 * be non-empty before any request is built, and marketId is loaded lazily and then shared by all
 * requests. Order creation needs an installation id: createOrder reuses the one cached by
 * registerInstallation when the app version still matches, and otherwise registers first and then
 * posts the order.
 */
package com.talvavan.pay.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.init.AppConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import oms.mmc.pay.OrderAsync.OnDataCallBack;
import com.talvavan.pay.PayHelper;
import com.talvavan.pay.model.PayChannelModel;
import com.talvavan.pay.model.PayModuleModel;
import com.talvavan.pay.model.PayOrderModel;
import com.talvavan.pay.model.PayParams;
import com.talvavan.pay.model.PayPointModel;
import com.talvavan.pay.model.RecordModel;
import com.talvavan.pay.model.ResultModel;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oms.mmc.signature.SignatureUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.PackageUtils;
import oms.mmc.util.PreferenceUtils;
import oms.mmc.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRequest {
    /**
     * Chooses the sandbox or production hosts in getApiHost and getMoneyHost, and plain http
     * versus https in buildUrl.
     */
    private static boolean sandbox;
    /**
     * Store identifier sent in every request's common headers; it stays empty until
     * buildCommonHeaders first reads MARKET_ID from the app properties, and later calls reuse the
     * cached value.
     */
    private static String marketId;
    /**
     * Username placed in the Authorization header; buildSignedHeaders throws if it or the secret
     * is empty.
     */
    private static String hmacUsername;
    /**
     * Key for the HMAC-SHA1 signature; it is never sent itself, only the signature computed with
     * it.
     */
    private static String hmacSecret;


    private static String getApiHost() {
        return sandbox ? "sandbox-api.pay-service.example" : "api.pay-service.example";
    }

    private static String getMoneyHost() {
        return sandbox ? "sandbox.money.pay-service.example" : "money.pay-service.example";
    }

    public static String buildUrl(String path, String host) {
        return (AppConfig.serverUrl() != null ? AppConfig.serverUrl() : (sandbox ? "http://" : "https://") + host) + path;
    }

    public static String buildApiUrl(String path) {
        return buildUrl(path, getApiHost());
    }

    /**
     * Produces the date string used both in the Date header and in the signing string, so the
     * server can rebuild the exact text that was signed. Locale.US keeps day and month names in
     * English whatever the device language is, and the GMT zone matches the literal 'GMT' suffix.
     */
    public static String httpDate() {
        Date date = new Date();
        DateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return httpDateFormat.format(date);
    }

    /**
     * Signs with the shared static credentials and a fixed "HTTP/1.1" protocol. requestTarget is
     * the path alone, so query or form parameters added to the request afterwards are not part of
     * the signed line.
     */
    public static String buildAuthorization(String method, String dateString, String requestTarget) {
        return buildHmacAuthorization(hmacUsername, method, requestTarget, "HTTP/1.1", hmacSecret, dateString);
    }

    // Signs "date" and "request-line" with HMAC-SHA1
    public static String buildHmacAuthorization(String username, String method, String path, String protocol, String hmacSecret, String dateString) {
        // The line order must match the headers value below. Example: date D, method "POST", path
        // "/order_app/orders" gives "date: D\nPOST /order_app/orders HTTP/1.1", with the two lines
        // joined by a single newline.
        String signingString = String.format("date: %1$s\n%2$s %3$s %4$s", dateString, method, path, protocol);
        LogUtil.log((Object) "Header", "EncryptHeader===>" + signingString);
        // Names the signed parts in the same order they appear in signingString; the server uses
        // this list to rebuild the string before it checks the signature.
        String headers = "date request-line";
        try {
            // Raw HMAC-SHA1 digest bytes; SignatureUtils.encode turns them into the text placed in
            // the signature field.
            byte[] signature = hmacSha1(signingString, hmacSecret);
            return String.format("hmac username=\"%1$s\",algorithm=\"%2$s\",headers=\"%3$s\",signature=\"%4$s\"",
                    username, "hmac-sha1", headers, SignatureUtils.encode(signature));
        } catch (Exception e) {
            // Any failure in hashing or encoding ends up here, so the method returns null and
            // buildSignedHeaders stores that null as the Authorization value.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes both the key and the message as UTF-8 before computing HMAC-SHA1, so non-ASCII
     * secrets or paths sign the same way on both ends. It returns the 20-byte SHA-1 MAC and lets
     * checked exceptions reach the caller.
     */
    public static byte[] hmacSha1(String value, String key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
        return rawHmac;
    }

    /**
     * host must be the host the request really targets, because it is sent as the Host header.
     * httpDate is called only once here so that the Date header and the signature use the same
     * timestamp; reading the clock twice could produce two different seconds and break
     * verification.
     */
    public static HttpHeaders buildSignedHeaders(String host, String method, String path) {
        HttpHeaders httpHeaders = new HttpHeaders();

        // Checked before any header is added, so a missing configuration fails synchronously
        // inside every create*Request call instead of sending an unsigned request.
        if (TextUtils.isEmpty(hmacUsername) || TextUtils.isEmpty(hmacSecret))
            throw new IllegalArgumentException("请设置hmac的相关信息");

        httpHeaders.put("Host", host);

        String dateString = httpDate();
        httpHeaders.put("Date", dateString);

        String authorization = buildAuthorization(method, dateString, path);
        httpHeaders.put("Authorization", authorization);
        LogUtil.log((Object) "Header", "Header Host===>" + host);
        LogUtil.log((Object) "Header", "Header Date===>" + dateString);
        LogUtil.log((Object) "Header", "Header Authorization===>" + authorization);
        return httpHeaders;
    }

    /**
     * The MARKET_ID lookup runs only while marketId is empty, so after the first successful call
     * the value is shared by all requests. The version name is read again on every call.
     */
    public static HttpHeaders buildCommonHeaders(Context context) {

        if (TextUtils.isEmpty(marketId)) {
            marketId = DensityUtils.getAppProperty(context, "MARKET_ID");
            // A missing or empty MARKET_ID throws IllegalArgumentException; no request is built
            // and marketId stays empty, so the next call tries the lookup again.
            if (TextUtils.isEmpty(marketId))
                throw new IllegalArgumentException("必须在app.properties里面配置MARKET_ID");
        }

        HttpHeaders headers = new HttpHeaders();
        String appVersion = PackageUtils.getVersionName(context);
        headers.put("X-Talvavan-App-Version", appVersion);
        headers.put("X-Talvavan-App-Store", marketId);

        return headers;
    }

    /**
     * Builds the signed POST that registers this device and returns the server's installation id.
     * System, device, region, language and timezone values are sent as form parameters. The
     * generic type T lets callers pick the OkGo callback type.
     */
    public static <T> PostRequest<T> createInstallationRequest(final Context context, String tag) {
        String path = "/order_app/installations";
        PostRequest<T> postRequest = OkGo.post(buildApiUrl(path));
        postRequest.tag(tag);

        String method = postRequest.getMethod().toString();
        HttpHeaders headers = buildSignedHeaders(getApiHost(), method, path);
        postRequest.headers(headers);
        HttpHeaders commonHeaders = buildCommonHeaders(context);
        postRequest.headers(commonHeaders);

        postRequest.params("system", "Android");
        postRequest.params("system_version", Build.VERSION.RELEASE);
        postRequest.params("device_brand", Build.BRAND);
        postRequest.params("device_model", Build.MODEL);
        postRequest.params("device_sn", CommonUtils.getDeviceIdentifier(context));
        postRequest.params("device_name", Build.MANUFACTURER);

        // The locale comes from the app's resource configuration, so region and language follow
        // the configuration the app is running with.
        Locale locale = context.getResources().getConfiguration().locale;
        String deviceCountry = locale.getCountry();//获取国家ISO,KR
        String deviceLanguage = locale.getLanguage();//获取语言ISO,ko
        String deviceZone = TimeZone.getDefault().getID();//获取时区ID,Asia/Seoul

        postRequest.params("region", deviceCountry);
        postRequest.params("language", deviceLanguage);
        postRequest.params("timezone", deviceZone);

        return postRequest;
    }

    /**
     * On success it reads "id" from the JSON body and caches it together with the current version
     * name, because createOrder reuses the id only while that version still matches. If the body
     * cannot be parsed or the HTTP call fails, the callback receives null.
     */
    public static void registerInstallation(final Context context, String tag, final OnDataCallBack<String> callback) {
        PostRequest<String> postRequest = createInstallationRequest(context, tag);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    String installationId = jsonObject.getString("id");
                    // Storing is skipped when the context is no longer valid, but the callback
                    // still receives the id.
                    if (!PayHelper.isContextInvalid(context)) {
                        PreferenceUtils.putValue(context, "talvavan_pay_installed_id", installationId);
                        PreferenceUtils.putValue(context, "talvavan_pay_version_id", PackageUtils.getVersionName(context));
                    }
                    if (callback != null) {
                        callback.onCallBack(installationId);
                        // The return stops execution here so that control does not reach the null
                        // callback below after a successful delivery.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onCallBack(null);
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null) {
                    callback.onCallBack(null);
                }
            }
        });
    }

    /**
     * productId may hold several ids joined by "-", as queryPayPoints builds it; the id text goes
     * straight into the signed path.
     */
    public static <T> GetRequest<T> createProductRequest(Context context, String tag, String productId) {
        String path = "/order_app/products/" + productId;
        GetRequest<T> getRequest = OkGo.get(buildApiUrl(path));
        getRequest.tag(tag);

        String method = getRequest.getMethod().toString();
        HttpHeaders headers = buildSignedHeaders(getApiHost(), method, path);

        getRequest.headers(headers);
        HttpHeaders commonHeaders = buildCommonHeaders(context);
        getRequest.headers(commonHeaders);

        return getRequest;

    }

    /**
     * Turns the JSON product list in payParams into a single path segment and fetches the
     * pay-point model. Example: ids "a", "b", "c" give the path "/order_app/products/a-b-c"; an
     * empty list gives a path that ends with "/". Both the success and the error path forward
     * response.body().
     */
    public static void queryPayPoints(final Context context, String tag, final PayParams payParams, final OnDataCallBack<PayPointModel> callback) {
        Type listType = new TypeToken<List<PayParams.Products>>() {
        }.getType();
        List<PayParams.Products> productsList = (List<PayParams.Products>) GsonUtils.fromJson(payParams.getProductString(), listType);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < productsList.size(); i++) {
            PayParams.Products products = productsList.get(i);
            // Places a dash only between ids, so there is no leading or trailing dash.
            if (i != 0) {
                builder.append("-");
            }
            builder.append(products.getId());
        }
        GetRequest<PayPointModel> getRequest = createProductRequest(context, tag, builder.toString());
        getRequest.execute(new ModelCallback<PayPointModel>() {
            @Override
            public void onSuccess(Response<PayPointModel> response) {
                if (callback != null) {
                    callback.onCallBack(response.body());
                }
            }

            @Override
            public void onError(Response<PayPointModel> response) {
                if (callback != null) {
                    callback.onCallBack(response.body());
                }
            }
        });
    }

    /**
     * Builds the signed order POST. installation_id, products, module and channel are always sent.
     * record_id takes the place of entity_name and entity_attributes. Every other field is sent
     * only when it is present, so an empty string and a missing value are treated the same way.
     */
    public static <T> PostRequest<T> createOrderRequest(Context context, String tag, PayParams payParams) {
        String path = "/order_app/orders";
        PostRequest<T> postRequest = OkGo.post(buildApiUrl(path));
        postRequest.tag(tag);

        String method = postRequest.getMethod().toString();
        HttpHeaders headers = buildSignedHeaders(getApiHost(), method, path);
        postRequest.headers(headers);
        HttpHeaders commonHeaders = buildCommonHeaders(context);
        postRequest.headers(commonHeaders);

        postRequest.params("installation_id", payParams.getInstallationId());
        //Json转List
        Type listType = new TypeToken<List<PayParams.Products>>() {
        }.getType();
        List<PayParams.Products> productsList = (List<PayParams.Products>) GsonUtils.fromJson(payParams.getProductString(), listType);
        //创建json数组
        JsonArray jsonArray = new JsonArray();
        for (PayParams.Products products : productsList) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", products.getId());
            if (products.getParameters() != null) {
                // parameters is added through toString(), so the server receives it as a string
                // property inside each product object, not as a nested object.
                jsonObject.addProperty("parameters", products.getParameters().toString());
            }
            jsonArray.add(jsonObject);
        }

        // The whole product array is sent as one form field holding JSON text.
        postRequest.params("products", jsonArray.toString());

        // An existing record id takes priority; the entity name and attributes are sent only when
        // no record id is given.
        if (!TextUtils.isEmpty(payParams.getRecordId())) {
            postRequest.params("record_id", payParams.getRecordId());
        } else {
            postRequest.params("entity_name", payParams.getEntityName());
            postRequest.params("entity_attributes", GsonUtils.toJson(payParams.getEntityAttributes()));
        }

        postRequest.params("module", payParams.getModule());

        if (!TextUtils.isEmpty(payParams.getUserId())) {
            postRequest.params("user_id", payParams.getUserId());
        }

        if (!TextUtils.isEmpty(payParams.getSubject())) {
            postRequest.params("subject", payParams.getSubject());
        }

        if (!TextUtils.isEmpty(payParams.getDescription())) {
            postRequest.params("description", payParams.getDescription());
        }

        if (payParams.getCustomAmount() != null) {
            // Sent as a float through floatValue(); a null amount leaves the field out entirely.
            postRequest.params("custom_amount", payParams.getCustomAmount().floatValue());
        }

        if (!TextUtils.isEmpty(payParams.getCouponId())) {
            postRequest.params("coupon_id", payParams.getCouponId());
        }

        if (!TextUtils.isEmpty(payParams.getExtendInfo())) {
            postRequest.params("extend_info", payParams.getExtendInfo());
        }

        postRequest.params("channel", payParams.getChannel());

        if (!TextUtils.isEmpty(payParams.getLocation())) {
            postRequest.params("location", payParams.getLocation());
        }

        return postRequest;
    }

    /**
     * Makes sure payParams has an installation id before the order is posted, taking one of three
     * paths: use the id already in payParams, reuse the cached id, or register a new one first.
     * Every path ends in postOrder, except a failed registration, which reports null.
     */
    public static void createOrder(final Context context, String tag, final PayParams payParams, final OnDataCallBack<PayOrderModel> callback) {
        if (TextUtils.isEmpty(payParams.getInstallationId())) {

            String localVersionId = (String) PreferenceUtils.getValue(context, "talvavan_pay_version_id", "");
            String version = PackageUtils.getVersionName(context);
            String localInstalledId = null;
            // The cached installation id is only reused for the same app version
            if (localVersionId.equals(version)) {
                localInstalledId = (String) PreferenceUtils.getValue(context, "talvavan_pay_installed_id", "");
            }
            // Covers both a cache miss and a version mismatch, because in either case
            // localInstalledId is null or empty and a fresh registration follows.
            if (!TextUtils.isEmpty(localInstalledId)) {
                // Writes the id into the caller's payParams, so later calls with the same object
                // skip the lookup.
                payParams.setInstallationId(localInstalledId);
                postOrder(context, tag, payParams, callback);
            } else {
                // The callback is raw-typed, so the delivered Object is cast to String;
                // registerInstallation only ever passes a String or null.
                registerInstallation(context, tag, new OnDataCallBack() {
                    @Override
                    public void onCallBack(Object data) {
                        onInstallationIdReceived((String) data);
                    }

                    public void onInstallationIdReceived(String installationId) {
                        // A failed registration ends the flow: the order is not posted and the
                        // caller receives null.
                        if (TextUtils.isEmpty(installationId)) {
                            callback.onCallBack(null);
                        } else {
                            payParams.setInstallationId(installationId);
                            postOrder(context, tag, payParams, callback);
                        }
                    }
                });
            }
        } else {
            postOrder(context, tag, payParams, callback);
        }
    }

    /**
     * Runs the order request; an HTTP error gives null instead of the response body, unlike
     * queryOrder and queryChannels.
     */
    private static void postOrder(Context context, String tag, PayParams payParams, final OnDataCallBack<PayOrderModel> callback) {
        PostRequest<PayOrderModel> postRequest = createOrderRequest(context, tag, payParams);
        postRequest.execute(new ModelCallback<PayOrderModel>() {
            @Override
            public void onSuccess(Response<PayOrderModel> response) {
                if (callback != null) {
                    callback.onCallBack(response.body());
                }
            }

            @Override
            public void onError(Response<PayOrderModel> response) {
                if (callback != null) {
                    callback.onCallBack(null);
                }
            }
        });
    }

    /**
     * Signed GET for one order; orderId is placed directly in both the URL and the signed path.
     */
    public static <T> GetRequest<T> createOrderQueryRequest(Context context, String tag, String orderId) {
        String path = "/order_app/orders/" + orderId;
        GetRequest<T> getRequest = OkGo.get(buildApiUrl(path));
        getRequest.tag(tag);

        String method = getRequest.getMethod().toString();
        HttpHeaders headers = buildSignedHeaders(getApiHost(), method, path);
        getRequest.headers(headers);
        HttpHeaders commonHeaders = buildCommonHeaders(context);
        getRequest.headers(commonHeaders);

        return getRequest;
    }

    /**
     * Forwards response.body() on both success and error, so the caller tells the outcome apart by
     * the model it receives.
     */
    public static void queryOrder(Context context, String tag, String orderId, final OnDataCallBack<PayOrderModel> callback) {
        GetRequest<PayOrderModel> getRequest = createOrderQueryRequest(context, tag, orderId);
        getRequest.execute(new ModelCallback<PayOrderModel>() {
            @Override
            public void onSuccess(Response<PayOrderModel> response) {
                if (callback != null) {
                    callback.onCallBack(response.body());
                }
            }

            @Override
            public void onError(Response<PayOrderModel> response) {
                if (callback != null) {
                    callback.onCallBack(response.body());
                }
            }
        });
    }

    /**
     * Signed GET listing the payment channels available for appId.
     */
    public static <T> GetRequest<T> createChannelsRequest(Context context, String tag, String appId) {
        String path = "/order_app/apps/" + appId + "/channels";
        GetRequest<T> getRequest = OkGo.get(buildApiUrl(path));
        getRequest.tag(tag);

        String method = getRequest.getMethod().toString();
        HttpHeaders headers = buildSignedHeaders(getApiHost(), method, path);
        getRequest.headers(headers);
        HttpHeaders commonHeaders = buildCommonHeaders(context);
        getRequest.headers(commonHeaders);

        return getRequest;
    }

    /**
     * Same forwarding pattern as queryOrder: the body is passed on from both the success and the
     * error callback.
     */
    public static void queryChannels(Context context, String tag, String appId, final OnDataCallBack<ResultModel<PayChannelModel>> callback) {
        GetRequest<ResultModel<PayChannelModel>> getRequest = createChannelsRequest(context, tag, appId);
        getRequest.execute(new ModelCallback<ResultModel<PayChannelModel>>() {
            @Override
            public void onSuccess(Response<ResultModel<PayChannelModel>> response) {
                if (callback != null) {
                    callback.onCallBack(response.body());
                }
            }

            @Override
            public void onError(Response<ResultModel<PayChannelModel>> response) {
                if (callback != null) {
                    callback.onCallBack(response.body());
                }
            }
        });
    }

    /**
     * Signed GET for app pages filtered to type "service_link". IF_NONE_CACHE_REQUEST serves a
     * cached copy when one exists and otherwise goes to the network. cacheTime is in milliseconds,
     * so a stored entry lasts 1000 ms, and PayUrlCachePolicy is set as the policy that applies
     * this.
     */
    public static <T> GetRequest<T> createAppPagesRequest(Context context, String tag) {
        String path = "/order_app/apppages";
        GetRequest<T> getRequest = OkGo.get(buildApiUrl(path));
        getRequest.tag(tag);

        String method = getRequest.getMethod().toString();
        HttpHeaders headers = buildSignedHeaders(getApiHost(), method, path);
        getRequest.headers(headers);
        HttpHeaders commonHeaders = buildCommonHeaders(context);
        getRequest.headers(commonHeaders);
        getRequest.params("type", "service_link");
        getRequest.cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
        getRequest.cacheTime(1000);
        getRequest.cachePolicy(new PayUrlCachePolicy<T>(getRequest));

        return getRequest;
    }

    /**
     * Network and cache hits both go through parseServiceUrl, so the caller gets the same kind of
     * value whichever source answers.
     */
    public static void queryServiceLink(Context context, String tag, final OnDataCallBack<String> callback) {
        GetRequest<String> getRequest = createAppPagesRequest(context, tag);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                parseServiceUrl(response.body());
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                parseServiceUrl(response.body());
            }

            // Takes only the "url" of the first entry in "list". An empty list gives null. A
            // missing "list", a non-JSON body or a first entry without "url" throws, and the catch
            // turns that into a null callback.
            private void parseServiceUrl(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    String url = null;
                    if (jsonArray != null && jsonArray.length() > 0) {
                        url = jsonArray.getJSONObject(0).getString("url");
                    }
                    if (callback != null) {
                        callback.onCallBack(url);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onCallBack(null);
                    }
                }


            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null) {
                    callback.onCallBack(null);
                }
            }
        });
    }

    /**
     * Signed POST that links an installation id to a user id, with both sent as form parameters.
     */
    public static <T> PostRequest<T> createBindAccountRequest(Context context, String tag, String installationId, String userId) {
        String path = "/order_app/bind/account";
        PostRequest<T> postRequest = OkGo.post(buildApiUrl(path));
        postRequest.tag(tag);

        String method = postRequest.getMethod().toString();
        HttpHeaders headers = buildSignedHeaders(getApiHost(), method, path);
        postRequest.headers(headers);
        HttpHeaders commonHeaders = buildCommonHeaders(context);
        postRequest.headers(commonHeaders);

        postRequest.params("installation_id", installationId);
        postRequest.params("user_id", userId);
        return postRequest;
    }

    /**
     * Reports true only for status codes from 200 to 299 and does not look at the body. Example:
     * 204 gives true, 302 gives false, and a transport error also gives false.
     */
    public static void bindAccount(Context context, String tag, String installationId, String userId, final OnDataCallBack<Boolean> callback) {
        PostRequest<String> postRequest = createBindAccountRequest(context, tag, installationId, userId);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                int statusCode = response.code();
                if (statusCode < 300 && statusCode >= 200) {
                    if (callback != null) {
                        callback.onCallBack(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onCallBack(false);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null) {
                    callback.onCallBack(false);
                }
            }
        });
    }

    /**
     * Unlike the other requests, this one uses the money host for both the URL and the signed Host
     * header. order_id and channel_id are query parameters and are not covered by the signed
     * request line.
     */
    public static <T> GetRequest<T> createChargeRequest(Context context, String tag, String orderId, String channelId) {
        String host = getMoneyHost();
        String path = "/api/v1/charge";
        GetRequest<T> getRequest = OkGo.get(buildUrl(path, host));
        getRequest.tag(tag);

        String method = getRequest.getMethod().toString();
        HttpHeaders headers = buildSignedHeaders(host, method, path);
        getRequest.headers(headers);
        HttpHeaders commonHeaders = buildCommonHeaders(context);
        getRequest.headers(commonHeaders);

        getRequest.params("order_id", orderId);
        getRequest.params("channel_id", channelId);
        return getRequest;
    }

    /**
     * Passes the raw response body on unparsed. When the context is invalid, neither success nor
     * error calls the callback, so the caller gets no notice at all. The callback is called
     * without a null check, so it must be non-null.
     */
    public static void queryCharge(final Context context, String tag, String orderId, String channelId, final OnDataCallBack<String> callback) {
        GetRequest<String> getRequest = createChargeRequest(context, tag, orderId, channelId);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (PayHelper.isContextInvalid(context)) {
                    return;
                }
                callback.onCallBack(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                if (PayHelper.isContextInvalid(context)) {
                    return;
                }
                callback.onCallBack(null);
            }
        });
    }

    /**
     * Reads the integer "deleted" from the JSON body. Example: {"deleted":3} gives 3. A parse
     * failure or an HTTP error gives -1, which the caller can tell apart from a real count of 0.
     */
    private static final class DeletedCountCallback extends StringCallback {
        OnDataCallBack callback;

        DeletedCountCallback(final OnDataCallBack onDataCallBack) {
            this.callback = onDataCallBack;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            if (this.callback != null) {
                try {
                    final int deleted = new JSONObject(response.body()).getInt("deleted");
                    this.callback.onCallBack(deleted);
                }
                catch (Exception ex) {
                    this.callback.onCallBack(-1);
                }
            }
        }

        @Override
        public void onError(final Response<String> response) {
            if (this.callback != null) {
                this.callback.onCallBack(-1);
            }
        }
    }

    /**
     * Delivers the "id" string from the JSON body, or null on a parse failure or HTTP error.
     */
    private static final class IdCallback extends StringCallback {
        OnDataCallBack callback;

        IdCallback(final OnDataCallBack onDataCallBack) {
            this.callback = onDataCallBack;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            if (this.callback != null) {
                try {
                    final String string = new JSONObject(response.body()).getString("id");
                    this.callback.onCallBack(string);
                }
                catch (Exception ex) {
                    this.callback.onCallBack(null);
                }
            }
        }

        @Override
        public void onError(final Response<String> response) {
            if (this.callback != null) {
                this.callback.onCallBack(null);
            }
        }
    }

    /**
     * Delivers "jobs" through getString, so the caller receives text and has to parse any
     * structure inside it; a parse failure or an HTTP error gives null.
     */
    private static final class JobsCallback extends StringCallback {
        OnDataCallBack callback;

        JobsCallback(final OnDataCallBack onDataCallBack) {
            this.callback = onDataCallBack;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            if (this.callback != null) {
                try {
                    final String string = new JSONObject(response.body()).getString("jobs");
                    this.callback.onCallBack(string);
                }
                catch (Exception ex) {
                    this.callback.onCallBack(null);
                }
            }
        }

        @Override
        public void onError(final Response<String> response) {
            if (this.callback != null) {
                this.callback.onCallBack(null);
            }
        }
    }

    /**
     * Turning the response into ResultModel<RecordModel> is left to RecordCallback; this class
     * only forwards the body, on error as well as on success.
     */
    private static final class RecordResultsCallback extends RecordCallback {
        OnDataCallBack callback;

        RecordResultsCallback(final OnDataCallBack onDataCallBack) {
            this.callback = onDataCallBack;
        }

        @Override
        public void onSuccess(final Response<ResultModel<RecordModel>> response) {
            if (this.callback != null) {
                this.callback.onCallBack(response.body());
            }
        }

        @Override
        public void onError(final Response<ResultModel<RecordModel>> response) {
            if (this.callback != null) {
                this.callback.onCallBack(response.body());
            }
        }
    }

    /**
     * Forwards the ResultModel<PayModuleModel> parsed by ModelCallback on both paths, leaving the
     * caller to judge whether it is usable.
     */
    private static final class ModuleResultsCallback extends ModelCallback<ResultModel<PayModuleModel>> {
        OnDataCallBack callback;

        ModuleResultsCallback(final OnDataCallBack onDataCallBack) {
            this.callback = onDataCallBack;
        }

        @Override
        public void onSuccess(final Response<ResultModel<PayModuleModel>> response) {
            if (this.callback != null) {
                this.callback.onCallBack(response.body());
            }
        }

        @Override
        public void onError(final Response<ResultModel<PayModuleModel>> response) {
            if (this.callback != null) {
                this.callback.onCallBack(response.body());
            }
        }
    }

    /**
     * Same forwarding as the module callback, for a result list of pay points.
     */
    private static final class PayPointResultsCallback extends ModelCallback<ResultModel<PayPointModel>> {
        OnDataCallBack callback;

        PayPointResultsCallback(final OnDataCallBack onDataCallBack) {
            this.callback = onDataCallBack;
        }

        @Override
        public void onSuccess(final Response<ResultModel<PayPointModel>> response) {
            if (this.callback != null) {
                this.callback.onCallBack(response.body());
            }
        }

        @Override
        public void onError(final Response<ResultModel<PayPointModel>> response) {
            if (this.callback != null) {
                this.callback.onCallBack(response.body());
            }
        }
    }

    /**
     * Same forwarding as the module callback, for a result list of orders.
     */
    private static final class OrderResultsCallback extends ModelCallback<ResultModel<PayOrderModel>> {
        OnDataCallBack callback;

        OrderResultsCallback(final OnDataCallBack onDataCallBack) {
            this.callback = onDataCallBack;
        }

        @Override
        public void onSuccess(final Response<ResultModel<PayOrderModel>> response) {
            if (this.callback != null) {
                this.callback.onCallBack(response.body());
            }
        }

        @Override
        public void onError(final Response<ResultModel<PayOrderModel>> response) {
            if (this.callback != null) {
                this.callback.onCallBack(response.body());
            }
        }
    }

    /**
     * Chains a registration result into bindAccount. It keeps the tag, context and user id until
     * the installation id arrives, and reports false without binding if registration produced no
     * id.
     */
    private static final class InstallationBindCallback implements OnDataCallBack {
        OnDataCallBack callback;
        Context context;
        String tag;
        String userId;

        InstallationBindCallback(final String tag, final Context context, final String userId, final OnDataCallBack callback) {
            this.tag = tag;
            this.context = context;
            this.userId = userId;
            this.callback = callback;
        }

        @Override
        public void onCallBack(final Object o) {
            // The raw Object is cast to String; a registration callback only ever delivers a
            // String or null.
            this.onInstallationIdReceived((String)o);
        }

        public void onInstallationIdReceived(final String s) {
            if (TextUtils.isEmpty(s)) {
                this.callback.onCallBack(false);
            }
            else {
                PayRequest.bindAccount(this.context, this.tag, s, this.userId, this.callback);
            }
        }
    }

    /**
     * Delivers the boolean "paid" field of the JSON body. A missing field, a non-JSON body or an
     * HTTP error gives false, and an invalid context suppresses the callback entirely. The
     * callback must be non-null because it is called without a check.
     */
    private static final class PaidCallback extends StringCallback {
        Context context;
        OnDataCallBack callback;

        PaidCallback(final Context context, final OnDataCallBack callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            if (PayHelper.isContextInvalid(this.context)) {
                return;
            }
            try {
                boolean paid = new JSONObject(response.body()).getBoolean("paid");
                this.callback.onCallBack(paid);
                return;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                this.callback.onCallBack(false);
                return;
            }
        }

        @Override
        public void onError(final Response<String> response) {
            if (PayHelper.isContextInvalid(this.context)) {
                return;
            }
            this.callback.onCallBack(false);
        }
    }
}
