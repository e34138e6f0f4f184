/*
 * Sends OkGo GET requests for hot searches, several kinds of search results and recommendations,
 * and delivers each result through an OrderAsync callback. Every method builds its URL with
 * UrlUtils, tags the request, turns caching off and parses the body into a typed model. In
 * onSuccess, a successful response goes straight to the caller; any other response is sent to
 * onError. onError tries to parse the raw body as the expected type. If nothing parses, it
 * substitutes an empty model flagged requestError. Both callbacks drop the result when the context
 * is finishing or the callback is null.
 */
package com.velviria.feelsowarm.search.api;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.UrlUtils;
import com.velviria.feelsowarm.search.bean.HotSearchModel;
import com.velviria.feelsowarm.search.bean.SearchRecommendModel;
import com.velviria.feelsowarm.search.bean.SearchResultModel;
import com.velviria.feelsowarm.search.bean.SearchResultPingLiModel;
import com.velviria.feelsowarm.search.bean.SearchResultUserModel;
import com.velviria.feelsowarm.search.bean.SearchResultVideoModel;
import com.velviria.feelsowarm.search.bean.SearchResultWarmWordModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;

public class SearchApi extends HttpApi {
    /**
     * 热搜
     */
    public static void getHotSearch(final Context context, String tag, final OrderAsync.OnDataCallBack<List<HotSearchModel>> onDataCallBack) {
        // The path is turned into a full API URL by UrlUtils, and the product id is sent as
        // app_id.
        String apiUrl = UrlUtils.getApiUrl("/index/hot/search");
        // The tag groups this request with others sharing it for cancellation. NO_CACHE makes
        // every call go to the network, so no stored list is returned.
        OkGo.<List<HotSearchModel>>get(apiUrl)
                .tag(tag)
                .params("app_id", AppUtils.getProductId())
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<List<HotSearchModel>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<List<HotSearchModel>> response) {
                    // Stops here when the screen is finishing, so callers never get a result after
                    // their context is closing. A null callback likewise discards the result.
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }
                        // A response that arrives here without success takes the same fallback
                        // path as onError, so callers see one shape of result for every failure.
                        if (response.isSuccessful()) {
                            onDataCallBack.onCallBack(response.body());
                        } else {
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<List<HotSearchModel>> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }

