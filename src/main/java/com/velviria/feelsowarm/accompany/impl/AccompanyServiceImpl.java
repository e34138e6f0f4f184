/*
 * Implements the accompany service that other components reach through the router: it opens
 * accompany screens and dialogs, drives the outgoing-call flow and reports order and conversation
 * state. Several flows fetch a conversation through ConversationApi, store it in the shared
 * AccompanyLiveData singleton, then open CallActivity or LiveRoomActivity, which read that shared
 * state. A call begins with openCall: it clears the check-time map, records isCompanyCall and
 * schedules timeout 777. targetCancel cancels that timeout. timeOutToCancel ends an unanswered
 * call, and tells the server first when isCompanyCall is set. Many methods skip or refuse their
 * work while AccompanyLiveData reports counting.
 */
package com.velviria.feelsowarm.accompany.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.activity.InitiateCompanyActivity;
import com.velviria.feelsowarm.accompany.dialog.AccompanyGuideDialog;
import com.velviria.feelsowarm.accompany.dialog.EvaluateDialog;
import com.velviria.feelsowarm.accompany.fragment.AccompanyHomeFragment;
import com.velviria.feelsowarm.accompany.fragment.CompanionInfoDialogFragment;
import com.velviria.feelsowarm.accompany.ui.CallActivity;
import com.velviria.feelsowarm.accompany.ui.LiveRoomActivity;
import com.velviria.feelsowarm.accompany.ui.NormalDisplayActivity;
import com.velviria.feelsowarm.accompany.util.AccompanyDataReset;
import com.velviria.feelsowarm.accompany.util.AccompanyDialogManager;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.accompany.util.AccompanyTimeoutManager;
import com.velviria.feelsowarm.accompany.util.VibrateUtils;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.AccompanyFinishCallModel;
import com.velviria.feelsowarm.base.bean.AccompanyOrderCancelModel;
import com.velviria.feelsowarm.base.bean.TeacherOrderCountModel;
import com.velviria.feelsowarm.base.bean.guide.AccompanyGuideModel;
import com.velviria.feelsowarm.base.bean.makefriendsroom.AccompanyActionModel;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.event.model.AccompanyActionEvent;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.MessageCallback;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.util.AudioPlayer;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.conversation.ConversationApi;
import com.velviria.feelsowarm.listen_component.bean.AccompanyByuserModel;
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel;
import com.velviria.feelsowarm.listen_component.repository.ListenRepository;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.listen_component.view.EllipsisView;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import oms.mmc.util.LogUtil;

import org.jetbrains.annotations.NotNull;

public class AccompanyServiceImpl implements AccompanyService {

    /**
     * Delay in milliseconds for the call timeout that openCall schedules; 60 * 1000 is one minute.
     */
    private static final int CALL_TIMEOUT_MS = BaseApplication.TEST_URL ? 60 * 1000 : 60 * 1000;
    /**
     * Time of the last accepted openCompanionInfoDialog call. The starting value -1 makes the
     * first difference huge, so the first call always passes the 500 ms check.
     */
    private long lastCompanionDialogTime = -1;
    /**
     * Set by openCall and read later by timeOutToCancel, by startCallActivity (as extra data3) and
     * by the float click, so one call's mode carries across these later callbacks.
     */
    private boolean isCompanyCall;
    /**
     * Latest accepted time per type for checkIsTimeOut; openCall clears it so each new call starts
     * with no history.
     */
    private Map<String, Long> lastCheckTimes = new HashMap<>();

    @Override
    public Class<?> getFragmentMainClass() {
        return AccompanyHomeFragment.class;
    }

    @Override
    public void openAccompanyHomeActivity(Activity activity, String userId) {
        NormalDisplayActivity.startWithUserId(activity, userId);
    }

    @Override
    public void openAccompanyEditInfoActivity(Activity activity, String userId) {
        // Unlike openAccompanyHomeActivity, this goes through startWithArgs with index 0 and a
        // bundle holding the id under the key user_id.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        NormalDisplayActivity.startWithArgs(activity, 0, bundle);
    }

    /**
     * 打开聊天
     *
     * @param activity
     * @param isOwner
     * @param roomType
     * @param conversationId
     */
    @Override
    public void openAccompanyLiveActivity(FragmentActivity activity, boolean isOwner, int roomType, String conversationId) {
        // The last argument is passed as null. Every caller inside this class passes roomType -3.
        LiveRoomActivity.startLiveRoom(activity, isOwner, roomType, conversationId, null);
    }


