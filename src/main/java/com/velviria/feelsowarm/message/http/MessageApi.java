/*
 * Wraps the message module's GET endpoints on OkGo. Each method builds a request from a
 * MessageUrls path or a literal path, tags it with the caller's tag, adds page or search
 * parameters, and for the model types parses the JSON body through JsonStreamCallback. Most
 * methods report through a single-argument OnDataCallBack: the parsed body on success and null on
 * a failed status or error, and their success and error paths skip the call once the context is
 * invalid. The two search methods hand the caller's own callback to OkGo, and requestUserInfo runs
 * synchronously and returns raw text.
 */
package com.velviria.feelsowarm.message.http;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.UrlUtils;
import com.velviria.feelsowarm.message.comment.CommentModel;
import com.velviria.feelsowarm.message.fans.FansListModel;
import com.velviria.feelsowarm.message.model.FriendListModel;
import com.velviria.feelsowarm.message.model.StateNumberModel;
import com.velviria.feelsowarm.message.model.VisitListModel;
import com.velviria.feelsowarm.message.zan.PraiseModel;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;

import org.json.JSONObject;

/**
 * Extends HttpApi, so its static helpers such as changeFollowState can also be reached through
 * this class.
 */
public class MessageApi extends HttpApi {

    /**
     * No cacheMode is set here, so OkGo's globally configured mode applies; onCacheSuccess fires
     * only under a mode that reads the cache.
     */
    public static void getVisitHistory(Context context, String tag, int page, OrderAsync.OnDataCallBack<VisitListModel> callback) {
        OkGo.<VisitListModel>get(UrlUtils.getApiUrl(MessageUrls.GET_VISIT_HISTORY))
                .tag(tag)
                .params("page", page)
                .execute(new JsonStreamCallback<VisitListModel>() {
                    @Override
                    public void onSuccess(Response<VisitListModel> response) {
                        // When DensityUtils.isContextInvalid reports the context gone, the
                        // callback is simply not called.
                        if (DensityUtils.isContextInvalid(context)) return;

                        // A successful HTTP response passes the parsed body and any other status
                        // passes null, so callers treat null as failure.
                        if (callback != null) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<VisitListModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) callback.onCallBack(null);
                    }

                    @Override
                    public void onCacheSuccess(Response<VisitListModel> response) {
                        // Cached bodies are marked with setFromCache(true) before delivery, so the
                        // caller can tell them apart from fresh data.
                        if (response.isSuccessful()) {
                            VisitListModel model = response.body();
                            model.setFromCache(true);
                            callback.onCallBack(model);
                        } else {
                            callback.onCallBack(null);
                        }
                    }
                });
    }

    /**
     * NO_CACHE makes OkGo neither read nor write the cache, so answers arrive only through
     * onSuccess or onError and the cacheKey is not consulted.
     */
    public static void getCommentedList(Context context, String tag, int page, OrderAsync.OnDataCallBack<CommentModel> callback) {
        OkGo.<CommentModel>get(UrlUtils.getApiUrl(MessageUrls.GET_COMMENTED_LIST))
                .tag(tag)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .cacheKey("message_comment_")
                .execute(new JsonStreamCallback<CommentModel>() {
                    @Override
                    public void onSuccess(Response<CommentModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<CommentModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) callback.onCallBack(null);
                    }

                    // Same shape as the other cache handlers, with the context and null-callback
                    // checks applied first.
                    @Override
                    public void onCacheSuccess(Response<CommentModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) {
                            if (response.isSuccessful()) {
                                CommentModel model = response.body();
                                model.setFromCache(true);
                                callback.onCallBack(model);
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as getCommentedList, applied to the praise list, with its own cache key.
     */
    public static void getPraisedList(Context context, String tag, int page, OrderAsync.OnDataCallBack<PraiseModel> callback) {
        OkGo.<PraiseModel>get(UrlUtils.getApiUrl(MessageUrls.GET_PRAISED_LIST))
                .tag(tag)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .cacheKey("message_praise_")
                .execute(new JsonStreamCallback<PraiseModel>() {
                    @Override
                    public void onSuccess(Response<PraiseModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<PraiseModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) callback.onCallBack(null);
                    }

                    @Override
                    public void onCacheSuccess(Response<PraiseModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) {
                            if (response.isSuccessful()) {
                                PraiseModel model = response.body();
                                model.setFromCache(true);
                                callback.onCallBack(model);
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }
                });
    }

    /**
     * Reads the body as plain text and extracts user_id itself, since this answer is not mapped to
     * a model class.
     */
    public static void getUserId(Context context, String wfId, String tag, OrderAsync.OnDataCallBack<String> callback) {
        OkGo.<String>get(UrlUtils.getApiUrl(MessageUrls.GET_USER_ID))
                .tag(tag)
                .params("wf_id", wfId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) {
                            if (response.isSuccessful()) {
                                try {
                                    // optString gives an empty string when user_id is absent. If
                                    // the body is not a JSON object, the exception is printed and
                                    // the callback is not called.
                                    JSONObject json = new JSONObject(response.body());
                                    callback.onCallBack(json.optString("user_id"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) callback.onCallBack(null);
                    }
                });
    }

    /**
     * The /user/user_id answer for a wf_id as raw JSON text ({"user_id": ..., "label": ...}). The
     * request runs on the calling thread, so call it off the main thread. Null when it fails.
     */
    public static String requestUserInfo(Context context, String tag, String wfId) {
        // execute() without a callback returns the okhttp3 Response directly; try-with-resources
        // closes it on every path, which releases the connection after the body is read.
        try (okhttp3.Response response = OkGo.<String>get(UrlUtils.getApiUrl(MessageUrls.GET_USER_ID))
                .tag(tag)
                .params("wf_id", wfId)
                .execute()) {
            // A non-2xx status or a missing body returns null before anything is read.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // string() reads the whole body into memory and can be called only once per response.
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * follow_uid is the signed-in user's id, supplied by FansFragment. No cacheMode is set, so
     * when the global mode reads the cache, one request can produce a cached answer and then a
     * network answer, and onFansLoaded handles the two separately.
     */
    public static void getFollowedList(Context context, String tag, int page, String userId, OrderAsync.OnDataCallBack<FansListModel> callback) {
        OkGo.<FansListModel>get(UrlUtils.getApiUrl(MessageUrls.GET_FOLLOWED_LIST))
                .tag(tag)
                .params("page", page)
                .params("follow_uid", userId)
                .execute(new JsonStreamCallback<FansListModel>() {
                    @Override
                    public void onSuccess(Response<FansListModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<FansListModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) callback.onCallBack(null);
                    }

                    @Override
                    public void onCacheSuccess(Response<FansListModel> response) {
                        // The cached body gets setFromCache(true); FansFragment's onFansLoaded
                        // branches on the model's cache flag.
                        if (response.isSuccessful()) {
                            FansListModel model = response.body();
                            model.setFromCache(true);
                            callback.onCallBack(model);
                        } else {
                            callback.onCallBack(null);
                        }
                    }
                });
    }

    /**
     * Friend list without caching, with the same null-on-failure contract.
     */
    public static void getFriendList(Context context, String tag, int page, OrderAsync.OnDataCallBack<FriendListModel> callback) {
        OkGo.<FriendListModel>get(UrlUtils.getApiUrl(MessageUrls.GET_FRIEND_LIST))
                .tag(tag)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<FriendListModel>() {
                    @Override
                    public void onSuccess(Response<FriendListModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<FriendListModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) callback.onCallBack(null);
                    }
                });
    }

    /**
     * The caller's JsonStreamCallback goes straight to OkGo, so that caller handles success,
     * errors and context checks itself. cacheTime is 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours,
     * and the key varies by locale language, though NO_CACHE means neither is read.
     */
    public static void searchFriends(Context context, String tag, String keyword, com.velviria.feelsowarm.base.http.JsonStreamCallback<FriendListModel> callback) {
        OkGo.<FriendListModel>get(UrlUtils.getApiUrl("/interaction/friend/search"))
                .tag(tag)
                .params("keyword", keyword)
                .cacheKey("keywordlist_" + DateUtils.getLocaleLanguage(context))
                .cacheMode(CacheMode.NO_CACHE)
                .cacheTime(2 * 60 * 60 * 1000)
                .execute(callback);
    }

    /**
     * Fetches the notice counts; it sends no parameters besides the tag.
     */
    public static void getNoticeNum(Context context, String tag, OrderAsync.OnDataCallBack<StateNumberModel> callback) {
        OkGo.<StateNumberModel>get(UrlUtils.getApiUrl(MessageUrls.GET_NOTICE_NUM))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<StateNumberModel>() {
                    @Override
                    public void onSuccess(Response<StateNumberModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<StateNumberModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) callback.onCallBack(null);
                    }
                });
    }

    /**
     * Uses a literal path and parses into the same FansListModel as getFollowedList, but sends no
     * follow_uid and has no cache handler.
     */
    public static void getFansList(Context context, String tag, int page, OrderAsync.OnDataCallBack<FansListModel> callback) {
        OkGo.<FansListModel>get(UrlUtils.getApiUrl("/interaction/fans/index"))
                .tag(tag)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<FansListModel>() {
                    @Override
                    public void onSuccess(Response<FansListModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<FansListModel> response) {
                        if (DensityUtils.isContextInvalid(context)) return;

                        if (callback != null) callback.onCallBack(null);
                    }
                });
    }

    /**
     * Works like searchFriends with an added page parameter. Its cache key string matches the one
     * in searchFriends, and under NO_CACHE neither key is used.
     */
    public static void searchFans(Context context, String tag, String keyword, int page, com.velviria.feelsowarm.base.http.JsonStreamCallback<FansListModel> callback) {
        OkGo.<FansListModel>get(UrlUtils.getApiUrl("/interaction/fans/search/index"))
                .tag(tag)
                .params("keyword", keyword)
                .params("page", page)
                .cacheKey("keywordlist_" + DateUtils.getLocaleLanguage(context))
                .cacheMode(CacheMode.NO_CACHE)
                .cacheTime(2 * 60 * 60 * 1000)
                .execute(callback);
    }
}
