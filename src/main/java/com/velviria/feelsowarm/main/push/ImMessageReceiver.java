/*
 * Turns NIM SDK traffic into app actions through a lazily created singleton. Its constructor
 * registers one observer for incoming messages and one for custom notifications. Custom
 * notifications from one system account are switched on their systemType and sent to services,
 * EventBus, SharedPreferences or ActionRouter. Incoming IM messages take one of three routes,
 * checked in this order: an order-log HTTP post, an inner notification, or routing by their remote
 * extension. The activity set through setActivity is held weakly and used as the navigation
 * context by these routes and by openPage.
 */
package com.velviria.feelsowarm.main.push;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.velviria.feelsowarm.base.bean.GuardUpGradeActionModel;
import com.velviria.feelsowarm.base.bean.WarmReminderActionModel;
import com.velviria.feelsowarm.base.bean.WealthlUpGradeActionModel;
import com.velviria.feelsowarm.base.bean.makefriendsroom.AccompanyActionModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel;
import com.velviria.feelsowarm.base.core.bean.reward.Options;
import com.velviria.feelsowarm.base.core.bean.reward.RacingLanternModel;
import com.velviria.feelsowarm.base.core.bean.reward.RacingLanternOptions;
import com.velviria.feelsowarm.base.core.bean.reward.ToastModel;
import com.velviria.feelsowarm.base.core.bean.reward.VehicleOwnOffModel;
import com.velviria.feelsowarm.base.event.WarmReminderEvent;
import com.velviria.feelsowarm.base.message.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.MessageCallback;
import com.velviria.feelsowarm.base.init.ImInitializer;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.main.navigation.ActionRouter;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import oms.mmc.util.LogUtil;

public class ImMessageReceiver {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ImMessageReceiver instance;

    private Observer<List<IMMessage>> messageObserver;
    Observer<CustomNotification> notificationObserver;
    private WeakReference<Activity> activityRef;