                        // Stays null unless the error body parses into an array.
                        List<HotSearchModel> list = null;
                        // Checks both the raw response and its body first, because a request that
                        // never reached a server may have neither.
                        if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                            String data = null;
                            try {
                                // Reading the body as a string consumes it, so it can be read only
                                // once here.
                                data = response.getRawResponse().body().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(data)) {
                                // The error body is parsed as an array of models. A null parse
                                // leaves list null.
                                HotSearchModel[] parsed = GsonHolder.fromJson(data, HotSearchModel[].class);
                                if (parsed != null) {
                                    list = new ArrayList<>(Arrays.asList(parsed));
                                }
                            }
                        }

                        // With nothing parsed, the caller still gets a one-item list whose single
                        // entry is flagged. For example, a failed request with no body yields
                        // [model with requestError = true], which is not an empty result.
                        if (list == null) {
                            list = new ArrayList<>();
                            HotSearchModel model = new HotSearchModel();
                            model.setRequestError(true);
                            list.add(model);
                        }

                        // Every entry, whether parsed or the placeholder, leaves flagged. Callers
                        // must check the flag rather than treat a non-empty list as success.
                        for (HotSearchModel model : list) {
                            if (!model.isRequestError()) {
                                model.setRequestError(true);
                            }
                        }

                        // Failure still goes through the same callback as success. The flag is the
                        // only way to tell them apart.
                        onDataCallBack.onCallBack(list);
                    }
                });
    }

    /**
     * 搜索结果
     */
    public static void search(final Context context, String tag, String keyword, int page, String type, final OrderAsync.OnDataCallBack<SearchResultModel> onDataCallBack) {
        // type becomes the last path segment, so one method serves several result kinds. For
        // example, type "x" requests "/index/search/x" resolved by UrlUtils.
        String apiUrl = UrlUtils.getApiUrl("/index/search/" + type);
        // The keyword and page number go as query parameters, and every page is fetched fresh
        // because caching is off.
        OkGo.<SearchResultModel>get(apiUrl)
                .tag(tag)
                .params("keyword", keyword)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<SearchResultModel>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<SearchResultModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }
                        // A response that is not successful goes on to the fallback parsing in
                        // onError.
                        if (response.isSuccessful()) {
                            onDataCallBack.onCallBack(response.body());
                        } else {
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<SearchResultModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }

                        // Unlike getHotSearch, a model parsed from an error body is passed on as
                        // it is, without forcing requestError. Only the empty fallback below gets
                        // the flag.
                        SearchResultModel model = null;
                        if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                            String data = null;
                            try {
                                data = response.getRawResponse().body().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // An empty or unread body skips parsing and falls through to the
                            // fallback model.
                            if (!TextUtils.isEmpty(data)) {
                                model = GsonHolder.fromJson(data, SearchResultModel.class);
                            }
                        }

                        // When nothing parsed, an empty SearchResultModel with requestError set
                        // tells the caller the request failed.
                        if (model == null) {
                            model = new SearchResultModel();
                            model.setRequestError(true);
                        }

                        // Failure uses the same callback as success.
                        onDataCallBack.onCallBack(model);
                    }
                });
    }

    /**
     * 搜索用户
     */
    public static void searchUser(final Context context, String tag, String keyword, int page, String type, final OrderAsync.OnDataCallBack<SearchResultUserModel> onDataCallBack) {
        // Same flow as search, but the body is parsed into SearchResultUserModel. The type passed
        // must name an endpoint whose JSON fits that class.
        String apiUrl = UrlUtils.getApiUrl("/index/search/" + type);
        OkGo.<SearchResultUserModel>get(apiUrl)
                .tag(tag)
                .params("keyword", keyword)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<SearchResultUserModel>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<SearchResultUserModel> response) {
                    // Drops the result for a finishing context or a null callback, the same as in
                    // the other methods.
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }
                        if (response.isSuccessful()) {
                            onDataCallBack.onCallBack(response.body());
                        } else {
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<SearchResultUserModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }

                        // Stays null unless the error body parses. Without a parse, the flagged
                        // empty model below is used.
                        SearchResultUserModel model = null;
                        if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                            String data = null;
                            try {
                                data = response.getRawResponse().body().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(data)) {
                                model = GsonHolder.fromJson(data, SearchResultUserModel.class);
                            }
                        }

                        // The flagged placeholder lets callers tell a failed request apart from a
                        // real response.
                        if (model == null) {
                            model = new SearchResultUserModel();
                            model.setRequestError(true);
                        }

                        onDataCallBack.onCallBack(model);
                    }
                });
    }

    /**
     * 搜索视频
     */
    public static void searchVideo(final Context context, String tag, String keyword, int page, String type, final OrderAsync.OnDataCallBack<SearchResultVideoModel> onDataCallBack) {
        // Same flow as search, but the body is parsed into SearchResultVideoModel. keyword and
        // page are sent the same way.
        String apiUrl = UrlUtils.getApiUrl("/index/search/" + type);
        OkGo.<SearchResultVideoModel>get(apiUrl)
                .tag(tag)
                .params("keyword", keyword)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<SearchResultVideoModel>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<SearchResultVideoModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }
                        if (response.isSuccessful()) {
                            onDataCallBack.onCallBack(response.body());
                        } else {
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<SearchResultVideoModel> response) {
                    // Results for a finishing context or a null callback are discarded.
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }

                        SearchResultVideoModel model = null;
                        if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                            String data = null;
                            try {
                                // A failed read leaves data null.
                                data = response.getRawResponse().body().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Parsing is tried only when the read returned text.
                            if (!TextUtils.isEmpty(data)) {
                                model = GsonHolder.fromJson(data, SearchResultVideoModel.class);
                            }
                        }

                        // With nothing parsed, the caller gets an empty model marked requestError.
                        if (model == null) {
                            model = new SearchResultVideoModel();
                            model.setRequestError(true);
                        }

                        onDataCallBack.onCallBack(model);
                    }
                });
    }

    /**
     * 搜索暖语
     */
    public static void searchWarmWord(final Context context, String tag, String keyword, int page, String type, final OrderAsync.OnDataCallBack<SearchResultWarmWordModel> onDataCallBack) {
        // Same flow as search, but the body is parsed into SearchResultWarmWordModel from the
        // endpoint chosen by type.
        String apiUrl = UrlUtils.getApiUrl("/index/search/" + type);
        OkGo.<SearchResultWarmWordModel>get(apiUrl)
                .tag(tag)
                .params("keyword", keyword)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<SearchResultWarmWordModel>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<SearchResultWarmWordModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }
                        // A response that is not successful falls back to the error path.
                        if (response.isSuccessful()) {
                            onDataCallBack.onCallBack(response.body());
                        } else {
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<SearchResultWarmWordModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }

                        SearchResultWarmWordModel model = null;
                        if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                            String data = null;
                            try {
                                // A failed read leaves data null.
                                data = response.getRawResponse().body().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(data)) {
                                model = GsonHolder.fromJson(data, SearchResultWarmWordModel.class);
                            }
                        }

                        // The placeholder model is flagged so callers can show an error state.
                        if (model == null) {
                            model = new SearchResultWarmWordModel();
                            model.setRequestError(true);
                        }

                        onDataCallBack.onCallBack(model);
                    }
                });
    }

    /**
     * 搜索评例
     */
    public static void searchPingLi(final Context context, String tag, String keyword, int page, String type, final OrderAsync.OnDataCallBack<SearchResultPingLiModel> onDataCallBack) {
        // Same flow as search, but the body is parsed into SearchResultPingLiModel. keyword and
        // page are sent as query parameters.
        String apiUrl = UrlUtils.getApiUrl("/index/search/" + type);
        OkGo.<SearchResultPingLiModel>get(apiUrl)
                .tag(tag)
                .params("keyword", keyword)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<SearchResultPingLiModel>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<SearchResultPingLiModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }
                        if (response.isSuccessful()) {
                            onDataCallBack.onCallBack(response.body());
                        } else {
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<SearchResultPingLiModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }

                        SearchResultPingLiModel model = null;
                        // The raw body is read only when both the raw response and its body exist.
                        if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                            String data = null;
                            try {
                                data = response.getRawResponse().body().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(data)) {
                                model = GsonHolder.fromJson(data, SearchResultPingLiModel.class);
                            }
                        }

                        // With no parse, an empty flagged SearchResultPingLiModel goes to the
                        // caller.
                        if (model == null) {
                            model = new SearchResultPingLiModel();
                            model.setRequestError(true);
                        }

                        onDataCallBack.onCallBack(model);
                    }
                });
    }

    /**
     * 搜索推荐
     */
    public static void searchRecommend(final Context context, String tag, String type, final OrderAsync.OnDataCallBack<SearchRecommendModel> onDataCallBack) {
        // Unlike the other search calls, this sends no keyword or page. The request is fixed by
        // type alone, for example "/index/search/x" for type "x".
        String apiUrl = UrlUtils.getApiUrl("/index/search/" + type);
        OkGo.<SearchRecommendModel>get(apiUrl)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<SearchRecommendModel>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<SearchRecommendModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }
                        // A response that is not successful takes the error path below.
                        if (response.isSuccessful()) {
                            onDataCallBack.onCallBack(response.body());
                        } else {
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<SearchRecommendModel> response) {
                    if (DensityUtils.isContextFinishing(context) || onDataCallBack == null) {
                        return;
                    }

                        // Stays null unless the error body parses into SearchRecommendModel.
                        SearchRecommendModel model = null;
                        if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                            String data = null;
                            try {
                                data = response.getRawResponse().body().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(data)) {
                                model = GsonHolder.fromJson(data, SearchRecommendModel.class);
                            }
                        }

                        // With nothing parsed, an empty recommendation model flagged requestError
                        // is delivered instead.
                        if (model == null) {
                            model = new SearchRecommendModel();
                            model.setRequestError(true);
                        }

                        // The same callback receives both real and placeholder results, so the
                        // caller has to check isRequestError.
                        onDataCallBack.onCallBack(model);
                    }
                });
    }
}
