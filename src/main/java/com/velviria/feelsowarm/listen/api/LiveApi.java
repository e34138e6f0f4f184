/*
 * Static HTTP calls for live rooms: creating and updating a room, following a user, checking
 * follow status, reading reward income and loading the channel list. All calls except updateLive
 * go through OkGo with caching off and are tagged with requestTag. Those calls reach their
 * OnDataCallBack only while the given context is not finishing and a callback is present. Failures
 * come back in the callback's value as a flagged error model, null, false or the raw body,
 * depending on the call.
 */
package com.velviria.feelsowarm.listen.api;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.AsyncErrorCallback;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.HttpToast;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.listen.bean.LiveChannelListBean;
import com.velviria.feelsowarm.listen.bean.NcoinBalanceModel;

import java.util.Map;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.DensityUtils;

public class LiveApi {

    /**
     * 创建直播
     */
    public static void createLive(Context context, final LiveModel model, String guests, boolean isDraft, boolean isSecret,
                                  boolean isPaid, int coins, String requestTag,
                                  final OrderAsync.OnDataCallBack<LiveModel> callback
    ) {
        // The full URL is built from the API base; the model supplies the theme, announcement,
        // cover image, start time and tag string.
        String url = HttpApi.getApiUrl("/live/add");
        // Newlines in the announcement are sent as the literal text "%0A" and the two flags as
        // "yes" or "no"; getAnnouncement must not return null here.
        PostRequest<LiveModel> request = OkGo
                .<LiveModel>post(url)
                .params("theme", model.getTheme())
                .params("announcement", model.getAnnouncement().replaceAll("\n", "%0A"))
                .params("image_url", model.getImageUrl())
                .params("live_at", model.getLiveAt())
                .params("tag", model.getTagStringPin())
                .params("is_draft", isDraft ? "yes" : "no")
                .params("secret", isSecret ? "yes" : "no")
        ;
        // Paid rooms add channel "pay" and the coin price, and free rooms send neither field.
        if (isPaid) {
            request.params("channel", "pay");
            request.params("coin", coins);
        }

        // Guests are sent only for a non-empty string, so null and "" both leave the field out.
        if (!TextUtils.isEmpty(guests)) {
            request.params("guests", guests);
        }

        request
                .tag(requestTag)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<LiveModel>() {

                    @Override
                    public void onSuccess(Response<LiveModel> response) {
                        // Non-successful responses are routed through onError, so the callback
                        // gets the same error model on both failure paths.
                        if (!DensityUtils.isFinishing(context) && null != callback) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                onError(response);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LiveModel> response) {
                        // super.onError runs before the finishing guard, so it runs even for a
                        // closing screen.
                        super.onError(response);

                        if (!DensityUtils.isFinishing(context) && null != callback) {
                            String errorResponseString = null;

                            // The raw error body is read as text so a server message can be passed
                            // on; a read failure just leaves it null.
                            if (null != response.getRawResponse() && null != response.getRawResponse().body()) {
                                try {
                                    errorResponseString = response.getRawResponse().body().string();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            LiveModel data = null;
                            if (!TextUtils.isEmpty(errorResponseString)) {
                                data = GsonHolder.fromJson(errorResponseString, LiveModel.class);
                            }

                            // With no parsable body an empty model is used. The callback therefore
                            // never gets null on this path, only a model with requestError set and
                            // a message, which falls back to the create-failed text when the
                            // server sent none.
                            if (null == data) {
                                data = new LiveModel();
                            }

                            data.setRequestError(true);

                            if (TextUtils.isEmpty(data.getMsg())) {
                                data.setMsg("创建直播间失败");
                            }

                            callback.onCallBack(data);
                        }
                    }
                });
    }

    public static void updateLive(Context context, String requestTag, String headImg, String title,
                                  int roomId, String topicLabel, final OrderAsync.OnDataCallBack<Boolean> callback) {
        // Path only, with the room id appended: room 42 gives "/live/42", which HttpClient sends
        // as a PATCH.
        String url = "/live/" + roomId;

        // The params lambda fills the body through putLiveParams; success yields true and any
        // error yields false.
        HttpClient.getInstance().patch(requestTag, url, (params) -> {
                    putLiveParams(title, topicLabel, headImg, params);
                },
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Unlike the other calls, this one has no finishing or null check, so
                        // callback must not be null.
                        callback.onCallBack(true);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callback.onCallBack(false);
                    }
                });
    }

    /**
     * topicLabel is sent as the announcement and title as the theme; the raw Map takes whatever
     * values are given, null included.
     */
    private static void putLiveParams(String title, String topicLabel, String headImg, Map params) {
        params.put("theme", title);
        params.put("announcement", topicLabel);
        params.put("image_url", headImg);
    }

    /**
     * 关注用户
     */
    public static void followUser(Context context, String requestTag, String follow_uid, final OrderAsync.OnDataCallBack<StateResult> callback) {
        String url = HttpApi.getApiUrl("/interaction/follow");
        PostRequest<StateResult> post = OkGo.<StateResult>post(url).tag(requestTag);
        post.params("follow_uid", follow_uid)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<StateResult>() {
                    @Override
                    public void onSuccess(Response<StateResult> response) {
                        // HttpToast.toastError sees every response reaching onSuccess, before the
                        // finishing guard.
                        HttpToast.toastError(response);
                        if (!DensityUtils.isFinishing(context) && null != callback) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                // A non-successful status yields null, the same value as a
                                // transport error below.
                                callback.onCallBack(null);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<StateResult> response) {
                        super.onError(response);
                        if (!DensityUtils.isFinishing(context) && null != callback) {
                            callback.onCallBack(null);
                        }
                    }
                });
    }

    /**
     * 查询关注状态
     */
    public static void getFollowStatus(Context context, String requestTag, String follow_uid, final OrderAsync.OnDataCallBack<StateResult> callback) {
        String url = HttpApi.getApiUrl("/interaction/follow/status");
        // Same result rules as followUser: the body on success and null otherwise, but with no
        // toast step.
        OkGo.<StateResult>get(url).tag(requestTag)
                .params("follow_uid", follow_uid)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<StateResult>() {
                    @Override
                    public void onSuccess(Response<StateResult> response) {
                        if (!DensityUtils.isFinishing(context) && null != callback) {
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
                        if (!DensityUtils.isFinishing(context) && null != callback) {
                            callback.onCallBack(null);
                        }
                    }
                });
    }

    /**
     * 查询打赏收益
     */
    public static void getRewardIncome(Context context, String requestTag, int live_id, final OrderAsync.OnDataCallBack<NcoinBalanceModel> callback) {
        String url = HttpApi.getApiUrl("/ncoin/reward/income");
        // Income is queried for this live id with obj_type 6.
        OkGo.<NcoinBalanceModel>get(url).tag(requestTag)
                .params("obj_type", 6)
                .params("obj_id", live_id)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonStreamCallback<NcoinBalanceModel>() {
                    @Override
                    public void onSuccess(Response<NcoinBalanceModel> response) {
                        if (!DensityUtils.isFinishing(context) && null != callback) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                // Non-successful responses take the error path below, which builds
                                // a flagged model.
                                onError(response);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<NcoinBalanceModel> response) {
                        // This error path does not call super.onError and sets no default message;
                        // the callback always gets a non-null model with requestError set.
                        if (!DensityUtils.isFinishing(context) && null != callback) {
                            String result = null;

                            if (null != response.getRawResponse() && null != response.getRawResponse().body()) {
                                try {
                                    result = response.getRawResponse().body().string();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            NcoinBalanceModel data = null;
                            if (!TextUtils.isEmpty(result)) {
                                data = GsonHolder.fromJson(result, NcoinBalanceModel.class);
                            }

                            if (null == data) {
                                data = new NcoinBalanceModel();
                            }

                            data.setRequestError(true);
                            callback.onCallBack(data);
                        }
                    }
                });
    }

    /**
     * 获取直播频道列表
     */
    public static void getLiveTags(Context context, String requestTag, final OrderAsync.OnDataCallBack<LiveChannelListBean> callback) {
        String url = HttpApi.getApiUrl("/tag/tag/live");

        OkGo.<LiveChannelListBean>get(url).tag(requestTag)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new AsyncErrorCallback<LiveChannelListBean>() {
                    @Override
                    public void onSuccess(Response<LiveChannelListBean> response) {
                        if (!DensityUtils.isFinishing(context) && null != callback) {
                            if (response.isSuccessful()) {
                                callback.onCallBack(response.body());
                            } else {
                                onError(response);
                            }
                        }
                    }

                    @Override
                    public void handleError(Response<LiveChannelListBean> response) {
                        if (!DensityUtils.isFinishing(context) && null != callback) {
                            // The failed response's body is passed on as it is, so the callback
                            // must handle a null body.
                            callback.onCallBack(response.body());
                        }
                    }
                });
    }
}
