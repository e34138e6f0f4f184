/*
 * Singleton that builds OkGo GET, POST, PATCH and DELETE requests. Each request gets a tag, the
 * common channel headers and parameters filled in by a caller-supplied Consumer, then runs with
 * the given callback. setContext must be called first, because the headers and cache keys read
 * from that context. GET goes through getWithCache, the only place that applies retry counts and
 * caching, and postAndCopyParams also hands a copy of the parameters to HttpApi for signing.
 */
package com.velviria.feelsowarm.base.http;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PatchRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpClient {

	private static HttpClient instance = new HttpClient();
	/**
	 * Application context that addCommonHeaders and the cache key read; it stays null until
	 * setContext is called.
	 */
	private Context context;

	public static HttpClient getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public <T> void get(String tag, String api, Consumer<Map<String, String>> params, boolean shouldCache, com.lzy.okgo.callback.AbsCallback<T> callback) {
		get(tag, api, params, shouldCache, -1, callback);
	}

	// shouldCache is not applied here: the request always goes out without cache
	public <T> void get(String tag, String api, Consumer<Map<String, String>> params, boolean shouldCache, int retryCount, com.lzy.okgo.callback.AbsCallback<T> callback) {
		getWithCache(tag, HttpApi.getApiUrl(api), params, false, retryCount, callback);
	}

	/**
	 * Unlike the other methods, this one uses api as a full URL and does not pass it through
	 * HttpApi.getApiUrl.
	 */
	public <T> void getWithCache(String tag, String api, Consumer<Map<String, String>> params, boolean shouldCache, int retryCount, com.lzy.okgo.callback.AbsCallback<T> callback) {

		GetRequest getRequest = OkGo.get(api);
		getRequest.tag(tag);

		addCommonHeaders(getRequest);

		Map<String, String> paramsMap = buildParams(params);
		// false adds these parameters to the request instead of replacing ones already on it.
		getRequest.params(paramsMap, false);

        if (callback instanceof GsonCallback) {
            GsonCallback gsonCallback = (GsonCallback) callback;
            // Lets a GsonCallback pass cached results to handleData only when caching is on for
            // this request.
            gsonCallback.setCallOnCache(shouldCache);
        }
		if (retryCount != -1) {
			getRequest.retryCount(retryCount);
		}

		if (shouldCache) {
			getRequest.cacheKey(api.replaceAll("/", "_") + DateUtils.getLocaleLanguage(context));
			// Tries the network first and reads the cached copy only when the request fails.
			getRequest.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
			// -1 means the cached entry never expires.
			getRequest.cacheTime(-1);
		}

		getRequest.execute(callback);
	}

	public <T> void post(String tag, String api, Consumer<Map<String, String>> params, com.lzy.okgo.callback.AbsCallback<T> callback) {
		PostRequest postRequest = OkGo.post(HttpApi.getApiUrl(api));
		postRequest.tag(tag);

		addCommonHeaders(postRequest);

		Map<String, String> paramsMap = buildParams(params);
		postRequest.params(paramsMap, false);
		postRequest.execute(callback);
	}

	private void addCommonHeaders(Request request) {
		String channel = AppUtils.getNetChannel(context);
		request.headers("channel", channel);
		// Only the oppo channel carries the extra stored oppo_id header.
		if ("oppo".equals(channel)) {
			request.headers("oppo_id", SpUtils.getString("oppo_id"));
		}
	}

	public <T> void postAndCopyParams(String tag, String api, Consumer<Map<String, String>> params, com.lzy.okgo.callback.AbsCallback<T> callback) {
		PostRequest postRequest = OkGo.post(HttpApi.getApiUrl(api));
		postRequest.tag(tag);

		addCommonHeaders(postRequest);

		Map<String, String> paramsMap = buildParams(params);
		postRequest.params(paramsMap, false);

		// The copy constructor needs a non-null map, so params must be set and its consumer must
		// not throw. Changes made to the copy do not touch paramsMap.
		HttpApi.addSignedParams(postRequest, new HashMap<>(paramsMap));

		postRequest.execute(callback);

	}

	public <T> void patch(String tag, String api, Consumer<Map<String, String>> params, com.lzy.okgo.callback.AbsCallback<T> callback) {
		PatchRequest patchRequest = OkGo.patch(HttpApi.getApiUrl(api));
		patchRequest.tag(tag);

		addCommonHeaders(patchRequest);

		Map<String, String> paramsMap = buildParams(params);
		patchRequest.params(paramsMap, false);

		patchRequest.execute(callback);
	}

	public <T> void delete(String tag, String api, Consumer<Map<String, String>> params, com.lzy.okgo.callback.AbsCallback<T> callback) {
		DeleteRequest deleteRequest = OkGo.delete(HttpApi.getApiUrl(api));
		deleteRequest.tag(tag);

		addCommonHeaders(deleteRequest);

		Map<String, String> paramsMap = buildParams(params);
		deleteRequest.params(paramsMap, false);

		deleteRequest.execute(callback);
	}

	private Map<String, String> buildParams(Consumer<Map<String, String>> params) {
		// Returns null when params is null or its consumer throws, so a failing consumer's partial
		// entries are dropped.
		Map<String, String> paramsMap = null;
		if (params != null) {
			try {
				paramsMap = new HashMap<>();
				params.accept(paramsMap);
			} catch (Exception e) {
				e.printStackTrace();
				paramsMap = null;
			}
		}
		return paramsMap;
	}

}
