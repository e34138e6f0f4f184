package com.velviria.feelsowarm.mine.api;

import android.content.Context;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.bean.UserExtendBean;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.http.StringCallback;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.mine.model.AddArticleModel;
import com.velviria.feelsowarm.mine.model.AddVideoModel;
import com.velviria.feelsowarm.mine.model.BlackListModel;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.velviria.feelsowarm.mine.model.CollectObjTypeNumModel;
import com.velviria.feelsowarm.mine.model.CrownHistoryModel;
import com.velviria.feelsowarm.mine.model.DecorateActiveModel;
import com.velviria.feelsowarm.mine.model.DecorateBuyDetailRecordModel;
import com.velviria.feelsowarm.mine.model.DecorateBuyRecordModel;
import com.velviria.feelsowarm.mine.model.DecorateCenterModel;
import com.velviria.feelsowarm.mine.model.DecorateGiveModel;
import com.velviria.feelsowarm.mine.model.ExchangeGoldHandModel;
import com.velviria.feelsowarm.mine.model.ExperienceRule;
import com.velviria.feelsowarm.mine.model.FansListModel;
import com.velviria.feelsowarm.mine.model.FollowListModel;
import com.velviria.feelsowarm.mine.model.HierarchyLevelValue;
import com.velviria.feelsowarm.mine.model.MineDecorateModel;
import com.velviria.feelsowarm.mine.model.NoticeSetupModel;
import com.velviria.feelsowarm.mine.model.ReleaseAudioModel;
import com.velviria.feelsowarm.mine.model.ReleaseVideoModel;
import com.velviria.feelsowarm.mine.model.UserDynamicListModel;
import com.velviria.feelsowarm.mine.model.article.ArticleDraft;
import com.velviria.feelsowarm.mine.model.video.VideoData;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import oms.mmc.pay.OrderAsync;

/**
 * The requests of the Me pages: profile, follows and fans, favourites, black list, notice and
 * privacy settings, drafts and releases (articles, audios, videos), talent auth, levels, magic
 * finger exchange, histories, live notices, PC scan login and the decorations (shop, my
 * decorations, buy, give, activate, wear, purchase records).
 * <p>
 * Each request carries the caller's tag, so OkGo can cancel it by that tag. Callers with an
 * OkGo callback get it as it is; callers with an OnDataCallBack get the parsed answer on the main
 * thread, or null when no answer came.
 */
public class MineApi {

    // region plumbing

    private static <T> void get(Object tag, String path, Consumer<HttpParams> params, AbsCallback<T> callback) {
        OkGo.<T>get(HttpApi.getApiUrl(path)).tag(tag).params(build(params)).execute(callback);
    }

    private static <T> void post(Object tag, String path, Consumer<HttpParams> params, AbsCallback<T> callback) {
        OkGo.<T>post(HttpApi.getApiUrl(path)).tag(tag).params(build(params)).execute(callback);
    }

    private static <T> void patch(Object tag, String path, Consumer<HttpParams> params, AbsCallback<T> callback) {
        OkGo.<T>patch(HttpApi.getApiUrl(path)).tag(tag).params(build(params)).execute(callback);
    }

    private static HttpParams build(Consumer<HttpParams> params) {
        HttpParams httpParams = new HttpParams();
        if (params != null) {
            params.accept(httpParams);
        }
        httpParams.put("platform", "Android");
        return httpParams;
    }

    /**
     * OnDataCallBack form: the parsed answer, or null when nothing could be parsed.
     */
    private static <T> void request(Function<String, Request> method, Object tag, String path, Object type,
                                    Consumer<HttpParams> params, OrderAsync.OnDataCallBack<T> callBack) {
        HttpRequests.<T, Request, String>request(method, tagOf(tag), path, type, params != null ? params : p -> {
        }, (Optional<T> res) -> deliver(callBack, res.orElse(null)), null);
    }

    private static <T> void getData(Object tag, String path, Object type, Consumer<HttpParams> params, OrderAsync.OnDataCallBack<T> callBack) {
        request(OkGo::get, tag, path, type, params, callBack);
    }