    /**
     * Offers a way back into a conversation found still starting. When isGuest is true, it shows
     * tips dialog 4, whose action calls openLiveRoom. Otherwise it either closes the conversation
     * on the server with no dialog, or asks whether to return: the cancel button closes the
     * conversation and the ok button reopens the room through openLiveRoomAsGuest.
     */
    private void showConversationDialog(FragmentActivity activity, boolean isGuest, int type, AccompanyOrderModel.ConversationBean data) {
        if (isGuest) {
            AccompanyCloseTipsDialog dialog = new AccompanyCloseTipsDialog(activity, false, false);

            dialog.showTips(4, v -> openLiveRoom(activity, data, v));

            dialog.showDialog();
        } else {
            // Silent close only for a started conversation with 1 to 59 seconds left. Example:
            // surplus_duration 30 posts the close; 0 or 60 falls through to the dialog below.
            if (data.isStarting() && data.getSurplus_duration() > 0 && data.getSurplus_duration() < 60) {
                HttpClient.getInstance().post(getClass().getSimpleName(), "/company/conversation/v2/close", one -> {
                    one.put("conversation_id", data.getConversation_id());
                }, new MessageCallback() {
                    @Override
                    public void handleMessage(String message) {
                        LogUtil.logTagged("test", "11");
                    }
                });
            } else {
                AccompanyCloseTipsDialog dialog = new AccompanyCloseTipsDialog(activity, false, false);

                dialog.setTexts("你在" + data.getTeacher_user_name() + "的陪伴聊天室中意外断开，是否回到该聊天室？", "提前结束", "回到聊天室");
                //因为是要回到当前的聊天室，如果不是开始状态，就不显示
                if (data.isNotStarted()) {
                    dialog.hideCancelButton();
                }
                // The cancel path opens NormalDisplayActivity page 2 only inside the close
                // request's message handler, that is, after the server has replied.
                dialog.setCancelCallback(v -> closeConversation(data, activity, v));
                dialog.setOkCallback(v -> openLiveRoomAsGuest(activity, data, v));
                dialog.showDialog();
            }
        }
    }

    /**
     * Opens the room with isOwner true. The v argument only fits the dialog callback's lambda
     * shape and is ignored.
     */
    private void openLiveRoom(FragmentActivity activity, AccompanyOrderModel.ConversationBean data, Object v) {
        openAccompanyLiveActivity(activity, true, -3, data.getConversation_id());
    }

    /**
     * Same as openLiveRoom but with isOwner false. The Boolean v from the dialog callback is
     * ignored.
     */
    private void openLiveRoomAsGuest(FragmentActivity activity, AccompanyOrderModel.ConversationBean data, Boolean v) {
        openAccompanyLiveActivity(activity, false, -3, data.getConversation_id());
    }

    private void closeConversation(AccompanyOrderModel.ConversationBean data, FragmentActivity activity, Boolean v) {
        HttpClient.getInstance().post(getClass().getSimpleName(), "/company/conversation/v2/close", one -> {
            one.put("conversation_id", data.getConversation_id());
        }, new MessageCallback() {
            @Override
            public void handleMessage(String message) {
                NormalDisplayActivity.start(activity, 2);
            }
        });
    }

    @Override
    public boolean isUserAccompanying(String nickName) {
        // The ellipsis float is checked first, so when both conditions hold, only the calling
        // toast shows. The return is true only after a toast naming nickName.
        if (MiniFloatManager.getInstance().isEllipsis()) {
            ToastUtils.getInstance().show(BaseApplication.getApplication().getApplicationContext(), String.format("陪伴呼叫中,%s", nickName));
            return true;
        }
        if (AccompanyLiveData.Companion.getInstance().isCounting()) {
            ToastUtils.getInstance().show(BaseApplication.getApplication().getApplicationContext(), String.format("当前正在陪伴房间中,%s", nickName));
            return true;
        }
        return false;
    }

