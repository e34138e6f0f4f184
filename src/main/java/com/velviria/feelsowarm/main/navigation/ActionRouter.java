/*
 * Routes navigation requests and push messages to app screens and notices. dispatchIntent handles
 * a launch intent: it requires login first, then reads either a URI path plus an "id" query value
 * or the system-push extras data1 to data3, and records a "scheme" or "push" data event. The push
 * extras go through dealAction, a switch on a type string that opens screens through services
 * fetched from Router or ServiceRouter. dealMessage takes a decoded push map and either opens
 * AlertMessageActivity or calls showNotification. showNotification shows a toast, an award notice
 * or a system notification whose tap broadcasts to RemindReceiver with the same data1 to data3
 * extra names. Accompany actions go through dealAccompanyAction, which dealAction and
 * dealAccompanyModel both call.
 */
package com.velviria.feelsowarm.main.navigation;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.makefriendsroom.AccompanyActionModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.MessageCallback;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.view.AwardNotice;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.main.R;
import com.velviria.feelsowarm.main.push.AlertMessageActivity;
import com.velviria.feelsowarm.main.remind.RemindReceiver;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.helper.LiveNavigator;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.service.xingzuo.XingZuoService;
import com.velviria.lamandys.liba_datapick.LogPickController;

import java.util.Map;
import java.util.Random;

import oms.mmc.util.LogUtil;

public class ActionRouter {

    /**
     * Static key that showNotification uses to skip repeated notifications, shared by every call
     * in the process. It starts empty, so the first notification is never skipped, and it only
     * changes on API 23 and above.
     */
    static String lastNotifyTag = "";

    /**
     * 处理scheme跳转和系统推送跳转，未登录时先跳转登录
     */

    public static void dispatchIntent(Activity activity, Intent intent) {
        // Nothing is routed for a logged-out user. The activity is finished after starting login,
        // and no data event is sent for that intent.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        String dataTalkingData = "";
        if (!userService.isLogin(activity)) {
            userService.goLogin(activity);
            activity.finish();
            return;
        }
        // Scheme links are checked before push extras, so an intent with a valid data URI and also
        // data equal to "system_push" is handled only as a scheme link.
        if (isSchemeIntent(intent)) {
            //内部跳转
            if (intent.getData() == null) return;
            // The label is set before the path switch, so a path that no case handles still sends
            // the "scheme" event.
            dataTalkingData = "scheme";
            String path = intent.getData().getPath();
            String idStr = intent.getData().getQueryParameter("id");
            if (TextUtils.isEmpty(path)) return;
            // Paths not listed here are ignored. For every case that calls Integer.parseInt, the
            // id must be numeric; otherwise NumberFormatException leaves this method before the
            // event is sent.
            switch (path) {
                case "/live":
                    // "/live" and "/replay" open the same launcher, and only the boolean flag
                    // differs between them.
                    LiveNavigator.launchLive(activity, Integer.parseInt(idStr), true);
                    break;
                case "/replay":
                    LiveNavigator.launchLive(activity, Integer.parseInt(idStr), false);
                    break;
                case "/video":
                    LiveNavigator.openReplayRoom(activity, idStr);
                    break;
                case "/judgment":
                    LiveNavigator.openPingliDetail(activity, Integer.parseInt(idStr));
                    break;
                case "/article":
                    LiveNavigator.openLiveRoomByUrl(activity, idStr);
                    break;
                case "/audio":
                    LiveNavigator.openLiveRoom(activity, idStr);
                    break;
                case "/foreshow":
                    LiveNavigator.openLiveBroadcastNotice(activity, Integer.parseInt(idStr));
                    break;
                case "/friendRoom":
                    LiveNavigator.openFriendsRoom(activity, Integer.parseInt(idStr));
                    break;
            }
        } else if (isSystemPushIntent(intent)) {
            //系统推送 跳转
            dataTalkingData = "push";
            // The push extras use positional names. data1 is the action type, data2 a URL and
            // data3 an id, matching what showNotification puts into its broadcast intent.
            String actionType = intent.getStringExtra("data1");
            String url = intent.getStringExtra("data2");
            String actionId = intent.getStringExtra("data3");
            dealAction(activity, actionType, actionId, url);
        }
        // The event is sent only when one of the two branches matched, so an intent that is
        // neither scheme nor push logs nothing.
        if (!TextUtils.isEmpty(dataTalkingData))
            LogPickController.getInstance().dataEvent().setLabel(dataTalkingData).build().send();
    }