    private static <T> void postData(Object tag, String path, Object type, Consumer<HttpParams> params, OrderAsync.OnDataCallBack<T> callBack) {
        request(OkGo::post, tag, path, type, params, callBack);
    }

    private static <T> void patchData(Object tag, String path, Object type, Consumer<HttpParams> params, OrderAsync.OnDataCallBack<T> callBack) {
        request(OkGo::patch, tag, path, type, params, callBack);
    }

    private static <T> void deleteData(Object tag, String path, Object type, Consumer<HttpParams> params, OrderAsync.OnDataCallBack<T> callBack) {
        request(OkGo::delete, tag, path, type, params, callBack);
    }

    /**
     * String form: the raw answer text on success, null on any failure.
     */
    private static StringCallback stringCallback(OrderAsync.OnDataCallBack<String> callBack) {
        return new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response response) {
                deliver(callBack, response.body() == null ? null : String.valueOf(response.body()));
            }

            @Override
            public void onError(com.lzy.okgo.model.Response response) {
                super.onError(response);
                deliver(callBack, null);
            }
        };
    }

    private static String tagOf(Object tag) {
        return tag == null ? "" : String.valueOf(tag);
    }

    private static <T> void deliver(OrderAsync.OnDataCallBack<T> callBack, T data) {
        if (callBack != null) {
            callBack.onCallBack(data);
        }
    }

    private static void putPage(HttpParams p, int page, int perPage) {
        p.put("page", page);
        p.put("per_page", perPage);
    }

    private static void putIfNotEmpty(HttpParams p, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            p.put(key, value);
        }
    }

    private static String draftFlag(boolean isDraft) {
        return isDraft ? "yes" : "no";
    }

    // endregion

    // region follows, fans, black list

    /**
     * The users userId follows, one page.
     */
    public static void getFollowList(Context context, Object tag, String userId, int page, int perPage, JsonStreamCallback<FollowListModel> callback) {
        get(tag, "/interaction/follow/list", p -> {
            p.put("follow_uid", userId == null ? "" : userId);
            putPage(p, page, perPage);
        }, callback);
    }

    /**
     * The fans of userId, one page.
     */
    public static void getFansList(Context context, Object tag, String userId, int page, int perPage, JsonStreamCallback<FansListModel> callback) {
        get(tag, "/interaction/fans/index", p -> {
            p.put("user_id", userId == null ? "" : userId);
            putPage(p, page, perPage);
        }, callback);
    }

    /**
     * The logged-in user's black list, one page.
     */
    public static void fetchBlackList(Context context, Object tag, int page, int perPage, JsonStreamCallback<BlackListModel> callback) {
        get(tag, "/user/black/list", p -> putPage(p, page, perPage), callback);
    }

    // endregion

    // region favourites

    /**
     * The logged-in user's favourites of one object type (4 warm words, 13 dating rooms ...).
     */
    public static void getCollectList(Context context, Object tag, int objType, int page, int perPage, JsonStreamCallback<CollectListModel> callback) {
        get(tag, "/interaction/collect/list", p -> {
            p.put("obj_type", objType);
            putPage(p, page, perPage);
        }, callback);
    }

    /**
     * How many favourites the logged-in user has of each object type.
     */
    public static void requestCollectObjTypeNum(Context context, Object tag, OrderAsync.OnDataCallBack<CollectObjTypeNumModel> callBack) {
        getData(tag, "/interaction/collect/num", CollectObjTypeNumModel.class, null, callBack);
    }

    // endregion

    // region profile and settings

    /**
     * Saves the profile. A null avatar leaves the avatar as it is; gender is 1 male, 2 female;
     * birthday is the stored birthday value.
     */
    public static void updateUserInfo(Context context, Object tag, String userName, int gender, String signature, String avatar,
                                      long birthday, String description, String address, OrderAsync.OnDataCallBack<HttpBaseModel> callBack) {
        postData(tag, "/user/info", HttpBaseModel.class, p -> {
            if (userName != null) {
                p.put("user_name", userName);
            }
            if (avatar != null) {
                p.put("avatar", avatar);
            }
            if (signature != null) {
                p.put("signature", signature);
            }
            if (description != null) {
                p.put("description", description);
            }
            if (address != null) {
                p.put("address", address);
            }
            p.put("gender", gender);
            p.put("birthday", birthday);
        }, callBack);
    }

    /**
     * The notice switches of the logged-in user, one entry an option (NoticeSetupModel keys).
     */
    public static void fetchNoticeSetup(Context context, Object tag, JsonStreamCallback<List<NoticeSetupModel>> callback) {
        get(tag, "/user/notice/setup", null, callback);
    }

    public static void getNoticeSetup(Context context, Object tag, JsonStreamCallback<List<NoticeSetupModel>> callback) {
        fetchNoticeSetup(context, tag, callback);
    }

    /**
     * Turns one notice option over; the answer's status is its new state (1 on, 0 off).
     */
    public static void setNoticeOption(Context context, Object tag, String option, OrderAsync.OnDataCallBack<StateResult> callBack) {
        patchData(tag, "/user/notice/setup", StateResult.class, p -> p.put("option", option), callBack);
    }

    public static void setNoticeSetup(Context context, Object tag, String option, OrderAsync.OnDataCallBack<StateResult> callBack) {
        setNoticeOption(context, tag, option, callBack);
    }

    /**
     * Saves the greeting text sent automatically to users who say hello.
     */
    public static void updateNoticeSetup(Context context, Object tag, String helloText, OrderAsync.OnDataCallBack<StateResult> callBack) {
        patchData(tag, "/user/extend", StateResult.class, p -> p.put("hello_text", helloText == null ? "" : helloText), callBack);
    }

    /**
     * The logged-in user's extra settings (greeting text).
     */
    public static void getUserExtend(Object tag, JsonStreamCallback<UserExtendBean> callback) {
        get(tag, "/user/extend", null, callback);
    }

    /**
     * Who may send the logged-in user private letters: status 1 everyone, 0 nobody, -1 only the
     * users one follows.
     */
    public static void getPrivacyState(Context context, Object tag, OrderAsync.OnDataCallBack<StateResult> callBack) {
        getData(tag, "/user/privacy/letter", StateResult.class, null, callBack);
    }

    public static void updatePrivacyState(Context context, Object tag, int state, OrderAsync.OnDataCallBack<StateResult> callBack) {
        patchData(tag, "/user/privacy/letter", StateResult.class, p -> p.put("status", state), callBack);
    }

    /**
     * Sends a talent real-name application: name, id card number and the three uploaded photos.
     */
    public static void submitTalentAuth(Context context, Object tag, String trueName, String idCard, String frontIdCardUrl,
                                        String reverseIdCardUrl, String handIdCardUrl, JsonStreamCallback<StateResult> callback) {
        post(tag, "/user/talent/auth", p -> {
            p.put("true_name", trueName);
            p.put("id_card", idCard);
            p.put("front_img", frontIdCardUrl);
            p.put("reverse_img", reverseIdCardUrl);
            p.put("hand_img", handIdCardUrl);
        }, callback);
    }

    /**
     * Exchanges warm-heart value for a magic finger; the answer carries the time left on it.
     */
    public static void exchangeGoldHand(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<ExchangeGoldHandModel> callBack) {
        postData(tag, "/user/exchange/magic", ExchangeGoldHandModel.class, p -> p.put("user_id", userId), callBack);
    }

    // endregion

    // region levels and histories

    /**
     * How talent experience is earned, grouped by module.
     */
    public static void getExperienceRules(Context context, Object tag, OrderAsync.OnDataCallBack<List<ExperienceRule>> callBack) {
        Type type = new TypeToken<List<ExperienceRule>>() {
        }.getType();
        getData(tag, "/user/hierarchy/experience/rule", type, null, callBack);
    }

    /**
     * The experience each talent level needs.
     */
    public static void getLevelValues(Context context, Object tag, OrderAsync.OnDataCallBack<List<HierarchyLevelValue>> callBack) {
        Type type = new TypeToken<List<HierarchyLevelValue>>() {
        }.getType();
        getData(tag, "/user/hierarchy/level", type, null, callBack);
    }

    /**
     * One page of a history list (crowns, magic fingers received, exchanges) at path.
     */
    public static void requestHistory(Context context, Object tag, String path, int page, Consumer<Optional<CrownHistoryModel>> consumer) {
        HttpRequests.request(tagOf(tag), path, CrownHistoryModel.class, p -> p.put("page", page), consumer);
    }

    // endregion

    // region dynamics, drafts and releases

    /**
     * One page of a user's published contents (warm words, audios, videos, lives).
     */
    public static void fetchUserDynamics(Context context, Object tag, String userId, int page, int perPage, JsonStreamCallback<UserDynamicListModel> callback) {
        get(tag, "/index/dynamic/user", p -> {
            p.put("user_id", userId);
            putPage(p, page, perPage);
        }, callback);
    }

    /**
     * One page of a user's articles; keyword and attribute narrow the list when not empty.
     */
    public static void requestArticleDrafts(Context context, Object tag, int page, int perPage, String keyword, String attribute,
                                            String userId, OrderAsync.OnDataCallBack<ArticleDraft> callBack) {
        getData(tag, "/article", ArticleDraft.class, p -> {
            putPage(p, page, perPage);
            putIfNotEmpty(p, "keyword", keyword);
            putIfNotEmpty(p, "attribute", attribute);
            p.put("user_id", userId);
            p.put("is_draft", "yes");
        }, callBack);
    }

    public static void addArticle(Context context, Object tag, String userId, String title, String digest, String content, String tags,
                                  String attribute, boolean isDraft, String coverImgUrl, JsonStreamCallback<AddArticleModel> callback) {
        post(tag, "/article", p -> {
            p.put("user_id", userId);
            p.put("title", title);
            p.put("digest", digest == null ? "" : digest);
            p.put("content", content);
            p.put("tag", tags);
            putIfNotEmpty(p, "attribute", attribute);
            p.put("is_draft", draftFlag(isDraft));
            putIfNotEmpty(p, "cover_img_url", coverImgUrl);
        }, callback);
    }

    public static void updateArticle(Context context, String articleId, String title, String digest, String content, String tags,
                                     boolean isDraft, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postData(context.getClass().getSimpleName(), "/article/" + articleId, StateResult.class, p -> {
            p.put("title", title);
            p.put("digest", digest == null ? "" : digest);
            p.put("content", content);
            p.put("tag", tags);
            p.put("is_draft", draftFlag(isDraft));
        }, callBack);
    }

    public static void deleteArticleDraft(Context context, String articleId, Object tag, OrderAsync.OnDataCallBack<StateResult> callBack) {
        deleteData(tag, "/article/" + articleId, StateResult.class, null, callBack);
    }

    /**
     * Creates an audio post from an uploaded audio url; tags is a JSON array text, duration in
     * seconds.
     */
    public static void createRelease(Context context, Object tag, String userId, String title, String url, String translation, String tags,
                                     long duration, boolean isDraft, OrderAsync.OnDataCallBack<ReleaseAudioModel> callBack) {
        postData(tag, "/audio", ReleaseAudioModel.class, p -> {
            p.put("user_id", userId);
            p.put("title", title);
            p.put("url", url);
            p.put("translation", translation);
            p.put("tag", tags);
            p.put("duration", duration);
            p.put("is_draft", draftFlag(isDraft));
        }, callBack);
    }

    public static void updateRelease(Context context, String audioId, String title, String url, String tags, String translation,
                                     long duration, boolean isDraft, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postData(context.getClass().getSimpleName(), "/audio/" + audioId, StateResult.class, p -> {
            p.put("title", title);
            p.put("url", url);
            p.put("translation", translation);
            p.put("tag", tags);
            p.put("duration", duration);
            p.put("is_draft", draftFlag(isDraft));
        }, callBack);
    }

    public static void deleteAudio(Context context, String audioId, Object tag, OrderAsync.OnDataCallBack<StateResult> callBack) {
        deleteData(tag, "/audio/" + audioId, StateResult.class, null, callBack);
    }

    /**
     * One page of a user's videos, drafts only when isDraft.
     */
    public static void requestVideos(Context context, Object tag, int page, int perPage, boolean isDraft, String keyword, String userId,
                                     OrderAsync.OnDataCallBack<VideoData> callBack) {
        getData(tag, "/video", VideoData.class, p -> {
            putPage(p, page, perPage);
            p.put("is_draft", draftFlag(isDraft));
            putIfNotEmpty(p, "keyword", keyword);
            p.put("user_id", userId);
        }, callBack);
    }

    /**
     * Uploads a video file; the answer carries the id the release refers to.
     */
    public static void uploadVideo(Context context, Object tag, File file, Consumer<Optional<AddVideoModel>> consumer) {
        HttpRequests.requestPost(tagOf(tag), "/multimedia/video", AddVideoModel.class, p -> p.put("file", file), consumer);
    }

    public static void releaseVideo(Context context, Object tag, String userId, String title, String videoId, String detail, String tags,
                                    boolean isDraft, String coverImgUrl, OrderAsync.OnDataCallBack<ReleaseVideoModel> callBack) {
        postData(tag, "/video", ReleaseVideoModel.class, p -> {
            p.put("user_id", userId);
            p.put("title", title);
            p.put("video_id", videoId);
            p.put("detail", detail);
            p.put("tag", tags);
            p.put("is_draft", draftFlag(isDraft));
            p.put("cover_img_url", coverImgUrl);
        }, callBack);
    }

    /**
     * Saves an existing video; an empty videoId or coverImgUrl keeps the stored one.
     */
    public static void updateVideo(Context context, Object tag, String id, String title, String videoId, String detail, String tags,
                                   boolean isDraft, String coverImgUrl, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postData(tag, "/video/" + id, StateResult.class, p -> {
            p.put("title", title);
            putIfNotEmpty(p, "video_id", videoId);
            p.put("detail", detail);
            p.put("tag", tags);
            p.put("is_draft", draftFlag(isDraft));
            putIfNotEmpty(p, "cover_img_url", coverImgUrl);
        }, callBack);
    }

    public static void deleteVideo(Context context, String videoId, Object tag, OrderAsync.OnDataCallBack<StateResult> callBack) {
        deleteData(tag, "/video/" + videoId, StateResult.class, null, callBack);
    }

    /**
     * Deletes the replay of a live; true once deleted.
     */
    public static void deleteLiveRecord(Context context, String liveId, Object tag, OrderAsync.OnDataCallBack<Boolean> callBack) {
        OrderAsync.OnDataCallBack<StateResult> stateCallBack = result -> deliver(callBack, result != null && result.isSuccess());
        deleteData(tag, "/live/own/playback/" + liveId, StateResult.class, p -> p.put("id", liveId), stateCallBack);
    }

    /**
     * Lets the PC page that showed the scanned QR code (token) edit the article; the callback gets
     * the answer text, null when it failed.
     */
    public static void confirmArticleLogin(Context context, String token, String articleId, Object tag, OrderAsync.OnDataCallBack<String> callBack) {
        confirmScanLogin(tag, token, "article", articleId, callBack);
    }

    public static void confirmAudioLogin(Context context, String token, String audioId, Object tag, OrderAsync.OnDataCallBack<String> callBack) {
        confirmScanLogin(tag, token, "audio", audioId, callBack);
    }

    private static void confirmScanLogin(Object tag, String token, String objType, String objId, OrderAsync.OnDataCallBack<String> callBack) {
        post(tag, "/user/scan/login", p -> {
            p.put("token", token);
            p.put("obj_type", objType);
            putIfNotEmpty(p, "obj_id", objId);
        }, stringCallback(callBack));
    }

    /**
     * Cancels a scheduled live (notice); the callback gets the answer text, null when it failed.
     */
    public static void cancelLiveNotice(Context context, Object tag, int liveId, OrderAsync.OnDataCallBack<String> callBack) {
        OkGo.<String>delete(HttpApi.getApiUrl("/live/foreshow/" + liveId)).tag(tag).params(build(p -> p.put("id", liveId)))
                .execute(stringCallback(callBack));
    }

    // endregion

    // region decorations

    /**
     * One page of the decoration shop of a style (1 headwear, 3 vehicle); the answer is the list.
     */
    public static void requestDecorateCenter(Context context, Object tag, int styleType, int page, AbsCallback<List<DecorateCenterModel>> callback) {
        get(tag, "/good/decoration", p -> {
            p.put("style_type", styleType);
            p.put("page", page);
        }, callback);
    }

    /**
     * One page of the logged-in user's own decorations of a style; the answer is the list.
     */
    public static void requestMineDecorate(Context context, Object tag, int styleType, int page, AbsCallback<List<MineDecorateModel>> callback) {
        get(tag, "/good/decoration/own", p -> {
            p.put("style_type", styleType);
            p.put("page", page);
        }, callback);
    }

    /**
     * Buys a decoration with coins; with objUid it is given to that user with the message.
     */
    public static void buyDecorate(Object tag, int decorateId, String objUid, String message, AbsCallback<HttpBaseModel> callback) {
        post(tag, "/good/decoration/order", p -> {
            p.put("dec_id", decorateId);
            if (objUid != null) {
                p.put("obj_uid", objUid);
            }
            if (message != null) {
                p.put("message", message);
            }
        }, callback);
    }

    public static void giveDecorate(Object tag, int decorateId, String objUid, String message, AbsCallback<HttpBaseModel> callback) {
        buyDecorate(tag, decorateId, objUid, message, callback);
    }

    /**
     * Activates a decoration one owns but has not started (a gift); the answer tells who gave it.
     */
    public static void requestActiveDecorate(Object tag, int activeId, AbsCallback<DecorateActiveModel> callback) {
        post(tag, "/good/decoration/active", p -> p.put("active_id", activeId), callback);
    }

    /**
     * Wears one of one's decorations of a style (dress id 0 takes the worn one off).
     */
    public static void requestWearDecorate(Object tag, int dressId, int styleType, AbsCallback<HttpBaseModel> callback) {
        patch(tag, "/good/decoration/wear", p -> {
            p.put("dress_id", dressId);
            p.put("style_type", styleType);
        }, callback);
    }

    /**
     * One page of the logged-in user's decoration purchases and gifts; the answer is the list.
     */
    public static void reqDecorateBuyRecord(Context context, Object tag, int page, AbsCallback<List<DecorateBuyRecordModel>> callback) {
        get(tag, "/good/decoration/order/log", p -> p.put("page", page), callback);
    }

    /**
     * One purchase record: who gave it, the message, and whether it is activated.
     */
    public static void requestDecorateDetail(Object tag, int logId, AbsCallback<DecorateBuyDetailRecordModel> callback) {
        get(tag, "/good/decoration/order/log/" + logId, null, callback);
    }

    /**
     * The users one can give a decoration to: the users one follows.
     */
    public static void getGiveFriends(Context context, Object tag, String decorateKey, int page, int perPage, JsonStreamCallback<DecorateGiveModel> callback) {
        get(tag, "/interaction/follow/list", p -> putPage(p, page, perPage), callback);
    }

    /**
     * The users one follows whose name or number matches keyword.
     */
    public static void searchGiveFriends(Context context, Object tag, String keyword, int page, JsonStreamCallback<DecorateGiveModel> callback) {
        get(tag, "/index/follow/search", p -> {
            p.put("keyword", keyword);
            p.put("page", page);
        }, callback);
    }

    // endregion
}
