/*
 * Static request helpers for the discover screens, each issuing one GET through OkGo against a
 * path resolved by HttpApi.getApiUrl and tagged with the caller's tag. Most wrap the response in a
 * JsonStreamCallback and report to an OrderAsync.OnDataCallBack, passing the parsed body on
 * success and null on any failure. A few hand the caller's own callback straight to execute. Two
 * go through HttpRequests.request and report an Optional to a Consumer instead. Cache keys carry
 * the locale language from DateUtils, so entries differ per language.
 */
package com.velviria.feelsowarm.discover.api;

import android.content.Context;

import com.annimon.stream.function.Consumer;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.CompanyPersonModel;
import com.velviria.feelsowarm.base.bean.DetailModel.RecommendationModel;
import com.velviria.feelsowarm.base.bean.DetailModel.VideoDetailModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.JsonObjectCallBack;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.discover.model.ArticleNewListModel;
import com.velviria.feelsowarm.discover.model.CategoryLabelModel;
import com.velviria.feelsowarm.discover.model.PopularityCommentModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;

import org.json.JSONObject;

public class DiscoverApi {

    /**
     * Fetches one page of recommendations for a category. The caller sees a list on success and
     * null otherwise, so a null means failure, not an empty page. Nothing is delivered when the
     * context is finishing.
     */
    public static void loadRecommendations(final Context context, final String tag,
                                           int catId, int page,
                                           final OrderAsync.OnDataCallBack<List<RecommendationModel>> callback) {
        // cacheTime 7200000 ms is two hours. The key joins a fixed prefix with the locale
        // language, e.g. "recommendation_en" when the language reads "en".
        OkGo.<ArrayList<RecommendationModel>>get(HttpApi.getApiUrl("/index/recommendation"))
                .tag(tag)
                .params("cat_id", catId)
                .params("page", page)
                .cacheKey("recommendation_" + DateUtils.getLocaleLanguage(context))
                .cacheMode(CacheMode.NO_CACHE)
                .cacheTime(7200000L)
                .execute(new JsonStreamCallback<ArrayList<RecommendationModel>>() {
                    @Override
                    public void onSuccess(Response<ArrayList<RecommendationModel>> response) {
                        // This guard runs before the callback, so a screen that is finishing gets
                        // no result and the callback is never called for this request.
                        if (DensityUtils.isFinishing(context)) {
                            return;
                        }
                        if (callback != null) {
                            // A delivered response that is not successful is reported as null, the
                            // same value onError uses, so callers have a single failure signal.
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<ArrayList<RecommendationModel>> response) {
                        // super.onError runs first, so the base callback's own error handling
                        // happens even when the early return below skips the callback.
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

    /**
     * The path is built by appending videoId directly, e.g. id 42 gives "/video/view/42". The
     * caller's JsonStreamCallback gets success and error itself, with no finishing check or null
     * mapping here.
     */
    public static void loadVideoDetail(
            final Context context,
            final String tag,
            final String videoId,
            JsonStreamCallback<VideoDetailModel> callback
    ) {
        OkGo.<VideoDetailModel>get(HttpApi.getApiUrl("/video/view/" + videoId))
                .tag(tag)
                .cacheKey("video_list_" + DateUtils.getLocaleLanguage(context))
                .cacheMode(CacheMode.NO_CACHE)
                .cacheTime(7200000L)
                .execute(callback);
    }

    /**
     * Asks for the praise state of an object named by its type code and id. It reports a
     * StateResult, or null on failure, in the same way as loadRecommendations.
     */
    public static void loadPraiseStatus(
            final Context context,
            final String tag,
            final int objType,
            final String objId,
            final OrderAsync.OnDataCallBack<StateResult> callback
    ) {
        OkGo.<StateResult>get(HttpApi.getApiUrl("/interaction/praise/status"))
                .tag(tag)
                .params("obj_type", objType)
                .params("obj_id", objId)
                .cacheKey("praise_status_" + DateUtils.getLocaleLanguage(context))
                .cacheMode(CacheMode.NO_CACHE)
                .cacheTime(7200000L)
                .execute(new JsonStreamCallback<StateResult>() {
                    @Override
                    public void onSuccess(Response<StateResult> response) {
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
                    public void onError(Response<StateResult> response) {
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

    /**
     * Requests recommended teachers and reports them to the listener as an Optional list of
     * MultiItemEntity, with the items parsed as CompanyPersonModel.
     */
    public static void loadTeacherRecommendations(final Context context, final String tag,
                                                  Consumer<com.annimon.stream.Optional<List<? extends
                                                          MultiItemEntity>>>
                                                          listener) {
        // An anonymous TypeToken subclass keeps the generic List<CompanyPersonModel> type at
        // runtime, which a plain class literal cannot carry because of erasure.
        Type type = new TypeToken<List<CompanyPersonModel>>() {
        }.getType();
        // The context is not used here. The request goes through HttpRequests with a params hook
        // that forwards to handleParams.
        HttpRequests.request(tag, "/company/teacher/recommend", type, httpParams -> handleParams(httpParams), listener);
    }

    public static void loadPopularityComments(final Context
                                                      context,
                                              final String tag,
                                              Consumer<com
                                                      .annimon.stream.Optional<PopularityCommentModel>>
                                                      listener) {
        // Passes a class literal because the body is a single object, and null where
        // loadTeacherRecommendations passes its params hook.
        HttpRequests.request(tag, "/live/lobby/popularity/ex", PopularityCommentModel.class, null, listener);
    }

    /**
     * Loads one page of the article list. The body arrives as an ArticleNewListModel, and null
     * reaches the callback on an unsuccessful response or an error.
     */
    public static void loadArticleList(
            final Context context,
            final String tag,
            int page,
            OrderAsync.OnDataCallBack<ArticleNewListModel> callback) {
        OkGo.<ArticleNewListModel>get(HttpApi.getApiUrl("/article/v1/list"))
                .tag(tag)
                .params("page", page)
                .cacheKey("LeaveSingleArticle_" + DateUtils.getLocaleLanguage(context))
                .cacheMode(CacheMode.NO_CACHE)
                .cacheTime(7200000L)
                .execute(new JsonStreamCallback<ArticleNewListModel>() {
                    @Override
                    public void onSuccess(Response<ArticleNewListModel> response) {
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
                    public void onError(Response<ArticleNewListModel> response) {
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

    /**
     * Loads the discover categories, one tab each. A cached list is handed to the callback first
     * (onCacheSuccess), then the network answer (onSuccess).
     */
    public static void requestCategoryList(final Context context, final String tag, int type,
                                           JsonStreamCallback<List<CategoryLabelModel>> callback) {
        // The type is part of the cache key, so each category type keeps its own cached list per
        // language, e.g. type 2 with language "en" is stored as "discover_category_2_en".
        OkGo.<List<CategoryLabelModel>>get(HttpApi.getApiUrl("/index/category"))
                .tag(tag)
                .params("type", type)
                .cacheKey("discover_category_" + type + "_" + DateUtils.getLocaleLanguage(context))
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheTime(7200000L)
                .execute(callback);
    }

    /**
     * Loads the talent leaderboard; the callback gets the answer as a JSON object whose "list"
     * holds the ranked talents.
     */
    public static void requestTalentRank(final Context context, final String tag, JsonObjectCallBack callback) {
        // No parameters, cache key or lifetime are set. Under NO_CACHE every call goes to the
        // network, and the JSON object is passed as is to the caller's callback.
        OkGo.<JSONObject>get(HttpApi.getApiUrl("/index/talent/rank"))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }

    private static void handleParams(HttpParams httpParams) {

    }

}
