/*
 * Backs the chat room screen with network and preference logic, answering the view through
 * ChatRoomProtocol. checkFocusStatus first resolves the friend's user id from a wf_id and stores
 * it in friendUserId. It then asks for the follow status and tells the view whether to show the
 * follow control, and reqFocusLetterUser later follows that stored id. checkIsValidRewardLetter
 * counts reply rounds in the message list and, at five, posts a reward request at most once per
 * wf_id, recorded in shared preferences. Photo display is limited to once per calendar day per
 * wf_id through records kept in showPicRecords and mirrored to preferences, and destroy disposes
 * the tracked request subscriptions.
 */
package com.velviria.feelsowarm.message.innerletter.chatroom;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.event.UserIdEvent;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.model.ReqUserIdModel;
import com.velviria.feelsowarm.service.user.UserService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oms.mmc.util.LogUtil;

public class ChatRoomPresenter implements ChatRoomProtocol.Presenter {
    // 聊天室相册展示记录
    private List<PhotoShowRecord> showPicRecords = new ArrayList<>();

    /**
     * Holds the subscriptions from reqFocusLetterUser and reqLetterReward so destroy can dispose
     * them; checkFocusStatus subscribes through ResultObserver and adds nothing here.
     */
    private List<Disposable> disposables = new ArrayList<>();
    /**
     * Receives the follow state through setFocusState, which checks it for null before use.
     */
    private ChatRoomProtocol.View view;
    /**
     * Set only inside checkFocusStatus once the user id lookup succeeds; reqFocusLetterUser and
     * the UserIdEvent posted after a follow both read it, so they depend on that lookup having
     * returned first.
     */
    private String friendUserId;

    public ChatRoomPresenter(ChatRoomProtocol.View view) {
        this.view = view;
    }

