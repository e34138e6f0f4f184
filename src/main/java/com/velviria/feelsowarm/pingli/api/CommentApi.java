package com.velviria.feelsowarm.pingli.api;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.DetailModel.ViewPointModel;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.pingli.model.CommentListModel;
import com.velviria.feelsowarm.pingli.model.JoinListModel;
import com.velviria.feelsowarm.pingli.model.JudgingReleaseData;
import com.velviria.feelsowarm.pingli.model.PingliAvatarListModel;
import com.velviria.feelsowarm.pingli.model.PingliDetailModel;
import com.velviria.feelsowarm.pingli.model.PingliMainListModel;
import com.velviria.feelsowarm.pingli.model.SearchListModel;
import com.velviria.feelsowarm.pingli.model.StandListModel;
import com.velviria.feelsowarm.pingli.model.StandSideModel;
import com.velviria.feelsowarm.pingli.model.StatusModel;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;

/**
 * Requests of the judgement (debate) screens. Every request carries the caller's tag so the screen
 * can cancel it through OkGo. Methods taking an OnDataCallBack report the parsed body, or null
 * when the answer is unsuccessful or the request fails, and stay silent once the screen is
 * finishing; methods taking a JsonStreamCallback hand the whole response to it.
 */
public class CommentApi {

    /**
     * Object type of a viewpoint (answer) when it is commented on.
     */
    private static final String OBJ_TYPE_VIEWPOINT = "5";

