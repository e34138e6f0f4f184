package com.velviria.feelsowarm.base.http;

import android.content.Context;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.bean.AdvertisementData;
import com.velviria.feelsowarm.base.bean.AudioData;
import com.velviria.feelsowarm.base.bean.AvatarModel;
import com.velviria.feelsowarm.base.bean.ContentRewardRankModel;
import com.velviria.feelsowarm.base.bean.DetailModel.ArticleDetailModel;
import com.velviria.feelsowarm.base.bean.DetailModel.AudioDetailModel;
import com.velviria.feelsowarm.base.bean.GuestListModel;
import com.velviria.feelsowarm.base.bean.GuestModel;
import com.velviria.feelsowarm.base.bean.LiveListModel;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.MagicFingerMessageModel;
import com.velviria.feelsowarm.base.bean.NcoinData;
import com.velviria.feelsowarm.base.bean.RewardRankModel;
import com.velviria.feelsowarm.base.bean.SayHelloModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomModel;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.network.RxThrowable;
import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import oms.mmc.pay.OrderAsync;

/**
 * The request helpers the screens call: follow, collect, praise, black list, rewards, uploads,
 * verification codes, user and live look-ups. Each sends one API request (through HttpRequests,
 * on OkGo) tagged with the caller's tag, and hands the parsed answer to the callback on the main
 * thread. A request that got no answer gives null, or for state answers a StateResult with code
 * -1 (isNetError). URLs come from base.util.HttpApi.
 */
public class HttpApi {

    /**
     * Callback forms of the helpers.
     */
    public static class Helper {
        public interface HttpResultCallback<T> {
            void callback(T data);
        }
    }

    // region plumbing

    private static String tagOf(Object tag) {
        return tag == null ? "" : String.valueOf(tag);
    }

    private static <T> void get(Object tag, String path, Class<T> cls, Consumer<HttpParams> params, @Nullable OrderAsync.OnDataCallBack<T> callBack) {
        HttpRequests.request(tagOf(tag), path, cls, paramsOrEmpty(params), (Optional<T> res) -> deliver(callBack, res.orElse(null)));
    }

    private static <T> void post(Object tag, String path, Class<T> cls, Consumer<HttpParams> params, @Nullable OrderAsync.OnDataCallBack<T> callBack) {
        HttpRequests.requestPost(tagOf(tag), path, cls, paramsOrEmpty(params), (Optional<T> res) -> deliver(callBack, res.orElse(null)));
    }

    private static void getState(Object tag, String path, Consumer<HttpParams> params, @Nullable OrderAsync.OnDataCallBack<StateResult> callBack) {
        HttpRequests.request(tagOf(tag), path, StateResult.class, paramsOrEmpty(params), (Optional<StateResult> res) -> deliver(callBack, stateOf(res)));
    }

    private static void postState(Object tag, String path, Consumer<HttpParams> params, @Nullable OrderAsync.OnDataCallBack<StateResult> callBack) {
        HttpRequests.requestPost(tagOf(tag), path, StateResult.class, paramsOrEmpty(params), (Optional<StateResult> res) -> deliver(callBack, stateOf(res)));
    }

    /**
     * The platform parameter goes with every request, so params are never left out.
     */
    private static Consumer<HttpParams> paramsOrEmpty(Consumer<HttpParams> params) {
        return params != null ? params : p -> {
        };
    }

    private static StateResult stateOf(Optional<StateResult> res) {
        if (res.isPresent()) {
            return res.get();
        }
        StateResult netError = new StateResult();
        netError.setCode(StateResult.CODE_NET_ERROR);
        return netError;
    }

    private static <T> void deliver(@Nullable OrderAsync.OnDataCallBack<T> callBack, T data) {
        if (callBack != null) {
            callBack.onCallBack(data);
        }
    }

    private static OrderAsync.OnDataCallBack<StateResult> succeeded(OrderAsync.OnDataCallBack<Boolean> callBack) {
        return result -> deliver(callBack, result != null && result.isSuccess());
    }

    // endregion

    // region follow

    /**
     * Follows the user, or unfollows when already followed; the answer's status is the new state
     * (1 followed).
     */
    public static void follow(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/interaction/follow", p -> p.put("follow_uid", userId), callBack);
    }