    @Override
    public boolean checkIsValidRewardLetter(Context context, String wf_id, List<ChatMessageModel> data) {
        // Fewer than two messages can't hold one round, so the check ends early.
        if (data == null || data.size() < 2) return false;
        // 判断是否满足5个有效来回
        if (data.get(data.size() - 2).isMine()) {
            // The scan only starts when the second-to-last message is mine, then walks backwards
            // counting each mine message directly followed by the friend's, stopping at five. With
            // ten messages alternating mine, theirs from index 0, size starts at 8 and indices 8,
            // 6, 4, 2 and 0 each add one, reaching five at index 0.
            int size = data.size() - 2;
            int count = 0;
            while (size >= 0 && count != 5) {
                if (data.get(size).isMine()) {
                    if (!data.get(size + 1).isMine()) {
                        count++;
                        LogUtil.d("[RewardLetter]::当前有效回合数: " + count);
                    }
                }
                size--;
            }
            // true is returned once five rounds are counted, even if reqLetterReward then skips
            // the request because this wf_id was already recorded or no user is signed in.
            if (count == 5) {
                LogUtil.d("[RewardLetter]::满足5个有效回合");
                reqLetterReward(context, wf_id);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds, without subscribing, a GET that resolves a wf_id to the friend's user id, running on
     * the io scheduler and delivering on the main thread.
     */
    private Observable<ReqUserIdModel> requestUserId(Context context, String wf_id) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("wf_id", wf_id);
        return RxRequest.Companion.create(context)
                .setUrl(HttpApi.getApiUrl("/user/user_id"))
                .setParams(httpParams)
                .build()
                .get(ReqUserIdModel.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void checkFocusStatus(Context context, String wf_id) {
        // Without a context or a signed-in user no request is made and the view's follow state is
        // left untouched.
        if (context == null) {
            return;
        }
        UserInfo userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(context);
        if (userInfo == null) {
            return;
        }
        // Two chained requests: the user id lookup, then, inside its onNext, the follow status
        // lookup of the current user against that id.
        requestUserId(context, wf_id).subscribe(new ResultObserver() {
            @Override
            public void onNext(Object o) {
                onUserIdResult((ReqUserIdModel) o);
            }

            public void onUserIdResult(ReqUserIdModel userIdModel) {
                String toUserId = userIdModel.getUser_id();
                LogUtil.log("ChatRoomPresenter", "请求得到对方用户id: " + toUserId);
                // 检查用户关注状态
                LogUtil.log("ChatRoomPresenter", "开始请求关注状态");
                ChatRoomPresenter.this.friendUserId = toUserId;
                HttpParams httpParams = new HttpParams();
                httpParams.put("user_id", userInfo.getId());
                httpParams.put("follow_uid", ChatRoomPresenter.this.friendUserId);
                RxRequest.Companion.create(context)
                        .setUrl(HttpApi.getApiUrl("/interaction/follow/status/one"))
                        .setParams(httpParams)
                        .build()
                        .get(StateResult.class)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultObserver() {
                            @Override
                            public void onNext(Object o) {
                                onFollowStatusResult((StateResult) o);
                            }

                            public void onFollowStatusResult(StateResult result) {
                                // Only a status of 1 counts as followed; a null result, any other
                                // status or an error in either request leaves the follow control
                                // shown.
                                if (result != null && result.getStatus() == 1) {
                                    ChatRoomPresenter.this.setFocusState(true);
                                } else {
                                    ChatRoomPresenter.this.setFocusState(false);
                                }
                            }

                            @Override
                            public void onError(int type, int code, String message) {
                                ChatRoomPresenter.this.setFocusState(false);
                            }
                        });
            }

            @Override
            public void onError(int type, int code, String message) {
                ChatRoomPresenter.this.setFocusState(false);
            }
        });
    }

    @Override
    public void reqFocusLetterUser(Context context) {
        HttpParams httpParams = new HttpParams();
        // follow_uid comes from friendUserId, so this follow targets whoever the last
        // checkFocusStatus resolved.
        httpParams.put("follow_uid", friendUserId);
        Disposable disposable = RxRequest.Companion.create(context)
                .setUrl(HttpApi.getApiUrl("/interaction/follow"))
                .setParams(httpParams)
                .build()
                .post(StateResult.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onFocusResult(result), e -> onFocusError(e));
        disposables.add(disposable);
    }

    private void onFocusResult(StateResult result) {
        // The success toast is shown for every delivered result; only status 1 also broadcasts the
        // friend's id through UserIdEvent and hides the follow control.
        ToastUtils.getInstance().show(R.string.focus_success);
        if (result != null && result.getStatus() == 1) {
            EventBusUtils.post(new UserIdEvent(friendUserId));
            setFocusState(true);
        }
    }

    private static void onFocusError(Throwable e) {
        ToastUtils.getInstance().show(R.string.focus_fail);
    }

    /**
     * 请求私信奖励接口
     */
    private void reqLetterReward(Context context, String wf_id) {
        // checkHasReqLetterReward records wf_id whenever it returns false, before the user check
        // and the request below, so a later call for the same wf_id stops here even if this one
        // sends nothing.
        if (checkHasReqLetterReward(wf_id)) {
            return;
        }
        UserInfo userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(context);
        if (userInfo == null) {
            return;
        }
        HttpParams httpParams = new HttpParams();
        // 当前用户 wf
        httpParams.put("obj_wf_id", userInfo.getWf_id());
        // 网友 wf
        httpParams.put("user_wf_id", wf_id);
        Disposable disposable = RxRequest.Companion.create(context)
                .setUrl(HttpApi.getApiUrl("/interaction/message/success/times"))
                .setParams(httpParams)
                .build()
                .post(StateResult.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSuccessTimesResult(result), e -> onSuccessTimesError(e));
        disposables.add(disposable);
    }

    private static void onSuccessTimesResult(StateResult result) {

    }

    private static void onSuccessTimesError(Throwable e) {

    }

    @Override
    public boolean shouldShowRemindTip() {
        // 只提示一次
        if (SpUtils.getBooleanOrDefault("SHOULD_SHOW_CHAT_REMIND_TIP_TEXT", true)) {
            SpUtils.putBoolean("SHOULD_SHOW_CHAT_REMIND_TIP_TEXT", false);
            return true;
        }
        return false;
    }

    @Override
    public boolean checkShouldShowPic(String wf_id) {
        // The stored list, when present and parseable, replaces showPicRecords in memory; with
        // nothing stored the in-memory list is kept as is.
        String savedJson = SpUtils.getStringOrDefault("CHAT_USER_PHOTO_CHECK_SHOW_LIST", "");
        if (!TextUtils.isEmpty(savedJson)) {
            List<PhotoShowRecord> temp = GsonHolder.fromJson(savedJson, new TypeToken<List<PhotoShowRecord>>() {
            }.getType());
            if (temp != null) {
                // 以保存的记录为准，避免重复累加
                this.showPicRecords.clear();
                this.showPicRecords.addAll(temp);
            }
        }
        for (PhotoShowRecord record : showPicRecords) {
            if (TextUtils.equals(wf_id, record.getUserId())) {
                // Dates are compared as MM/dd/yyyy strings, so photos show again on the first
                // check of each new day, while a record written earlier the same day gives false.
                String dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA).format(System.currentTimeMillis());
                if (!TextUtils.equals(record.getShowDate(), dateFormat)) {
                    LogUtil.log("ChatRoomPresenter", "当天未展示过该私信用户的相册");
                    return true;
                } else {
                    return false;
                }
            }
        }
        // No record for this wf_id means its photos have never been shown.
        LogUtil.log("ChatRoomPresenter", "从未展示过该私信用户的相册");
        return true;
    }

    @Override
    public void saveShowPicTime(String wf_id) {
        // Updates the matching record in showPicRecords or appends a new one, then writes the
        // whole list back; what is written includes the stored records only after
        // checkShouldShowPic has loaded them.
        String dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA).format(System.currentTimeMillis());
        for (PhotoShowRecord record : showPicRecords) {
            if (TextUtils.equals(wf_id, record.getUserId())) {
                record.setShowDate(dateFormat);
                SpUtils.putString("CHAT_USER_PHOTO_CHECK_SHOW_LIST", GsonHolder.toJson(showPicRecords));
                return;
            }
        }
        showPicRecords.add(new PhotoShowRecord(wf_id, dateFormat));
        SpUtils.putString("CHAT_USER_PHOTO_CHECK_SHOW_LIST", GsonHolder.toJson(showPicRecords));
    }

    /**
     * true hides the follow control and false shows it, since showFocusView receives the negation.
     */
    private void setFocusState(boolean focused) {
        LogUtil.log("ChatRoomPresenter", "当前是否关注该用户: " + focused);
        if (view != null) {
            view.showFocusView(!focused);
        }
    }

    /**
     * 检查是否请求过接口
     */
    @Override
    public boolean checkHasReqLetterReward(String wf_id) {
        // Checks and records in one step: a wf_id absent from the stored list is appended and
        // saved before false is returned, so only the first call per wf_id gets false. With
        // nothing stored, the saved list becomes just that one wf_id.
        String savedJson = SpUtils.getStringOrDefault("NEW_USER_LETTER_REWARD_REQ_LIST", "");
        List<String> list = null;
        if (!TextUtils.isEmpty(savedJson)) {
            list = GsonHolder.fromJson(savedJson, new TypeToken<List<String>>() {
            }.getType());
        }
        if (list == null) {
            list = new ArrayList<>();
            list.add(wf_id);
            SpUtils.putString("NEW_USER_LETTER_REWARD_REQ_LIST", GsonHolder.toJson(list));
            return false;
        }
        for (String wfid : list) {
            if (TextUtils.equals(wf_id, wfid)) {
                LogUtil.log("ChatRoomPresenter", "当天已请求过该好友的私信奖励接口");
                return true;
            }
        }
        LogUtil.log("ChatRoomPresenter", "当天未请求过该好友的私信奖励接口");
        list.add(wf_id);
        SpUtils.putString("NEW_USER_LETTER_REWARD_REQ_LIST", GsonHolder.toJson(list));
        return false;
    }

    @Override
    public void destroy() {
        if (disposables == null) return;
        // Disposes each subscription added by reqFocusLetterUser and reqLetterReward.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