    /**
     * 判断是否是内部跳转
     */
    private static boolean isSchemeIntent(Intent intent) {
        // Example: a URI with path "/live" and ?id=12 counts as a scheme link. The same path with
        // id=0 or with no id falls through to the push check.
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            if (TextUtils.isEmpty(uri.getPath())) return false;
            String id = uri.getQueryParameter("id");
            return !TextUtils.isEmpty(id) && !TextUtils.equals("0", id);
        }
        return false;
    }

    /**
     * 判断是否是消息推送跳转
     */
    private static boolean isSystemPushIntent(Intent intent) {
        if (intent == null) return false;
        String data = intent.getStringExtra("data");
        // Push intents are recognised only by the exact extra value "system_push" under the key
        // "data".
        return !TextUtils.isEmpty(data) && TextUtils.equals("system_push", data);
    }

    public static void dealMessage(Context context, Map<String, Object> map) {
        // Nothing happens for a null context or map. Each field is cast to String, and a value of
        // another type throws ClassCastException, which the outer catch turns into an early
        // return.
        if (context == null || map == null) return;
        String systemType;
        String skipUrl;
        String showType;
        String subTitle;
        String title;
        String msgId;
        String sourceId;
        Map<String, Object> extra = null;
        try {

            systemType = (String) map.get("systemType");
            skipUrl = (String) map.get("skip_url");
            showType = (String) map.get("show_type");
            subTitle = (String) map.get("sub_title");
            title = (String) map.get("title");
            msgId = (String) map.get("id");
            sourceId = (String) map.get("msg_id");
            // A malformed "extra" value does not drop the message. The inner catch leaves extra
            // null, and only the "award" display depends on it.
            if (map.containsKey("extra")) {
                try {
                    extra = (Map<String, Object>) map.get("extra");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Both show_type and title must be non-empty, otherwise the message is dropped silently.
        if (!TextUtils.isEmpty(showType) && !TextUtils.isEmpty(title)) {
            LogUtil.log("test", "dealMessage:" + map.toString());
            // For "alert", the whole map is serialised to JSON for AlertMessageActivity rather
            // than the individual fields.
            if ("alert".equals(showType)) {
                //弹窗
                Intent intent = new Intent(context, AlertMessageActivity.class);
                intent.putExtra("data", GsonHolder.toJson(map));
                // NEW_TASK is needed because context may be a non-Activity context, such as a
                // service or the application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                //通知栏
                showNotification(context, showType, title, subTitle, systemType, skipUrl, msgId, sourceId, extra);
            }
        }
    }

    /**
     * 处理后台传来的类型
     *
     * @param actionType   消息类型, 比如直播、刷新首页等
     * @param actionUrl    link连接
     * @param actionString id
     */
    public static void dealAction(Activity activity, String actionType, String actionUrl, String actionString) {
        // Unknown types, and the explicit "text" and "notice" cases, do nothing. Ids are read from
        // actionString, while only "web" uses actionUrl.
        if (TextUtils.isEmpty(actionType)) return;
        LogUtil.log("test", "DealMessageHelper mActionType => " + actionType);
        switch (actionType) {
            case "text":
                break;
            case "notice":
                break;
            case "media":
                //视频回看
                LiveNavigator.openReplayRoom(activity, actionString);
                break;
            case "audio":
                LiveNavigator.openLiveRoom(activity, actionString);
                break;
            case "article":
                LiveNavigator.openLiveRoomByUrl(activity, actionString);
                break;
            case "live":
                //直播的时候检查下有无直播
                UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                // A user already marked as living, through the SharedPreferences flag
                // "<wf_id>_living", gets a toast instead of a second live launch. Without user
                // info, the check is skipped and the live opens anyway.
                UserInfo userInfo = userService.getUserInfo(activity);
                if (userInfo != null) {
                    boolean isTrueLiveStatus = SpUtils.getBoolean(userInfo.getWf_id() + "_living");
                    if (isTrueLiveStatus) {
                        ToastUtils.getInstance().show(activity, R.string.in_living_status);
                        return;
                    }
                }
                LiveNavigator.launchLive(activity, Integer.parseInt(actionString), true);
                break;
            case "judgement":
                LiveNavigator.openPingliDetail(activity, Integer.parseInt(actionString));
                break;
            case "web":
                //进入推送的h5
                LiveNavigator.openWebView(activity, actionUrl, null);
                break;
            case "warmword":
                //刷新首页
                LiveNavigator.openMainWithRefresh(activity);
                break;
            case "crown":
                // 暖心值皇冠
                ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).openWarmHeartValueActivity(activity, 1);
                break;
            case "finger":
                // 暖心值手指
                ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).openWarmHeartValueActivity(activity, 2);
                break;
            // "comment" has no break and falls through to "fans". Both open the message screen,
            // passing the original type string so it can tell them apart.
            case "comment":
                //打开评论列表页
            case "fans":
                LiveNavigator.openMessageMain(activity, actionType);
                break;
            case "love_zone":
                //进入恋爱空间
                ((DiscoverService) Router.getInstance().getService(DiscoverService.class.getSimpleName())).gotoLeaveSingleActivity(activity);
                break;
            case "user_home":
                //个人主页
                ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).openUserInfoActivity(activity, actionString);
                break;
            case "logout":
                //注销
                ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).logOut(activity);
                break;
            case "company":
                // The timestamp -1 is unused on this path, because the "company" case in
                // dealAccompanyAction does no timeout check and only opens the order web page.
                dealAccompanyAction(activity, "company", actionString, -1);
                break;
            case "company_evaluate":
                //进入评论页
                ServiceRouter.getService(AccompanyService.class).openEvaluate((FragmentActivity) activity, actionString);
                break;
            case "decoration":
                //装饰
                UserInfo info = ServiceRouter.getService(UserService.class).getUserInfo(activity);
                // Decoration needs the current avatar, so with no user info it returns without
                // opening anything.
                if(info == null)return;
                ServiceRouter.getService(MineService.class).openMineDecorateActivity(activity, info.getAvatar());
                break;
            //大厅赠送
            case "lobby_send":
                // The main activity is opened before the friends room, so that the room sits on
                // top of it. actionString must be a numeric room id.
                ServiceRouter.getService(MainService.class).openMainActivity(activity);
                ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(Integer.parseInt(actionString));
                // Reports the click with notice_id and type "click" filled in by putClickStats.
                // The response is ignored, so a failed report has no visible effect.
                HttpClient.getInstance().post("", "/live/lobby/send/order/log", map -> putClickStats(actionString, map), new MessageCallback() {
                    @Override
                    public void handleMessage(String decode) {
                    }
                });
                break;
            case "dynamic":
                ServiceRouter.getService(DiscoverService.class).gotoDynamicDetailNotType(activity, actionString);
                break;
            case "constellation_information_msg"://星座资讯
                ServiceRouter.getService(XingZuoService.class).goXingZuoModule(activity);
                break;
        }
    }

    /**
     * Adds the fields for the lobby-send click report to the request parameter map that HttpClient
     * supplies.
     */
    private static void putClickStats(String actionString, Map map) {
        map.put("notice_id", actionString);
        map.put("type", "click");
    }

    private static void showNotification(Context context, String showType, String messageTitle, String messageContent, String
            typeName, String sourceUrl, String sourceId, String systemType, Map<String, Object> extra) {

        // "toast" and "award" return early and never reach the system notification code. "award"
        // without an extra map falls through and is posted as a normal notification.
        if ("toast".equals(showType)) {
            ToastUtils.getInstance().show(context.getApplicationContext(), messageTitle);
            return;
        } else if ("award".equals(showType) && extra != null) {
            AwardNotice.show((String) extra.get("show_title"), (String) extra.get("show_msg"));
            return;
        }

        // 1.获取系统 的 notification服务对象
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without the notification service nothing is shown, and lastNotifyTag is left unchanged.
        if (null == manager) return;
        //与上一条消息ID相同且已有本应用的通知时不再重复弹出
        boolean repeat = false;
        // 6.0 之前直接发推送即可
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Example: two calls with systemType "A" while the first notification is still in the
            // tray. The second call finds lastNotifyTag equal to "A" and an active notification
            // from this package, so it is skipped. If the tray was cleared, it is posted again.
            StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
            for (StatusBarNotification bar : activeNotifications) {
                // The loop only checks that at least one notification of this package is active.
                // Which notification it is does not matter; the match is against lastNotifyTag,
                // not against the notification itself.
                if (!TextUtils.isEmpty(systemType) && TextUtils.equals(systemType, lastNotifyTag) && TextUtils.equals(bar.getPackageName(), context.getPackageName())) {
                    repeat = true;
                    break;
                }
            }
            // The key is updated on every call on API 23 and above, including skipped ones. An
            // empty systemType clears it, so the next call with any key is shown.
            lastNotifyTag = systemType;
        }

        if (repeat) return;

        // 2.创建通知对象 使用Builder构建对象
        NotificationCompat.Builder builder = null;
        // From API 26 a notification needs a channel. The same fixed id is used each time, so the
        // channel is created once and later calls reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建渠道对象  设置渠道属的特性 比如是否震动 是否发出声音等 方便跟用户 交互
            NotificationChannel channel = null;
            String id = "消息通知";
            String name = "消息通知";
            // High importance together with vibration, lights and badge makes these notifications
            // heads-up by default. Changing these settings later does not affect a channel that is
            // already installed.
            channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setShowBadge(true);
            // 创建渠道  构建通知对象的时候传入渠道的ID
            manager.createNotificationChannel(channel);
            // 8.0 之后 需要通过构造函数 注册 渠道
            builder =
                    new NotificationCompat.Builder(context, id);
        } else {
            // Below API 26 the channel id is ignored, so null is passed.
            builder =
                    new NotificationCompat.Builder(context, null);
        }
        //点击跳转广播
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.setAction("com.velviria.feelsowarm.ACTION_PUSH_MESSAGE");// 中间通过这个启动页面
        // 封装数据
        intent.putExtra("data1", typeName);  // 跳转对应的ACTION
        intent.putExtra("data2", sourceUrl);//所需的URL
        intent.putExtra("data3", sourceId);//所需的ID

        // 点击时发送广播
        PendingIntent i = PendingIntent.getBroadcast(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The random request code above gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification. The random
        // non-negative id passed to notify likewise adds a new entry instead of replacing one.
        builder.setContentIntent(i)
                .setColor(context.getResources().getColor(R.color.base_common_color5))
                .setContentTitle(messageTitle) //设置通知标题
                .setSmallIcon(R.drawable.base_notification_logo) //设置通知小图标
                // R.color.base_common_color5 关联的小图标颜色
                .setContentText(messageContent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        // 3.通过Builder对象构建Notification对象
        Notification build = builder.build();

        // 4.调用通知管理的notify() 发出通知
        manager.notify(new Random().nextInt(Integer.MAX_VALUE), build);

    }

    /**
     * 处理陪伴相关的透传动作
     */
    public static void dealAccompanyAction(Activity activity,
                                           String actionType,
                                           String conversationId,
                                           long timestamp) {
        // Both dialing cases call checkIsTimeOut with the conversation id and timestamp, and
        // ignore the message when it has timed out. Cancel, answer, company and link-mic cases act
        // without that check.
        AccompanyService accompanyService = ServiceRouter.getService(AccompanyService.class);
        switch (actionType) {
            case "acc_order_start_dialing":
                if (accompanyService.checkIsTimeOut(conversationId, timestamp)) {
                    LogUtil.log("test", "透传超时");
                    break;
                }
                ServiceRouter.getService(AccompanyService.class).openCall(activity, conversationId, false);
                break;
            case "acc_order_user_cancel":
                accompanyService.userCancelOrder("user");
                break;
            case "acc_order_teacher_cancel":
                accompanyService.teacherCancelOrder("teacher");
                break;
            case "acc_order_stop_dialing":
                if (accompanyService.checkIsTimeOut(conversationId, timestamp)) {
                    LogUtil.log("test", "透传超时");
                    break;
                }
                ServiceRouter.getService(AccompanyService.class).targetCancel();
                break;
            case "acc_order_answer_dialing":
                ServiceRouter.getService(AccompanyService.class).enterRoom(activity, conversationId);
                break;
            // Reached from dealAction's "company" type, with timestamp -1. It only opens the
            // company order web page and ignores the conversation id.
            case "company":
                ServiceRouter.getService(MineService.class).goWebViewActivity(activity, "", HttpApi.getCompanyOrderUrl());
                break;
            case "acc_order_link_mic":
                LogUtil.print("这是一个陪伴连线的透传 v0.9.6时加上的:acc_order_link_mic conversation_id: " + conversationId);
                // The link-mic event is posted only when the caller is a FragmentActivity. The
                // event carries code 50005 and the conversation id for EventBus subscribers.
                if (activity instanceof FragmentActivity) {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setCode(50005);
                    eventMessage.setData(conversationId);
                    EventBusUtils.post(eventMessage);
                }

                break;
        }
    }

    /**
     * 处理陪伴动作模型，被带走时单独处理，其余按类型分发
     */
    public static void dealAccompanyModel(Activity activity,
                                          AccompanyActionModel actionModel,
                                          long timestamp) {
        // "company_led_away" needs the whole model, so it goes straight to the service. Every
        // other type is reduced to its type string and conversation id.
        if (actionModel.getActionType().equals("company_led_away")) {
            ServiceRouter.getService(AccompanyService.class).accompanyLedAway(actionModel);
            return;
        }
        dealAccompanyAction(activity, actionModel.getActionType(), actionModel.getConversation_id(), timestamp);
    }
}