    public static void followUser(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        follow(context, tag, userId, callBack);
    }

    public static void focusUser(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        follow(context, tag, userId, callBack);
    }

    public static void requestFollow(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        follow(context, tag, userId, callBack);
    }

    public static void changeFollowState(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        follow(context, tag, userId, callBack);
    }

    /**
     * Whether the logged-in user follows the user: status 1 yes, 0 no.
     */
    public static void getFollowState(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        getState(tag, "/interaction/follow/status/one", p -> p.put("follow_uid", userId), callBack);
    }

    public static void checkFollowState(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        getFollowState(context, tag, userId, callBack);
    }

    public static void fetchFollowState(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        getFollowState(context, tag, userId, callBack);
    }

    public static void getFocusState(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        getFollowState(context, tag, userId, callBack);
    }

    public static void requestFollowState(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        getFollowState(context, tag, userId, callBack);
    }

    // endregion

    // region collect, praise, share, delete, report

    /**
     * Collects the content item, or removes it from the collection when already collected.
     */
    public static void collect(Context context, Object tag, int objType, String objId, String objUid, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/interaction/collect", p -> {
            p.put("obj_type", objType);
            p.put("obj_id", objId);
            p.put("obj_uid", objUid);
        }, callBack);
    }

    /**
     * isCancel 1 removes the item from the collection, 0 collects it.
     */
    public static void collect(Context context, int objType, String objId, String objUid, int isCancel, Object tag, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/interaction/collect", p -> {
            p.put("obj_type", objType);
            p.put("obj_id", objId);
            p.put("obj_uid", objUid);
            p.put("is_cancel", isCancel);
        }, callBack);
    }

    /**
     * Whether the item is in the user's collection: status 1 yes.
     */
    public static void loadCollectStatus(Context context, Object tag, int objType, String objId, String objUid, OrderAsync.OnDataCallBack<StateResult> callBack) {
        getState(tag, "/interaction/collect/status", p -> {
            p.put("obj_type", objType);
            p.put("obj_id", objId);
            p.put("obj_uid", objUid);
        }, callBack);
    }

    public static void checkCollect(Context context, Object tag, int objType, String objId, String objUid, OrderAsync.OnDataCallBack<StateResult> callBack) {
        loadCollectStatus(context, tag, objType, objId, objUid, callBack);
    }

    /**
     * Praises (likes) a content item or a comment (objType 0); status 1 once praised.
     */
    public static void praise(Context context, int objType, String objId, String objUid, Object tag, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/interaction/praise", p -> {
            p.put("obj_type", objType);
            p.put("obj_id", objId);
            p.put("obj_uid", objUid);
        }, callBack);
    }

    /**
     * Counts a share of the content item.
     */
    public static void reportShare(Context context, Object tag, int objType, String objId, String objUid, OrderAsync.OnDataCallBack<HttpBaseModel> callBack) {
        post(tag, "/interaction/share", HttpBaseModel.class, p -> {
            p.put("obj_type", objType);
            p.put("obj_id", objId);
            p.put("obj_uid", objUid);
        }, callBack);
    }

    public static void record(Context context, Object tag, int objType, String objId, String objUid, OrderAsync.OnDataCallBack<HttpBaseModel> callBack) {
        reportShare(context, tag, objType, objId, objUid, callBack);
    }

    /**
     * Deletes the user's own content item; status 1 once deleted.
     */
    public static void deleteContent(Context context, String objId, int objType, String objUid, Object tag, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/interaction/delete", p -> {
            p.put("obj_type", objType);
            p.put("obj_id", objId);
            p.put("obj_uid", objUid);
        }, callBack);
    }

    /**
     * Reports a user or a content item: a reason type, the user's words and the screenshots
     * (a JSON array of uploaded addresses).
     */
    public static void report(Context context, int objType, String objId, String objUid, int reasonType, String reason,
                              String images, Object tag, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/interaction/report", p -> {
            p.put("obj_type", objType);
            p.put("obj_id", objId);
            p.put("obj_uid", objUid);
            p.put("reason_type", reasonType);
            p.put("reason", reason);
            p.put("images", images);
        }, callBack);
    }

    /**
     * Sides with (support) or against (oppose) a view point of a judging; status 1 once done.
     */
    public static void supportViewPoint(Context context, Object tag, String viewPointId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/judgment/viewpoint/support", p -> p.put("id", viewPointId), callBack);
    }

    public static void opposeViewPoint(Context context, Object tag, String viewPointId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/judgment/viewpoint/oppose", p -> p.put("id", viewPointId), callBack);
    }

    // endregion

    // region black list, privacy, say hello

    /**
     * Puts the user on the black list; status 1 once done.
     */
    public static void black(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/user/black", p -> p.put("black_uid", userId), callBack);
    }

    public static void addToBlacklist(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        black(context, tag, userId, callBack);
    }

    /**
     * Takes the user off the black list; status 1 once done.
     */
    public static void cancelBlack(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/user/black/cancel", p -> p.put("black_uid", userId), callBack);
    }

    public static void removeFromBlacklist(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        cancelBlack(context, tag, userId, callBack);
    }

    public static void unblockUser(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        cancelBlack(context, tag, userId, callBack);
    }

    /**
     * Whether userId has put blackUid on the black list: status 1 yes.
     */
    public static void requestBlackState(Context context, Object tag, String userId, String blackUid, OrderAsync.OnDataCallBack<StateResult> callBack) {
        getState(tag, "/user/black/status", p -> {
            p.put("user_id", userId);
            p.put("black_uid", blackUid);
        }, callBack);
    }

    public static void queryBlackState(Context context, Object tag, String userId, String blackUid, OrderAsync.OnDataCallBack<StateResult> callBack) {
        requestBlackState(context, tag, userId, blackUid, callBack);
    }

    /**
     * Whether the user accepts private letters from the logged-in user: status 1 yes.
     */
    public static void checkPrivacyState(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<StateResult> callBack) {
        getState(tag, "/user/privacy/letter", p -> p.put("obj_uid", userId), callBack);
    }

    /**
     * Says hello (the first greeting gift) to the IM account; with check only, asks whether it may
     * be sent. A request without an answer gives code -1.
     */
    public static void requestSayHello(Context context, Object tag, String wfId, boolean checkOnly, OrderAsync.OnDataCallBack<SayHelloModel> callBack) {
        Consumer<HttpParams> params = p -> {
            p.put("wf_id", wfId);
            p.put("is_check", checkOnly ? 1 : 0);
        };
        HttpRequests.requestPost(tagOf(tag), "/interaction/say/hello", SayHelloModel.class, params,
                (Optional<SayHelloModel> res) -> deliver(callBack, res.orElseGet(() -> new SayHelloModel().setCode(-1))));
    }

    /**
     * Whether greetings to the user are limited (is_limit).
     */
    public static void requestSayHelloLimit(Context context, Object tag, String userId, boolean checkOnly, OrderAsync.OnDataCallBack<SayHelloModel> callBack) {
        Consumer<HttpParams> params = p -> {
            p.put("obj_uid", userId);
            p.put("is_check", checkOnly ? 1 : 0);
        };
        HttpRequests.request(tagOf(tag), "/interaction/say/hello/limit", SayHelloModel.class, params,
                (Optional<SayHelloModel> res) -> deliver(callBack, res.orElseGet(() -> new SayHelloModel().setCode(-1))));
    }

    /**
     * Opens a conversation with the user (the "contact" button of a companion's card).
     */
    public static void contactUser(Context context, Object tag, String userId, boolean fromGuide, @Nullable OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/interaction/contact", p -> {
            p.put("obj_uid", userId);
            p.put("from_guide", fromGuide ? 1 : 0);
        }, callBack);
    }

    /**
     * Invites the user to upload a voice introduction / photos (sent by IM account ids).
     */
    public static Observable<StateResult> inviteUpload(int fromWfId, int toWfId) {
        return invite("/interaction/invite/upload/voice", fromWfId, toWfId);
    }

    public static Observable<StateResult> inviteUploadPhoto(int fromWfId, int toWfId) {
        return invite("/interaction/invite/upload/photo", fromWfId, toWfId);
    }

    private static Observable<StateResult> invite(String path, int fromWfId, int toWfId) {
        HttpParams params = new HttpParams();
        params.put("from_wf_id", fromWfId);
        params.put("to_wf_id", toWfId);
        return RxRequest.RxRequestBuilder.create(com.velviria.feelsowarm.base.core.BaseApplication.getApplication())
                .setUrl(com.velviria.feelsowarm.base.util.HttpApi.getApiUrl(path))
                .setParams(params)
                .build()
                .post(StateResult.class)
                .onErrorReturn(error -> {
                    StateResult result = new StateResult();
                    result.setCode(error instanceof RxThrowable ? ((RxThrowable) error).code : StateResult.CODE_NET_ERROR);
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // endregion

    // region coins and rewards

    /**
     * The user's coins (recharged and earned).
     */
    public static void requestNcoinData(Context context, Object tag, OrderAsync.OnDataCallBack<NcoinData> callBack) {
        get(tag, "/ncoin/balance", NcoinData.class, null, callBack);
    }

    public static void fetchNcoinData(Context context, Object tag, OrderAsync.OnDataCallBack<NcoinData> callBack) {
        requestNcoinData(context, tag, callBack);
    }

    public static void requestNcoin(Context context, Object tag, OrderAsync.OnDataCallBack<NcoinData> callBack) {
        requestNcoinData(context, tag, callBack);
    }

    public static void requestNcoinBalance(Context context, Object tag, OrderAsync.OnDataCallBack<NcoinData> callBack) {
        requestNcoinData(context, tag, callBack);
    }

    public static void requestBalance(Context context, Object tag, OrderAsync.OnDataCallBack<NcoinData> callBack) {
        requestNcoinData(context, tag, callBack);
    }

    public static void loadRechargeBalance(Context context, Object tag, Helper.HttpResultCallback<NcoinData> callback) {
        requestNcoinData(context, tag, data -> {
            if (callback != null) {
                callback.callback(data);
            }
        });
    }

    /**
     * Gives a gift (rewardId) to the author of a content item; status 1 once given.
     */
    public static void sendReward(Context context, Object tag, int objType, int rewardId, String objUid, String objId,
                                  int contentType, String title, OrderAsync.OnDataCallBack<StateResult> callBack) {
        postState(tag, "/ncoin/reward", p -> {
            p.put("type", objType);
            p.put("reward_id", rewardId);
            p.put("obj_uid", objUid);
            p.put("obj_id", objId);
            p.put("obj_type", contentType);
            p.put("title", title);
        }, callBack);
    }

    /**
     * Who rewarded the content item most.
     */
    public static void requestContentRewardRank(Context context, Object tag, String objId, int objType, OrderAsync.OnDataCallBack<ContentRewardRankModel> callBack) {
        get(tag, "/ncoin/reward/rank/content", ContentRewardRankModel.class, p -> {
            p.put("obj_id", objId);
            p.put("obj_type", objType);
        }, callBack);
    }

    public static void loadContentRewardRank(Context context, Object tag, String objId, int objType, OrderAsync.OnDataCallBack<ContentRewardRankModel> callBack) {
        requestContentRewardRank(context, tag, objId, objType, callBack);
    }

    /**
     * Who rewarded the user most, overall.
     */
    public static void requestRewardRank(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<RewardRankModel> callBack) {
        get(tag, "/ncoin/reward/rank/user", RewardRankModel.class, p -> p.put("obj_uid", userId), callBack);
    }

    public static void requestTotalRewardRank(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<RewardRankModel> callBack) {
        requestRewardRank(context, tag, userId, callBack);
    }

    /**
     * Who rewarded the host in one live (objType 6, objId the live).
     */
    public static void requestLiveRewardRank(Context context, Object tag, String userId, int objType, String objId, OrderAsync.OnDataCallBack<RewardRankModel> callBack) {
        get(tag, "/ncoin/reward/rank/user", RewardRankModel.class, p -> {
            p.put("obj_uid", userId);
            p.put("obj_type", objType);
            p.put("obj_id", objId);
        }, callBack);
    }

    /**
     * The user's crown (paid membership) after the recharge order, as the fresh user info.
     */
    public static void requestCrownInfo(Context context, Object tag, String userId, String orderId, OrderAsync.OnDataCallBack<UserInfo> callBack) {
        get(tag, "/user/user_info", UserInfo.class, p -> {
            p.put("user_id", userId);
            p.put("order_id", orderId);
        }, callBack);
    }

    /**
     * The magic-finger messages (the "hearts" one can send an advisor).
     */
    public static void requestMagicFingerList(Context context, Object tag, OrderAsync.OnDataCallBack<MagicFingerMessageModel> callBack) {
        get(tag, "/ncoin/award/magic/list", MagicFingerMessageModel.class, null, callBack);
    }

    /**
     * Sends a magic finger to an advisor about an object; the callback gets the server's message.
     */
    public static void sendMagicFinger(Context context, Object tag, int magicFingerId, String advisorId, String objectId, String token,
                                       OrderAsync.OnDataCallBack<String> callBack) {
        post(tag, "/ncoin/award/magic/send", HttpBaseModel.class, p -> {
            p.put("magic_id", magicFingerId);
            p.put("advisor_id", advisorId);
            p.put("obj_id", objectId);
            p.put("token", token);
        }, model -> deliver(callBack, model == null ? null : model.getMsg()));
    }

    // endregion

    // region users, lives, rooms, content details

    /**
     * A user's profile.
     */
    public static void requestUserInfo(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<UserInfo> callBack) {
        get(tag, "/user/user_info", UserInfo.class, p -> p.put("user_id", userId), callBack);
    }

    /**
     * A user's profile; isExtension 1 adds the extension (photos, voice...).
     */
    public static void requestUserInfo(Context context, Object tag, String userId, int isExtension, Consumer<Optional<UserInfo>> callBack) {
        HttpRequests.request(tagOf(tag), "/user/user_info", UserInfo.class, p -> {
            p.put("user_id", userId);
            p.put("is_extension", isExtension);
        }, callBack);
    }

    public static void getUserInfo(Context context, Object tag, String userId, int isExtension, Consumer<Optional<UserInfo>> callBack) {
        requestUserInfo(context, tag, userId, isExtension, callBack);
    }

    /**
     * The live the user hosts now (id 0 when none).
     */
    public static void requestLiveInfo(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<LiveModel> callBack) {
        get(tag, "/live/userlive", LiveModel.class, p -> p.put("obj_uid", userId), callBack);
    }

    public static void getLiveUser(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<LiveModel> callBack) {
        requestLiveInfo(context, tag, userId, callBack);
    }

    public static void getUserLive(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<LiveModel> callBack) {
        requestLiveInfo(context, tag, userId, callBack);
    }

    public static void requestUserLive(Context context, Object tag, String userId, OrderAsync.OnDataCallBack<LiveModel> callBack) {
        requestLiveInfo(context, tag, userId, callBack);
    }

    /**
     * A live room by its id.
     */
    public static void getLiveDetail(Context context, Object tag, int liveId, OrderAsync.OnDataCallBack<LiveModel> callBack) {
        get(tag, "/live/view/" + liveId, LiveModel.class, null, callBack);
    }

    public static void getUserLiveStatus(Context context, Object tag, int liveId, OrderAsync.OnDataCallBack<LiveModel> callBack) {
        getLiveDetail(context, tag, liveId, callBack);
    }

    /**
     * The guests invited to a live; an empty list when there are none or on failure.
     */
    public static void getLiveGuests(Context context, Object tag, int liveId, OrderAsync.OnDataCallBack<List<GuestModel>> callBack) {
        get(tag, "/live/guest/" + liveId, GuestListModel.class, null,
                model -> deliver(callBack, model == null || model.getList() == null ? Collections.emptyList() : model.getList()));
    }

    /**
     * The user's lives that can be played back.
     */
    public static void requestLiveList(Context context, Object tag, int page, int perPage, String userId, OrderAsync.OnDataCallBack<LiveListModel> callBack) {
        get(tag, "/live/own/playback/", LiveListModel.class, p -> {
            p.put("page", page);
            p.put("per_page", perPage);
            p.put("user_id", userId);
        }, callBack);
    }

    /**
     * The user's audio drafts.
     */
    public static void requestDraftAudios(Context context, Object tag, int page, int perPage, String userId, OrderAsync.OnDataCallBack<AudioData> callBack) {
        get(tag, "/multimedia/audio", AudioData.class, p -> {
            p.put("page", page);
            p.put("per_page", perPage);
            p.put("user_id", userId);
            p.put("is_draft", "yes");
        }, callBack);
    }

    /**
     * The advertisement of the listen page.
     */
    public static void requestAdvertisement(Context context, Object tag, OrderAsync.OnDataCallBack<AdvertisementData> callBack) {
        get(tag, "/index/v3/ads", AdvertisementData.class, null, callBack);
    }

    /**
     * The make-friends rooms open now.
     */
    public static void requestMakeFriendsRoom(Context context, Object tag, Consumer<Optional<MakeFriendsRoomModel>> callBack) {
        HttpRequests.request(tagOf(tag), "/live/lobby/index", MakeFriendsRoomModel.class, p -> {
        }, callBack);
    }

    public static void getMakeFriendsRoomList(Context context, Object tag, Consumer<Optional<MakeFriendsRoomModel>> callBack) {
        requestMakeFriendsRoom(context, tag, callBack);
    }

    /**
     * An audio's page (the audio and the next ones).
     */
    public static void getAudioDetail(Context context, Object tag, String audioId, Callback<AudioDetailModel> callback) {
        OkGo.<AudioDetailModel>get(com.velviria.feelsowarm.base.util.HttpApi.getApiUrl("/audio/" + audioId))
                .tag(tagOf(tag))
                .params("platform", "Android")
                .execute(callback);
    }

    /**
     * An article's page (the article and the next ones).
     */
    public static void requestArticleDetail(Context context, Object tag, String articleId, Callback<ArticleDetailModel> callback) {
        OkGo.<ArticleDetailModel>get(com.velviria.feelsowarm.base.util.HttpApi.getApiUrl("/article/" + articleId))
                .tag(tagOf(tag))
                .params("platform", "Android")
                .execute(callback);
    }

    public static void getArticleDetail(Context context, Object tag, String articleId, Callback<ArticleDetailModel> callback) {
        requestArticleDetail(context, tag, articleId, callback);
    }

    // endregion

    // region verification codes and uploads

    /**
     * Sends an SMS verification code to the phone; true once sent.
     */
    public static void sendVerifyCode(Context context, Object tag, String phone, OrderAsync.OnDataCallBack<Boolean> callBack) {
        postState(tag, "/user/verify/code", p -> p.put("phone", phone), succeeded(callBack));
    }

    public static void requestVerifyCode(Context context, Object tag, String phone, OrderAsync.OnDataCallBack<Boolean> callBack) {
        sendVerifyCode(context, tag, phone, callBack);
    }

    /**
     * Uploads a file for a purpose (scene: update_user_info, report, release_video ...); the
     * answer carries its address.
     */
    public static void uploadFile(Object tag, String scene, File file, OrderAsync.OnDataCallBack<Optional<AvatarModel>> callBack) {
        HttpRequests.requestPost(tagOf(tag), "/upload/file", AvatarModel.class, p -> {
            p.put("scene", scene);
            p.put("file", file);
        }, res -> deliver(callBack, res));
    }

    public static void uploadImage(Object tag, String scene, File file, OrderAsync.OnDataCallBack<Optional<AvatarModel>> callBack) {
        uploadFile(tag, scene, file, callBack);
    }

    public static void upload(Object tag, String scene, File file, OrderAsync.OnDataCallBack<Optional<AvatarModel>> callBack) {
        uploadFile(tag, scene, file, callBack);
    }

    /**
     * Uploads the local image at path for a scene-less use (covers); the callback gets the answer
     * (null on failure).
     */
    public static void uploadImage(Context context, String path, Object tag, OrderAsync.OnDataCallBack<AvatarModel> callBack) {
        uploadImage(context, "cover", path, tag, callBack);
    }

    /**
     * Uploads the local image at path; the callback gets the answer (null on failure).
     */
    public static void uploadImage(Context context, String scene, String path, Object tag, OrderAsync.OnDataCallBack<AvatarModel> callBack) {
        uploadFile(tag, scene, new File(path), res -> deliver(callBack, res.orElse(null)));
    }

    // endregion
}