    @Override
    public void checkStatus(FragmentActivity activity, UserInfo userInfo, @NotNull BaseCallBack<Boolean> back) {
        // Asks the server which conversation the current user is in. A positive conversation_id
        // continues in checkConversationStatus. Null data, an id of 0 or less, or a request error
        // all report false.
        HttpClient.getInstance().get("checkStatus", "/company/conversation/v2/byuser", null, false, new GsonCallback<AccompanyByuserModel>() {
            @Override
            public void handleData(AccompanyByuserModel data) {
                if (data != null && data.getConversation_id() > 0) {
                    checkConversationStatus(activity, back, null, String.valueOf(data.getConversation_id()));
                } else {
                    back.call(false);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AccompanyByuserModel> response) {
                // super.onError runs before the false result, so the base callback's own error
                // handling still takes place.
                super.onError(response);
                back.call(false);
            }
        });
    }

    /**
     * Fetches the conversation by id. Only in the starting state does it decide guest or owner,
     * store the bean and its id in AccompanyLiveData, and show the return dialog.
     */
    private void checkConversationStatus(FragmentActivity activity, @NotNull BaseCallBack<Boolean> back, Boolean isOwner, String conversationId) {
        ConversationApi.INSTANCE.getConversation(conversationId)
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConversation((AccompanyOrderModel.ConversationBean) o);
                    }

                    public void handleConversation(AccompanyOrderModel.ConversationBean bean) {
                        // back is called from here and from onError. Not-started, missing and non-starting
                        // conversations report false, and only a starting one reports true.
                        if (bean == null) {
                            back.call(false);
                        } else if (bean.isNotStarted()) {
                            back.call(false);
                        } else if (bean.isStarting()) {
                            UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                            UserInfo userInfo = service.getUserInfo(activity);
                            // A missing user counts as a guest. Otherwise the user is a guest when
                            // the conversation's user_id differs from their own id, so matching
                            // ids give false.
                            boolean isGuest = userInfo != null ? !bean.getUser_id().equals(userInfo.getId()) : true;

                            // The id is written onto the bean before it is stored, so later
                            // readers of AccompanyLiveData find it set.
                            bean.setId(conversationId);
                            AccompanyLiveData liveData = AccompanyLiveData.Companion.getInstance();
                            liveData.setConversationId(conversationId);
                            liveData.setConversation(bean);

                            showConversationDialog(activity, isGuest, 0, bean);
                            back.call(true);
                        } else {
                            back.call(false);
                        }
                    }

                    @Override
                    public void onError(int code, int errorType, String info) {
                        back.call(false);
                    }
                });
    }

    /**
     * 陪伴
     *
     * @param context
     * @param conversationId
     */
    @Override
    public void openCall(Context context, String conversationId, boolean isCompanyCall) {
        // Clearing the per-type check times makes checkIsTimeOut treat the new call as having no
        // earlier events.
        lastCheckTimes.clear();
        this.isCompanyCall = isCompanyCall;
        // The timeout is scheduled only when no room is counting; targetCancel later cancels it by
        // the same key 777.
        if (!AccompanyLiveData.Companion.getInstance().isCounting()) {
            AccompanyTimeoutManager manager = AccompanyTimeoutManager.getInstance();

            manager.scheduleTimeout(777, CALL_TIMEOUT_MS);
        }
        // This is the only caller of connectCallConversation, so isNew is always true there.
        connectCallConversation(context, true, conversationId);
    }

    /**
     * Returns at once when CallActivity is already current, and finishes a current
     * LiveRoomActivity before fetching. Only a not-started conversation continues: its id, the
     * owner flag (true when the current user is the teacher) and the bean go into
     * AccompanyLiveData, then CallActivity starts. Any other state, or an error, opens nothing.
     */
    private void connectCallConversation(Context context, boolean isNew, String mId) {
        Activity current = BaseApplication.getApplication().getCurrentActivity();

        if (current instanceof CallActivity) {
            return;
        }
        if (current instanceof LiveRoomActivity) {
            current.finish();
        }

        ConversationApi.INSTANCE.getConversation(mId)
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConversation((AccompanyOrderModel.ConversationBean) o);
                    }

                    public void handleConversation(AccompanyOrderModel.ConversationBean bean) {
                        if (bean.isNotStarted()) {
                            AccompanyLiveData instance = AccompanyLiveData.Companion.getInstance();
                            instance.setConversationId(mId);
                            UserService userService = ServiceRouter.getService(UserService.class);
                            boolean isOwner = userService.checkSelfByUserId(bean.getTeacher_user_id());
                            instance.setOwner(isOwner);
                            instance.setConversation(bean);
                            startCallActivity(context, isNew);
                        }
                    }


                    @Override
                    public void onError(int code, int errorType, String info) {

                    }
                });
    }

    /**
     * The newCall extra is always set. Extras data, data1, data2 and data3 carry the conversation,
     * its id, the owner flag and isCompanyCall, and are added only when AccompanyLiveData holds a
     * conversation.
     */
    private void startCallActivity(Context context, boolean isNew) {
        AccompanyLiveData instance = AccompanyLiveData.Companion.getInstance();
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("newCall", isNew);
        if (instance.getConversation() != null) {
            intent.putExtra("data", instance.getConversation());
            intent.putExtra("data1", instance.getConversationId());
            intent.putExtra("data2", instance.isOwner());
            intent.putExtra("data3", isCompanyCall);
        }
        // An Activity context can start the screen directly. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK and goes through a PendingIntent. If sending is cancelled, the
        // app's launch intent with action "call" is tried, and only when no launch intent exists
        // is the activity started directly.
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
            try {
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
                boolean success = launchAppWithAction(context, "call");
                if (!success) {
                    context.startActivity(intent);
                }
            }
        }
    }


    /**
     * 启动应用并携带参数
     */
    public static boolean launchAppWithAction(Context context, String action) {
        // Returns false without starting anything when the package manager has no launch intent
        // for this app. Otherwise it starts the app with the extra "action" set to the given value
        // and returns true.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.putExtra("action", action);
            context.startActivity(launchIntent);

            return true;
        }
        return false;
    }

    @Override
    public void userCancelOrder(String conversationId) {
        // While the call float is shown, the cancel is handled here: audio playback stops,
        // vibration is cancelled, a toast explains and the float hides. Otherwise only an
        // AccompanyOrderCancelModel is posted on the event bus.
        if (MiniFloatManager.getInstance().isFloatShown()) {
            AudioPlayer.getInstance().stop();
            VibrateUtils.cancelVibrate(BaseApplication.getApplication());
            ToastUtils.getInstance().show(R.string.user_cancel_order);
            MiniFloatManager.getInstance().hide();
        } else {
            EventBusUtils.post(AccompanyOrderCancelModel.create(conversationId));
        }
    }

    @Override
    public void timeOutToCancel() {
        // Does nothing while a room is counting, so a late timeout cannot end a running session.
        // For a company call, it first posts action stop for the stored conversation to the
        // dialing endpoint, and the toast, reset and finish event follow only once that request
        // yields a message. Other calls run the same three steps at once.
        if (!AccompanyLiveData.Companion.getInstance().isCounting()) {
            if (isCompanyCall) {
                HttpClient.getInstance().post(getClass().getSimpleName(), "/company/conversation/dialing",
                        map -> putCallStopParams(map), new MessageCallback() {
                            @Override
                            public void handleMessage(String message) {
                                ToastUtils.getInstance().show(R.string.accompany_call_no_response);
                                AccompanyDataReset.resetAccompany();
                                EventBusUtils.post(AccompanyFinishCallModel.create());
                            }
                        });
            } else {
                ToastUtils.getInstance().show(R.string.accompany_call_no_response);
                AccompanyDataReset.resetAccompany();
                EventBusUtils.post(AccompanyFinishCallModel.create());
            }
        }
    }

    /**
     * Reads the conversation id from AccompanyLiveData when the request is built. It must still be
     * set then, which holds because resetAccompany runs only in the reply handler.
     */
    private static void putCallStopParams(Map one) {
        one.put("conversation_id", AccompanyLiveData.Companion.getInstance().getConversationId());
        one.put("action", "stop");
    }

    @Override
    public void targetCancel() {
        // The timeout from openCall is cancelled first, even when a room is counting. The toast,
        // reset and finish event happen only when nothing is counting.
        AccompanyTimeoutManager.getInstance().cancelTimeout(777);
        if (!AccompanyLiveData.Companion.getInstance().isCounting()) {
            ToastUtils.getInstance().show(R.string.accompany_cancel_call);
            AccompanyDataReset.resetAccompany();
            EventBusUtils.post(AccompanyFinishCallModel.create());
        }
    }

    @Override
    public void teacherCancelOrder(String conversationId) {
        // Unlike userCancelOrder, this always posts the event, even while the call float is shown.
        EventBusUtils.post(AccompanyOrderCancelModel.create(conversationId));
    }

    @Override
    public void openEvaluate(FragmentActivity activity, String id) {
        EvaluateDialog dialog = new EvaluateDialog(activity, id);
        dialog.showInWindow();
    }

    @Override
    public void openEvaluate(FragmentActivity activity, String id, BaseCallBack<Boolean> back) {
        EvaluateDialog dialog = new EvaluateDialog(activity, id);
        dialog.setCallBack(back)
                .showInWindow();
    }

    @Override
    public void closeToLogout(BaseCallBack<Boolean> callback) {
        // Code event 10028 is posted before anything else. While a room is counting, the server is
        // asked to end the session and callback runs in onFinish rather than in handleMessage.
        // With nothing counting, callback runs at once. Both paths pass only true.
        EventBusUtils.postCodeEvent(10028);
        if (AccompanyLiveData.Companion.getInstance().isCounting()) {
            HttpClient.getInstance().post("closeToLogout", "/company/teacher/accompany/end", null, new MessageCallback() {
                @Override
                public void handleMessage(String message) {
                    ToastUtils.getInstance().show(R.string.accompany_close_success);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    callback.call(true);
                }
            });
        } else {
            callback.call(true);
        }
    }

    @Override
    public void showCallFloatView(String image) {
        // Builds an EllipsisView on the application context and loads image into its avatar. It
        // then shows the view as the ellipsis float that isUserAccompanying and
        // getCallConversation check.
        final MiniFloatManager miniFloatManager = MiniFloatManager.getInstance();
        Context context = BaseApplication.getApplication().getApplicationContext();
        EllipsisView ellipsisView = new EllipsisView(context);
        ImageLoadUtils.load(context, ellipsisView.getUserImageView(), image);
        ellipsisView.getUserImageView().setOnClickListener((v) -> onCallFloatClick(miniFloatManager, v));
        miniFloatManager.showEllipsisFloat(ellipsisView);
    }

    /**
     * Order matters. CallActivity is started from the current activity with newCall true. Then
     * openCall reruns with the stored conversation id and isCompanyCall, which clears check times
     * and, if nothing counts, schedules timeout 777 again. connectCallConversation skips its own
     * start whenever CallActivity is already current. The float hides last.
     */
    private void onCallFloatClick(MiniFloatManager miniFloatManager, View v) {
        startCallActivity(BaseApplication.getApplication().getCurrentActivity(), true);
        openCall(BaseApplication.getApplication(), AccompanyLiveData.Companion.getInstance().getConversationId(), isCompanyCall);
        miniFloatManager.hide();
    }


    /**
     * @param context 上下文关联对象
     */
    @Override
    public void minToMax(Context context) {
        // Starts LiveRoomActivity with no extras; FLAG_ACTIVITY_NEW_TASK lets a non-activity
        // context start it.
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void startOrder(FragmentActivity activity, String conversationId) {
        // The activity argument is not used; entry is left to RoomEntryManager.
        RoomEntryManager.enterCompany(conversationId);
    }

    /**
     * 进入陪伴房
     *
     * @param activity
     * @param conversationId
     */
    @Override
    public void startOrderNew(FragmentActivity activity, String conversationId) {
        AccompanyLiveData instance = AccompanyLiveData.Companion.getInstance();

        // When AccompanyLiveData already holds this conversation as starting, the room reopens
        // from the stored owner flag and id, and no request is made.
        if (instance.isStartingConversation(conversationId)) {
            openAccompanyLiveActivity(activity, instance.isOwner(), -3, instance.getConversationId());
            MiniFloatManager.getInstance().hide();
        } else {
            ConversationApi.INSTANCE.getConversation(conversationId)
                    .subscribe(new ResultObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleConversation((AccompanyOrderModel.ConversationBean) o);
                        }

                        public void handleConversation(AccompanyOrderModel.ConversationBean bean) {
                            // Only a non-null starting conversation opens the room. The owner flag
                            // is true when the current user is the teacher.
                            if (bean != null && bean.isStarting()) {
                                UserService userService = ServiceRouter.getService(UserService.class);
                                boolean isOwner = userService.checkSelfByUserId(bean.getTeacher_user_id());

                                // Copies conversation_id into id before the room opens, as
                                // checkConversationStatus does with its own id.
                                bean.setId(bean.getConversation_id());
                                openAccompanyLiveActivity(activity, isOwner, -3, bean.getConversation_id());
                                MiniFloatManager.getInstance().hide();
                            }
                        }


                        @Override
                        public void onError(int code, int errorType, String info) {

                        }
                    });
            // These run as soon as the request is subscribed, without waiting for its result, so
            // shared accompany state is reset and the finish event posted on this path whatever
            // the fetch returns.
            AccompanyDataReset.resetAccompany();
            EventBusUtils.post(AccompanyFinishCallModel.create());
        }
    }

    @Override
    public void showBuyDialog(Context context, String remindingCount, String purchaseURL, int viewType, String kindNum) {
        AccompanyDialogManager.getInstance().showLobbyTryToChat(context, remindingCount, purchaseURL, viewType, kindNum);
    }

    @Override
    public void enterRoom(Activity activity, String id) {
        // Every caller must pass a FragmentActivity; any other Activity makes this cast throw
        // ClassCastException.
        FragmentActivity fragmentActivity = (FragmentActivity) activity;

        startOrder(fragmentActivity, id);
    }

    @Override
    public void checkAndRequestCompany(FragmentActivity activity, String roomId) {
        // Refuses with a toast while a room is counting, while the user hosts their own live room,
        // or while a call is already on screen. When isUserFriendInCompere is true, none of the
        // branches below run and nothing happens. An empty roomId also does nothing.
        if (AccompanyLiveData.Companion.getInstance().isCounting()) {
            ToastUtils.getInstance().show(R.string.accompany_no_repeat_open);
        } else if (!ServiceRouter.getService(FriendsService.class).isUserFriendInCompere()) {
            if (RoomEntryManager.getInstance().isSelfLiveRoom()) {
                ToastUtils.getInstance().show(R.string.accompany_not_open_when_live);
            } else {
                String conversation = getCallConversation();

                if (!TextUtils.isEmpty(conversation)) {
                    ToastUtils.getInstance().show(R.string.accompany_calling);
                } else if (!TextUtils.isEmpty(roomId)) {
                    // Starts dialing for the room on the server, then enters the company call for
                    // that room.
                    ListenRepository.INSTANCE.startDialing(roomId)
                            .subscribe(new ResultObserver() {
                                @Override
                                public void onNext(Object o) {
                                    enterCompanyRoom((Void) o);
                                }

                                public void enterCompanyRoom(Void one) {
                                    // roomId must parse as an integer; Integer.valueOf throws
                                    // NumberFormatException otherwise.
                                    RoomEntryManager.enterCompanyCall(Integer.valueOf(roomId));
                                }

                                @Override
                                public void onDataNotFound() {
                                    super.onDataNotFound();
                                    // A data-not-found result is treated like success and enters
                                    // the call as well.
                                    RoomEntryManager.enterCompanyCall(Integer.valueOf(roomId));
                                }

                                @Override
                                public void onError(int code, int errorType, String info) {

                                }
                            });
                }
            }
        }
    }

    @Override
    public void requestCompany(FragmentActivity activity, String conversationId) {
        // Always opens a company call, so a later timeout posts action stop to the dialing
        // endpoint before resetting.
        openCall(activity, conversationId, true);
    }

    @Override
    public String getCallConversation() {
        // A call counts as on screen only when CallActivity is current or the float is in its
        // ellipsis state. In every other case the result is an empty string, whatever
        // AccompanyLiveData holds.
        if (!(BaseApplication.getApplication().getCurrentActivity() instanceof CallActivity) && !MiniFloatManager.getInstance().isEllipsis()) {
            return "";
        }
        return AccompanyLiveData.Companion.getInstance().getConversationId();
    }

    @Override
    public void showAccompanyGuideDialog(FragmentManager manager, AccompanyGuideModel accompanyGuideModel) {
        AccompanyGuideDialog.newInstance(accompanyGuideModel).show(manager, "accompany_guide");
    }

    @Override
    public void openInitiateCompanyActivity(Fragment fragment, String accompanyId, String roomId, String fromType) {
        InitiateCompanyActivity.start(fragment, accompanyId, roomId, fromType);
        PageLoadTracker.onEvent("V100_live_Connectionstart_click");
    }

    @Override
    public void openCompanionInfoDialog(FragmentActivity activity, Bundle args) {
        //防止连续点击
        LogUtil.log("[openCompanionInfoDialog] showTime: " + (System.currentTimeMillis() - lastCompanionDialogTime));
        // Example: a tap 300 ms after the last accepted one returns early; a tap at 600 ms opens
        // the dialog and becomes the new reference. Rejected taps do not move the reference time.
        if (System.currentTimeMillis() - lastCompanionDialogTime < 500) {
            return;
        }
        lastCompanionDialogTime = System.currentTimeMillis();
        BaseGestureFragmentDialog.showWithoutContentMargin(activity,
                CompanionInfoDialogFragment.newInstance(args), args);

        PageLoadTracker.onEvent("V100_live_Connectionwait_click");
    }

    @Override
    public boolean checkIsTimeOut(String type, long lastTime) {
        // Returns true when lastTime is older than the time stored for type, and leaves the stored
        // value unchanged. Otherwise it stores lastTime and returns false. Example: with 100
        // stored, lastTime 90 gives true, while 100 or 120 gives false and is stored. An unseen
        // type always stores and returns false.
        Long oldTime = lastCheckTimes.get(type);

        if (oldTime != null) {
            if (oldTime > lastTime) {
                return true;
            }
        }
        lastCheckTimes.put(type, lastTime);
        return false;
    }

    @Override
    public void accompanyLedAway(AccompanyActionModel model) {
        AccompanyActionEvent event = new AccompanyActionEvent();

        // Wraps the model in an AccompanyActionEvent with id 45014 and posts it on the event bus.
        event.setEventId(45014);
        event.setModel(model);
        EventBusUtils.post(event);
    }

    @Override
    public void checkAccompanyLedOrder(String conversation_id, BaseCallBack<Object> back) {
        // A null id returns without any request, so back is never called in that case.
        if (conversation_id == null) {
            return;
        }
        HttpClient.getInstance().get("checkStatus", "/company/conversation/v2/" + conversation_id,
                null, false, new GsonCallback<AccompanyOrderModel.ConversationBean>() {
                    @Override
                    public void handleData(AccompanyOrderModel.ConversationBean data) {
                        // back receives the parsed conversation as is; no handleData null check is
                        // made here.
                        back.call(data);
                    }
                });
    }

    @Override
    public void startAccompanyOrder(Context context, String conversation_id) {
        // A null id returns without any request or callback.
        if (conversation_id == null) {
            return;
        }

        HttpParams params = new HttpParams();

        params.put("conversation_id", conversation_id);
        // The request runs on the io scheduler and results arrive on the main thread, which the
        // data-not-found branch needs because it opens a screen.
        RxRequest.RxRequestBuilder.create(context)
                .setUrl(HttpApi.getApiUrl("/company/conversation/start"))
                .setParams(params)
                .build()
                .post(String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleStartResult((String) o);
                    }

                    @Override
                    public void onDataNotFound() {
                        // A data-not-found reply enters the room through the routed
                        // AccompanyService's startOrder. The current activity must be a
                        // FragmentActivity for this cast to succeed.
                        ServiceRouter.getService(AccompanyService.class)
                                .startOrder((FragmentActivity) BaseApplication.getApplication().getCurrentActivity(),
                                        conversation_id);
                    }

                    public void handleStartResult(String one) {
                    }

                    @Override
                    public void onError(int code, int errorType, String info) {

                    }
                });
    }

    @Override
    public void accompanyNoStartOrder(Context context, boolean isPurchase, BaseCallBack<TeacherOrderCountModel> back) {
        HttpParams params = new HttpParams();

        // isPurchase true asks the server for seller counts, false for buyer counts.
        if (isPurchase) {
            params.put("action", "seller");
        } else {
            params.put("action", "buyer");
        }
        // NO_CACHE makes every call go to the network instead of returning a cached count.
        RxRequest.RxRequestBuilder.create(context)
                .setUrl(HttpApi.getApiUrl("/company/order/count"))
                .setParams(params)
                .setCacheMode(CacheMode.NO_CACHE)
                .build()
                .get(TeacherOrderCountModel.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleCount((TeacherOrderCountModel) o);
                    }

                    @Override
                    public void onError(int code, int errorType, String info) {
                        // Errors report null, so back must accept a null model; success passes the
                        // parsed count through handleCount.
                        back.call(null);
                    }

                    public void handleCount(TeacherOrderCountModel one) {
                        back.call(one);
                    }
                });
    }
}