    private boolean messageNotifyEnabled = true;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both constructing one.
     */
    public static ImMessageReceiver getInstance() {
        if (instance == null) {
            synchronized (ImMessageReceiver.class) {
                if (instance == null) {
                    instance = new ImMessageReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * Running the constructor registers the observers, so the first getInstance call is what
     * starts message handling.
     */
    private ImMessageReceiver() {
        messageObserver = list -> onMessagesReceived(list);
        notificationObserver = notification -> handleCustomNotification(notification);
        // The second argument is the register flag, so the false call first detaches this observer
        // and the true call attaches it once.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
        // 关闭该账号的消息提醒
        NIMClient.getService(FriendService.class).setMessageNotify("10000000", false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int i, Void aVoid, Throwable throwable) {
                // The flag is cleared only when the SDK answers with code 200; any other result
                // leaves it true.
                if (i == 200) {
                    messageNotifyEnabled = false;
                }
            }
        });
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
    }

    public void setActivity(Activity activity) {
        // A weak reference keeps this long-lived singleton from holding the activity in memory
        // after it is destroyed.
        activityRef = new WeakReference<>(activity);
    }

    private void onMessagesReceived(List<IMMessage> list) {
        // Each message in a batch is handled in arrival order.
        for (IMMessage imMessage : list) {
            handleImMessage(imMessage);
        }
    }

    private void handleCustomNotification(CustomNotification notification) {
        LogUtil.log("test", "CustomNotification:" + notification.getTime() + " _ " + notification.getContent());
        // Only notifications from this one sender account are processed; all others are dropped
        // after logging.
        if (!TextUtils.equals("20000000", notification.getFromAccount())) {
            return;
        }
        String content = notification.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // A missing systemType key makes get return null and getAsString throw, and any
            // exception in this method, including bad JSON or a non-numeric room_id, is caught
            // below and only printed.
            String systemType = new JsonParser().parse(content).getAsJsonObject().get("systemType").getAsString();
            if (TextUtils.isEmpty(systemType)) {
                return;
            }

            // Unknown systemType values match no case and are ignored.
            switch (systemType) {
                case "company":
                    AccompanyActionModel model = GsonHolder.fromJson(content, AccompanyActionModel.class);
                    if (model != null) {
                        // getActivity may return null when no activity was set or it has been
                        // collected.
                        ActionRouter.dealAccompanyModel(getActivity(), model, notification.getTime());
                    }
                    break;
                case "wc_prompt_wealth_upgrade":
                    WealthlUpGradeActionModel wealthlUpGradeActionModel = GsonHolder.fromJson(content, WealthlUpGradeActionModel.class);
                    if (wealthlUpGradeActionModel != null) {
                        postWealthGradeEvent(wealthlUpGradeActionModel);
                    }
                    break;
                case "wc_update_userInfo":
                    ServiceRouter.getService(UserService.class).otherNotifyUpdateUserInfo();
                    break;
                case "wc_live_guard_upgrade":
                    GuardUpGradeActionModel guardUpGradeActionModel = GsonHolder.fromJson(content, GuardUpGradeActionModel.class);
                    ServiceRouter.getService(ListenService.class).updateGuard(guardUpGradeActionModel);
                    break;
                case "wc_user_guard_unseal":
                    ServiceRouter.getService(ListenService.class).guardUnSeal();
                    break;
                case "wc_warm_reminder":
                    WarmReminderActionModel warmReminderActionModel = GsonHolder.fromJson(content, WarmReminderActionModel.class);
                    EventBusUtils.post(new WarmReminderEvent(warmReminderActionModel));
                    break;
                case "good_vehicle_own_off":
                    // 坐骑下车自动跳转
                    VehicleOwnOffModel offModel = GsonHolder.fromJson(content, VehicleOwnOffModel.class);
                    // If compereNotLeave is true for the park id, the method stops after recording
                    // the park id; otherwise notNeedPre is set before navigating.
                    if (offModel != null && offModel.getOptions() != null) {
                        Options options = offModel.getOptions();
                        if (options == null) {
                            return;
                        }
                        String roomType = options.getRoom_type();
                        if (TextUtils.isEmpty(roomType)) {
                            return;
                        }
                        String parkId = options.getPark_id();
                        ListenService listenService = ServiceRouter.getService(ListenService.class);
                        listenService.setParkId(parkId);
                        if (listenService.compereNotLeave(parkId)) {
                            return;
                        }
                        listenService.setNotNeedPre(true);
                        switch (roomType) {
                            case "live":
                                // The app's current activity serves as a fallback when the weakly
                                // held activity is gone.
                                Activity activity = BaseApplication.getApplication().getCurrentActivity();
                                if (activityRef != null && activityRef.get() != null) {
                                    activity = activityRef.get();
                                }
                                ServiceRouter.getService(ListenService.class).gotoLiveRoom(false, Integer.valueOf(options.getRoom_id()), activity);
                                break;
                            case "lobby":
                                // 跳转陪伴室
                                ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(Integer.valueOf(options.getRoom_id()));
                                break;
                        }
                    }
                    break;
                case "user_daily_sign_in":
                    // The raw JSON is stored unchanged for later reading under this key.
                    SpUtils.putString("user_sign_in_content", content);
                    break;
                case "racing_lantern":
                    RacingLanternModel lanternModel = GsonHolder.fromJson(content, RacingLanternModel.class);
                    if (lanternModel != null && lanternModel.getOptions() != null) {
                        RacingLanternOptions lanternOptions = lanternModel.getOptions();
                        BaseAllChannelNoticeModel noticeModel = new BaseAllChannelNoticeModel();
                        noticeModel.setContent(lanternOptions.getContent());
                        noticeModel.setData_id(lanternOptions.getObj_id());
                        // obj_type "6" marks the notice as "live"; any other value, such as "3" or
                        // null, gives "friend".
                        if (TextUtils.equals("6", lanternOptions.getObj_type())) {
                            noticeModel.setType("live");
                        } else {
                            noticeModel.setType("friend");
                        }
                        noticeModel.setGift(".");
                        EventBusUtils.post(noticeModel);
                    }
                    break;
                case "wc_toast":
                    ToastModel toastModel = GsonHolder.fromJson(content, ToastModel.class);
                    if (toastModel != null && toastModel.getOptions() != null) {
                        ToastUtils.getInstance().show(toastModel.getOptions().getContent());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    private void postWealthGradeEvent(WealthlUpGradeActionModel wealthlUpGradeActionModel) {
        EventMessage event = new EventMessage();
        // Code 35006 identifies this event for EventBus subscribers; the payload carries
        // wealth_grade, and the message carries the action type whatever its value.
        event.setCode(35006);
        event.put("wealth_grade", wealthlUpGradeActionModel.getWealth_grade());
        if ("upgrade_level".equals(wealthlUpGradeActionModel.getActionType())) {
            event.setMessage(wealthlUpGradeActionModel.getActionType());
        } else {
            event.setMessage(wealthlUpGradeActionModel.getActionType());
        }
        EventBusUtils.post(event);
    }

    private void handleImMessage(IMMessage imMessage) {
        LogUtil.log("test", "getMsgType:" + imMessage.getMsgType() + " getDirect:" + imMessage.getDirect() + " getFromAccount:" + imMessage.getFromAccount());
        // 订单发货消息
        if ("30000000".equals(imMessage.getFromAccount())) {
            try {
                // The post fills notice_id and type through fillNoticeParams, and its response is
                // ignored.
                HttpClient.getInstance().post("parseImMessage",
                        "/live/lobby/send/order/log",
                        map -> fillNoticeParams(imMessage, map),
                        new MessageCallback() {
                            @Override
                            public void handleMessage(String json) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Only inbound, non-custom messages from accounts that isValidAccount accepts become inner
        // notifications.
        if (imMessage.getMsgType() != MsgTypeEnum.custom && imMessage.getDirect() == MsgDirectionEnum.In
                && ImInitializer.isValidAccount(imMessage.getFromAccount())) {
            // 文本/其他内部消息通知
            ServiceRouter.getService(MsgCenterService.class).showInnerNotify(imMessage);
            return;
        }

        // Messages without a remote extension are dropped, so only extension-bearing messages get
        // routed.
        Map<String, Object> map = imMessage.getRemoteExtension();
        if (map == null) {
            return;
        }
        // The message is routed before its local history may be deleted in handleShowType.
        ActionRouter.dealMessage(getActivity(), map);
        handleShowType(imMessage, map);
    }

    /**
     * The id is parsed and printed again, so "0042" becomes "42", and a non-numeric id throws
     * NumberFormatException.
     */
    private static void fillNoticeParams(IMMessage imMessage, Map map) {
        String id = imMessage.getRemoteExtension().get("id").toString();
        int notice_id = Integer.parseInt(id);
        map.put("notice_id", String.valueOf(notice_id));
        map.put("type", "send");
    }

    /**
     * 根据展示方式执行动作
     */
    private void handleShowType(IMMessage imMessage, Map<String, Object> map) {
        // A missing or empty show_type keeps the message; only "toast" and "alert" messages are
        // deleted from local chat history.
        String showType = (String) map.get("show_type");
        if (TextUtils.isEmpty(showType)) {
            return;
        }
        if ("toast".equals(showType) || "alert".equals(showType)) {
            // 删除该条消息的本地记录
            NIMClient.getService(MsgService.class).deleteChattingHistory(imMessage);
        }
    }

    public void openPage(String action, String actionContent, String jExtra) {
        // Without a live activity the request is dropped, since navigation needs a context.
        if (activityRef == null || getActivity() == null) {
            return;
        }
        ActionRouter.dealAction(getActivity(), action, actionContent, jExtra);
    }
}