    /**
     * Turns a response into a single call of callBack: the body on success, null otherwise.
     */
    private static <T> JsonStreamCallback<T> dataCallback(final Context context, final OrderAsync.OnDataCallBack<T> callBack) {
        return new JsonStreamCallback<T>() {
            @Override
            public void onSuccess(Response<T> response) {
                if (DensityUtils.isFinishing(context) || callBack == null) {
                    return;
                }
                callBack.onCallBack(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onError(Response<T> response) {
                super.onError(response);
                if (DensityUtils.isFinishing(context) || callBack == null) {
                    return;
                }
                callBack.onCallBack(null);
            }
        };
    }

    /**
     * One page of the judgement home list, newest first.
     */
    public static void getPingliList(Context context, String tag, int page, int pageSize,
                                     OrderAsync.OnDataCallBack<PingliMainListModel> callBack) {
        JsonStreamCallback<PingliMainListModel> callback = dataCallback(context, callBack);
        callback.setClazz(PingliMainListModel.class);
        OkGo.<PingliMainListModel>get(HttpApi.getApiUrl("/judge/list"))
                .tag(tag)
                .params("page", page)
                .params("page_size", pageSize)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }

    /**
     * The judgement itself: title, content, the two sides with their vote counts, the author.
     */
    public static void getDetail(Context context, String tag, int itemId, JsonStreamCallback<PingliDetailModel> callback) {
        OkGo.<PingliDetailModel>get(HttpApi.getApiUrl("/judge/detail"))
                .tag(tag)
                .params("id", itemId)
                .cacheKey("judge_detail_" + itemId)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(callback);
    }

    /**
     * Avatars of the users who joined the judgement.
     */
    public static void getRewardAvatars(Context context, String tag, int itemId, JsonStreamCallback<PingliAvatarListModel> callback) {
        OkGo.<PingliAvatarListModel>get(HttpApi.getApiUrl("/judge/join/avatar"))
                .tag(tag)
                .params("id", itemId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }

    /**
     * One page of the participant ranking of a judgement.
     */
    public static void getJoinList(Context context, String tag, int itemId, int page, int pageSize,
                                   OrderAsync.OnDataCallBack<JoinListModel> callBack) {
        JsonStreamCallback<JoinListModel> callback = dataCallback(context, callBack);
        callback.setClazz(JoinListModel.class);
        OkGo.<JoinListModel>get(HttpApi.getApiUrl("/judge/join/list"))
                .tag(tag)
                .params("id", itemId)
                .params("page", page)
                .params("page_size", pageSize)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }

    /**
     * The side the logged-in user took on a judgement: 0 none, -1 red, 1 blue.
     */
    public static void getUserSide(Context context, String tag, int itemId, OrderAsync.OnDataCallBack<StandSideModel> callBack) {
        JsonStreamCallback<StandSideModel> callback = dataCallback(context, callBack);
        callback.setClazz(StandSideModel.class);
        OkGo.<StandSideModel>get(HttpApi.getApiUrl("/judge/side"))
                .tag(tag)
                .params("id", itemId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }

    /**
     * Takes a side on a judgement: opinion -1 for red, 1 for blue.
     */
    public static void vote(Context context, String tag, int itemId, int opinion, OrderAsync.OnDataCallBack<StandSideModel> callBack) {
        JsonStreamCallback<StandSideModel> callback = dataCallback(context, callBack);
        callback.setClazz(StandSideModel.class);
        OkGo.<StandSideModel>post(HttpApi.getApiUrl("/judge/vote"))
                .tag(tag)
                .params("id", itemId)
                .params("side", opinion)
                .execute(callback);
    }

    /**
     * One page of the viewpoints posted on a judgement.
     */
    public static void getViewpointList(Context context, String tag, int itemId, int page, int pageSize,
                                        JsonStreamCallback<StandListModel> callback) {
        OkGo.<StandListModel>get(HttpApi.getApiUrl("/judge/viewpoint/list"))
                .tag(tag)
                .params("id", itemId)
                .params("page", page)
                .params("page_size", pageSize)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }

    /**
     * Posts the user's viewpoint on a judgement, on the side the user voted for. The answer carries
     * the id of the new viewpoint.
     */
    public static void postComment(Context context, String tag, int itemId, String content,
                                   OrderAsync.OnDataCallBack<StatusModel> callBack) {
        JsonStreamCallback<StatusModel> callback = dataCallback(context, callBack);
        callback.setClazz(StatusModel.class);
        OkGo.<StatusModel>post(HttpApi.getApiUrl("/judge/viewpoint"))
                .tag(tag)
                .params("id", itemId)
                .params("content", content)
                .execute(callback);
    }

    /**
     * One viewpoint (answer), with the id of the next one for the answer pager.
     */
    public static void getAnswerDetail(Context context, String tag, int answerId, JsonStreamCallback<ViewPointModel> callback) {
        OkGo.<ViewPointModel>get(HttpApi.getApiUrl("/judge/viewpoint/detail"))
                .tag(tag)
                .params("id", answerId)
                .cacheKey("judge_viewpoint_" + answerId)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(callback);
    }

    /**
     * The chosen comments of a viewpoint. An empty key asks for the first ones; otherwise the
     * comments after that key.
     */
    public static void getAnswerComments(Context context, String tag, String key, String answerId,
                                         JsonStreamCallback<CommentListModel> callback) {
        com.lzy.okgo.request.GetRequest<CommentListModel> request =
                OkGo.<CommentListModel>get(HttpApi.getApiUrl("/interaction/comment/chosen"));
        if (!TextUtils.isEmpty(key)) {
            request.params("key", key);
        }
        request.tag(tag)
                .params("obj_type", OBJ_TYPE_VIEWPOINT)
                .params("obj_id", answerId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }

    /**
     * One page of the comments on an object.
     */
    public static void loadComments(Context context, String tag, String objType, String objId, int page, int pageSize,
                                    JsonStreamCallback<CommentListModel> callback) {
        OkGo.<CommentListModel>get(HttpApi.getApiUrl("/interaction/comment/list"))
                .tag(tag)
                .params("obj_type", objType)
                .params("obj_id", objId)
                .params("page", page)
                .params("page_size", pageSize)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }

    /**
     * Posts a comment by userId on an object.
     */
    public static void postComment(Context context, String tag, String objType, String objId, String userId, String content,
                                   JsonStreamCallback<StatusModel> callback) {
        OkGo.<StatusModel>post(HttpApi.getApiUrl("/interaction/comment"))
                .tag(tag)
                .params("obj_type", objType)
                .params("obj_id", objId)
                .params("user_id", userId)
                .params("content", content)
                .execute(callback);
    }

    /**
     * Publishes a new debate: its theme, the theme's text and the red and blue viewpoints.
     */
    public static void releaseJudging(Context context, String tag, String theme, String content,
                                      String redOpinion, String blueOpinion,
                                      JsonStreamCallback<JudgingReleaseData> callback) {
        OkGo.<JudgingReleaseData>post(HttpApi.getApiUrl("/judge"))
                .tag(tag)
                .params("title", theme)
                .params("content", content)
                .params("red_opinion", redOpinion)
                .params("blue_opinion", blueOpinion)
                .execute(callback);
    }

    /**
     * Debates whose title matches keyword, through the search endpoint's "judgement" type.
     */
    public static void searchJudging(Context context, String tag, String keyword, int page,
                                     OrderAsync.OnDataCallBack<SearchListModel> callBack) {
        JsonStreamCallback<SearchListModel> callback = dataCallback(context, callBack);
        callback.setClazz(SearchListModel.class);
        OkGo.<SearchListModel>get(HttpApi.getApiUrl("/index/search/judgement"))
                .tag(tag)
                .params("keyword", keyword)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }
}
