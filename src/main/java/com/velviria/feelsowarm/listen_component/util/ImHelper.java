/*
 * Wraps the NIM chatroom service for one room. setup logs in through ImSessionManager and then
 * enters the room, retrying on failure, and registers a receive observer. Incoming messages, and
 * locally echoed outgoing ones, are routed either to a MessageCallback or to the event bus. Each
 * outgoing message carries a remote extension map built from the current user's profile, role,
 * guard badge and room flags, plus an action type and extra fields. release() marks the helper
 * released, leaves the room and unregisters the observer, after which received messages and most
 * sends are ignored.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.text.TextUtils;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.base.core.helper.NewUserWindow;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.Consumer;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.TextColorManager;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.Guard;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;
import com.velviria.feelsowarm.listen_component.bean.UserJoinInfo;
import com.velviria.feelsowarm.listen_component.interf.IGameSaoLeiAction;
import com.velviria.feelsowarm.listen_component.interf.IIMMessageManager;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.CustomChatRoomMessageConfig;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

import oms.mmc.util.LogUtil;

public class ImHelper implements IIMMessageManager {

    /**
     * Sender profile for every extension. release() sets it to null, and getUserInfo() reloads it
     * from UserService. sendMessage, sendReceiveRedPicket and sendXuShi read it directly, so it
     * must be set before those calls.
     */
    private UserInfo userInfo;
    /**
     * Set by release() and cleared again on a successful room entry. It is checked by the history
     * handlers, onMessages, sendMessage and the send-failure callback, so late results after a
     * release are dropped.
     */
    private boolean released;
    private String roomId;
    /**
     * onJoinReady passes the value held at that moment to enterRoom, so it must be set before
     * login finishes for enterCallBack to fire.
     */
    private MessageCallback messageCallback;
    /**
     * Written into the role, userRole and befriendUserType keys. A value of 4 or 1002 adds
     * room_manager to extend_roles. A value of 1 in a "live" room sets live.
     */
    private int role;
    private String objId;
    /**
     * Lets room re-entry skip registering the observer a second time.
     */
    private boolean observing;

    private boolean company;
    /**
     * When true, buildExtension adds guard_self_grade even if the guard's own show flag is off.
     */
    private boolean live;
    private String wfId;
    /**
     * release() only exits the room and unregisters the observer while this is true.
     */
    private boolean joined;

    private String roomType;// 大厅类型

    private Random random;

    /**
     * Holds the earliest time the next throttled send is allowed (send time plus 3000 ms), not the
     * time of the last send.
     */
    private long lastSendTime;

    /**
     * Shared by every custom message that opts in. setup sets skipHistory on it.
     */
    private CustomChatRoomMessageConfig chatRoomConfig = new CustomChatRoomMessageConfig();
    private boolean guardEnabled = true;//判断是否需要显示黄金守护.
    /**
     * Incremented by each retry in enterRoom. Once it reaches 2, the next failure is reported
     * instead of retried.
     */
    private int retryCount = 0;// 未进直播间失败后 再重试重新进入直播间次数

    private static final String ROOM_MANAGER = "room_manager";//房间管理员角色标识
    private static final String ROOM_GUEST = "room_guest";//贵宾身份
    private boolean guest;
    private boolean onMic;

    public ImHelper() {
        // Bound once in a field so that unregistering passes the same observer instance that was
        // registered.
        messageObserver = this::onMessages;
    }

    @Override
    public void pullMessageHistory() {
        // roomId is null before setup and after release, so no history pull happens then.
        if (roomId == null)
            return;
        RequestCallback<List<ChatRoomMessage>> callback = new RequestCallback<List<ChatRoomMessage>>() {
            @Override
            public void onSuccess(List<ChatRoomMessage> param) {
                handleHistory(param);
            }

            public void handleHistory(List<ChatRoomMessage> param) {

                // An empty page or a released helper produces no handleHistoryMessage call at all.
                if (param.size() == 0 || released)
                    return;

                //显示消息顺序与拉取不同:
                Collections.reverse(param);
                //拉取历史消息
                notifyHistory(param);
            }

            @Override
            public void onFailed(int code) {
                LogUtil.log("feelsowarmLog", "拉取服务器消息失败");
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.log("feelsowarmLog", "拉取服务器消息失败");
                exception.printStackTrace();
            }
        };

        //拉取基于当前时间的消息记录
        long time = System.currentTimeMillis();
        // Fetches at most 20 messages older than the current time. The reverse above flips them
        // into display order.
        NIMClient.getService(ChatRoomService.class)
                .pullMessageHistory(roomId, time, 20)
                .setCallback(callback);
    }

    @Override
    public void pullMessageHistory(long time) {
        if (roomId == null)
            return;
        RequestCallback<List<ChatRoomMessage>> callback = new RequestCallback<List<ChatRoomMessage>>() {
            @Override
            public void onSuccess(List<ChatRoomMessage> param) {
                handleHistory(param);
            }

            public void handleHistory(List<ChatRoomMessage> param) {

                if (param.size() == 0 || released)
                    return;

                //拉取历史消息
                notifyHistory(param);
            }

            @Override
            public void onFailed(int code) {
                LogUtil.log("feelsowarmLog", "拉取服务器消息失败");
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.log("feelsowarmLog", "拉取服务器消息失败");
                exception.printStackTrace();
            }
        };

        //拉取指定时间之后的消息记录
        NIMClient.getService(ChatRoomService.class)
                .pullMessageHistoryEx(roomId, time, 100, QueryDirectionEnum.QUERY_NEW)
                .setCallback(callback);
    }


    /**
     * Does nothing without a callback. Otherwise it converts each message into a ChatModel,
     * dropping messages that have no remote extension or whose type is the string "23". For
     * example, a page of [text, custom acc_talk, custom acc_game] yields two models.
     */
    private void notifyHistory(List<ChatRoomMessage> result) {
        if (messageCallback != null) {

            List<ChatModel> datas = new ArrayList<>();

            for (ChatRoomMessage message : result) {

                // 跳过坏消息
                if (message.getRemoteExtension() == null)
                    continue;
                boolean mute = "23".equals(message.getRemoteExtension().get("type"));

                if (mute) {
                    continue;
                }

                boolean showText;

                // Non-custom messages are always kept. Custom ones are hidden only when their
                // actionType is acc_exit or acc_talk.
                if (message.getMsgType() != MsgTypeEnum.custom) {
                    showText = true;
                } else {
                    showText = true;
                    Object actionTypes = message.getRemoteExtension().get("actionType");
                    if (actionTypes != null) {
                        String type = actionTypes.toString();
                        if ("acc_exit".equals(type) || "acc_talk".equals(type)) {
                            showText = false;
                        }
                    }
                }
                if (showText) {
                    datas.add(new ChatModel(message, wfId, true));
                }
            }
            messageCallback.handleHistoryMessage(datas);
        }
    }

    @Override
    public boolean sendGiftListMessage(String msg) {
        // Sends with the "gold" action rather than "normal", so receivers can tell it apart from
        // ordinary text.
        return sendTextWithColorMessage(msg, "gold", "#5DEEDB");
    }

    /**
     * 展示礼物 动画，语音播报。
     */
    @Override
    public void sendShowGiftAction(String msg) {
        // There is no roomId guard here. The local echo in sendMessage hands
        // acc_show_gift_animator to handleAction on this client too.
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, null);
        Map<String, Object> extension = buildActionExtension("acc_show_gift_animator");
        extension.put("gift_info", msg);
        message.setRemoteExtension(extension);
        message.setChatRoomConfig(chatRoomConfig);
        sendMessage(message);
    }

    /**
     * All fields are assigned before login because onJoinReady leads to buildEnterData, which
     * reads roomId and userInfo. live requires the label "live" and role 1; the boxed comparison
     * matches on value.
     */
    void setup(String roomId, UserInfo userInfo, int role, String lableType) {
        this.role = role;
        this.userInfo = userInfo;
        if (userInfo != null) {
            this.wfId = String.valueOf(userInfo.getWf_id());
        }
        this.roomId = roomId;
        this.roomType = lableType;
        company = TextUtils.equals(lableType, "company");

        live = "live".equals(lableType) && Integer.valueOf(1).equals(role);

        // 目前听听里面的IM待客户端进入聊天室后会清空历史消息
        chatRoomConfig.skipHistory = true;
        // Guest status is reset per room; setRoomGuest turns it back on.
        guest = false;
        LogUtil.log("feelsowarmLog", "ImHelper status:" + NIMClient.getStatus());
        // 确保IM已经登录后再进入聊天室
        ImSessionManager.login(userInfo, this::onJoinReady);
    }

    /**
     * A false result from login leaves the room unentered, and nothing here retries.
     */
    private void onJoinReady(Boolean ready) {
        if (ready) {
            enterRoom(messageCallback);
        }
    }


    /**
     * 进入直播间
     */
    private void enterRoom(MessageCallback callback) {

        // 1. 构建请求进入聊天室的信息
        final EnterChatRoomData data = buildEnterData();

        // 2. 请求进入聊天室，结果回调中处理进入聊天室的结果
        NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 5).setCallback(new RequestCallback<EnterChatRoomResultData>() {
            // The same EnterChatRoomData is reused for every retry, so the profile sent stays as
            // it was when first built.
            @Override
            public void onSuccess(EnterChatRoomResultData o) {
                handleEnterResult(o);
            }

            // Clearing released lets a helper that was released earlier accept messages again
            // after a new entry. The posted event (code 10018) carries the room's online user
            // count as an Integer.
            public void handleEnterResult(EnterChatRoomResultData param) {
                LogUtil.log("feelsowarmLog", "enterChatRoomEx param:" + param.getRoomInfo().getCreator());
                if (!observing)
                    observeMessages(true);
                joined = true;
                released = false;

                if (callback != null) {
                    callback.enterCallBack(true);
                }
                EventMessage messages = new EventMessage();
                messages.setSender(this);
                messages.setCode(10018);
                messages.setData(Integer.valueOf(param.getRoomInfo().getOnlineUserCount()));
                EventBusUtils.post(messages);
            }

            // Retries resend the same data with this same callback object. Trace: first failure
            // makes the count 1 and retries, second makes it 2 and retries, third reports false,
            // so there are at most three attempts.
            @Override
            public void onFailed(int code) {
                //进入直播间失败处理
                //最多重试两次

                if (retryCount >= 2) {
                    joined = false;
                    if (callback != null) {
                        callback.enterCallBack(false);
                    }
                    LogUtil.log("feelsowarmLog", "enterChatRoomEx onFailed:" + code);
                } else {
                    retryCount++;
                    NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 5).setCallback(this);
                }

            }

            @Override
            public void onException(Throwable exc) {
                // An exception goes through onFailed(-1), so it uses the same retry budget.
                LogUtil.log("feelsowarmLog", "enterChatRoomEx onException:" + exc.getMessage());
                onFailed(-1);
            }
        });
    }


    @Override
    public void sendGreen() {
        // Builds a green_chat text, replaces the sender with the assistant identity, and shows it
        // only locally through dispatchMessage; nothing reaches the server.
        if (roomId == null)
            return;

        ListenService announceService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        String text = announceService.getGreenChatString(BaseApplication.getApplication());

        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);

        Map<String, Object> extension = buildExtension("green_chat", "#FF7186");
        sanitizeExtension(extension);
        message.setRemoteExtension(extension);
        dispatchMessage(message, false);
    }

    /**
     * 清除并重新设置扩展字段里的用户数据
     */
    private void sanitizeExtension(Map<String, Object> extension) {
        //用户相关
        extension.put("userId", "-1");
        // Swaps the sender identity for a fixed assistant identity and strips user-specific keys.
        // Guard keys are only removed when guardEnabled, which is also the only case in which
        // buildExtension adds them. Keys it does not touch, such as actionType and text_color,
        // stay in place.
        extension.put("isStopInteraction", 1);
        extension.put("userName", "暖小流");
        extension.put("avatar", "https://cdn.example/image/avatar/assistant.jpg");
        extension.remove("crown_day");
        extension.remove("level");
        extension.remove("role");
        extension.remove("type");
        extension.remove("headWearUrl");
        extension.remove("warm");
        extension.remove("userRole");
        extension.remove("befriendUserType");
        extension.remove("extend_roles");
        extension.remove("is_accompany");
        extension.remove("wealth_grade");
        if (guardEnabled) {
            extension.remove("guard_name");
            extension.remove("guard_grade");
            extension.remove("guard_self_grade");
            extension.remove("guard_level");
        }


    }


    @Override
    public void sendTips(String text, String tips) {
        if (roomId == null)
            return;
        // This tip is shown only locally. data and data1 carry the two strings for the view to
        // render.
        ChatRoomMessage message = ChatRoomMessageBuilder.createTipMessage(roomId);
        Map<String, Object> extension = buildExtension("announcement", null);
        sanitizeExtension(extension);
        extension.put("data", text);
        extension.put("data1", tips);
        message.setRemoteExtension(extension);
        dispatchMessage(message, false);
    }

    @Override
    public void sendSystemMessage(String msg, String type) {
        // Unlike sendGreen and sendTips, this goes through sendMessage, so it is echoed locally
        // and also sent to the server. type is used as the text colour, and there is no roomId
        // guard.
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, msg);
        Map<String, Object> extension = buildExtension("warning", type);
        sanitizeExtension(extension);
        message.setRemoteExtension(extension);
        sendMessage(message);
    }

    @Override
    public void sendNxlMessage(String msg) {
        sendSystemMessage(msg, "#FF7186");
    }

    @Override
    public void sendSaoLeiStart(IGameSaoLeiAction gameAction) {
        // Order matters here: the game style is set, then the announcement text goes out, then the
        // acc_game start message, so viewers see the notice before the game begins.
        gameAction.setGameStyle(1);
        sendNxlMessage("已设置好地雷数字，扫雷立即开始！");
        createCustomMessage("acc_game", true, true, param -> {
            param.put("game_type", "game_saolei_start");
        });
    }

    @Override
    public void sendSaoLeiEnd(String valueStr) {
        sendNxlMessage(String.format(Locale.getDefault(), "公布地雷数字为：%s", valueStr));
        createCustomMessage("acc_game", true, true, param -> {
            param.put("game_type", "game_saolei_end");
            param.put("game_text", valueStr);
        });
    }

    @Override
    public void sendSaoLeiAbort() {
        // Aborts only while SpUtils holds a non-empty game_text. Removing it means a second abort
        // does nothing until the value is stored again.
        if (TextUtils.isEmpty(SpUtils.getString("game_text"))) {
            return;
        }
        sendNxlMessage("主持人走开了，游戏终止");
        SpUtils.remove("game_text");
        createCustomMessage("acc_game", true, true, param -> {
            param.put("game_type", "game_saolei_abort");
        });
    }

    private Observer<List<ChatRoomMessage>> messageObserver;

    /**
     * Records the state before calling the SDK, so observing reflects the last request made.
     */
    private void observeMessages(boolean register) {
        observing = register;
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(messageObserver, register);
    }

    private EnterChatRoomData buildEnterData() {

        EnterChatRoomData data = new EnterChatRoomData(roomId);
        if (userInfo != null) {
            data.setNick(userInfo.getUserName());
            data.setAvatar(userInfo.getAvatar());
        }

        // The enter extension is built with no action, so it carries the same profile, role and
        // guard fields as outgoing messages.
        data.setExtension(buildActionExtension(null));
        return data;
    }

    /**
     * Must be set before login completes, because enterRoom captures the value at that point.
     */
    public void setMessageCallback(MessageCallback callback) {
        this.messageCallback = callback;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * 停止接待
     * <p>
     * 0 停止
     * 1 开始
     */
    @Override
    public void sendReceipt(boolean enable) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, null);
        Map<String, Object> extension = buildActionExtension("acc_receipt");
        // Encodes the flag as 1 or 0 under receipt_enabled.
        extension.put("receipt_enabled", enable ? 1 : 0);
        message.setRemoteExtension(extension);
        message.setChatRoomConfig(chatRoomConfig);
        sendMessage(message);
    }


    @Override
    public void sendCompereUpMic(String userInfo, String wfId) {
        if (roomId == null)
            return;
        sendSystemMessage(userInfo, wfId);
    }

    /**
     * 发送用户进入的提示
     */
    @Override
    public void sendComeIn() {
        // getUserInfo() loads the profile if it was cleared, so this works even after userInfo is
        // null.
        sendTextWithColorMessage(getUserInfo().getUserName() + "进来了", "#5DEEDB");
    }

    @Override
    public void sendGame(String gameType, int maxIndex) {
        // game_over_index is nextInt(maxIndex)+1, which lies in 1..maxIndex. For example, dice
        // with 6 gives 1 to 6. maxIndex must be positive or nextInt throws. No chatRoomConfig is
        // attached.
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, null);
        Map<String, Object> extension = buildActionExtension("acc_game");
        extension.put("game_type", gameType);
        if (random == null) {
            random = new Random();
        }
        extension.put("game_over_index", random.nextInt(maxIndex) + 1);
        message.setRemoteExtension(extension);
        sendMessage(message);
    }

    /**
     * 猜拳游戏
     */
    @Override
    public void sendGameCQ() {
        sendGame("game_caiquan", 3);
    }

    /**
     * 摇骰子游戏
     */
    @Override
    public void sendGameSZ() {
        sendGame("game_touzi", 6);
    }


    /**
     * 用户财富等级变更, 推送最新的财富等级消息
     *
     */
    @Override
    public void sendWealthLevel(String wealthGrade, String wfId) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, null);
        // The wfId argument becomes the actionType, so local routing passes it to handleAction as
        // the action name.
        Map<String, Object> extension = buildActionExtension(wfId);
        extension.put("wealth_grade", wealthGrade);
        message.setRemoteExtension(extension);
        sendMessage(message);
    }

    @Override
    public void sendCompanyInitiate(int companyId) {
        sendCompanyInitiate(companyId, "");
    }

    @Override
    public void sendCompanyInitiate(int companyId, String companyIntroduction) {
        // When echoed locally, routeMessage shows acc_company_link as a chat item and stops there,
        // so handleAction is not called for it.
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, null);
        Map<String, Object> extension = buildActionExtension("acc_company_link");
        extension.put("acc_company_link_id", companyId);
        extension.put("acc_company_link_introduction", companyIntroduction);
        message.setRemoteExtension(extension);
        sendMessage(message);
    }

    public void setObjId(@NotNull String objId) {
        this.objId = objId;
    }

    /**
     * Loads the profile lazily and caches it in the field.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = ServiceRouter.getService(UserService.class).getUserInfo(BaseApplication.getApplication());
        }
        return userInfo;
    }

    /**
     * The room is exited and the observer removed only if entry succeeded. roomId is cleared last
     * because exitChatRoom needs it. Afterwards, sends with a roomId guard return early and the
     * others stop at the released check.
     */
    @Override
    public void release() {
        userInfo = null;
        released = true;
        LogUtil.log("feelsowarmLog", "releaseCompanyChatPresenter:" + roomId);
        if (joined) {
            NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);
            observeMessages(false);
            joined = false;
        }
        roomId = null;
    }

    /**
     * 离开聊天室
     */
    @Override
    public void exitChatRoom(String roomId) {
        LogUtil.log("feelsowarmLog", "exitChatRoom:" + roomId);
        if (TextUtils.equals(this.roomId, roomId)) {
            guest = false;
        }
        NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);
    }

    /**
     * 接收消息回调
     *
     * @param message 收到的消息
     */
    private void onMessages(List<ChatRoomMessage> message) {
        // displayText is false here, so custom actions from other users reach handleAction.
        if (released)
            return;
        handleNotifications(message, false);
    }

    /**
     * Returns null when none of guard_self_grade, guard_grade or wf_id is present. When
     * guard_grade is present, guard_name and guard_level are read as well; buildExtension writes
     * all three together. Example: {"guard_grade":"3","guard_name":"x","guard_level":"2"} yields
     * grade 3, level 2, name x.
     */
    public static UserJoinInfo buildUserJoinInfo(String userName, Map<String, Object> extension2) {
        boolean noData = true;
        UserJoinInfo joinInfo = new UserJoinInfo();
        joinInfo.setUserName(userName);
        if (extension2.containsKey("guard_self_grade")) {
            noData = false;
            joinInfo.setSelfGrade(getIntValue(extension2, "guard_self_grade"));
        }

        if (extension2.containsKey("guard_grade")) {
            noData = false;
            joinInfo.setGuardName(extension2.get("guard_name").toString());
            joinInfo.setLevel(getIntValue(extension2, "guard_level"));
            joinInfo.setGrade(getIntValue(extension2, "guard_grade"));
        }

        if (extension2.containsKey("wf_id")) {
            noData = false;
            joinInfo.setWfId(getIntValue(extension2, "wf_id"));
        }

        return noData ? null : joinInfo;
    }

    /**
     * Parses the value's text. A missing key or a non-integer text such as "3.0" prints the stack
     * trace and yields 0.
     */
    private static int getIntValue(Map<String, Object> extension2, String key) {
        try {
            return Integer.valueOf(extension2.get(key).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Entry and exit notifications go to the event bus and skip routing. Any other message needs a
     * remote extension to reach routeMessage.
     */
    private void handleNotifications(final List<ChatRoomMessage> message, boolean displayText) {
        for (ChatRoomMessage msg : message) {
            //如果是通知消息,即普通的进入和退出消息
            if (msg.getMsgType() == MsgTypeEnum.notification) {
                ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) msg.getAttachment();
                if (attachment == null) {
                    continue;
                }
                NotificationType type = attachment.getType();
                switch (type) {
                    // Entries are only reported while guardEnabled. The name comes from the
                    // operator nick if set; otherwise it starts from the from-nick, is replaced by
                    // a non-null userName in the sender extension, and falls back to the sender
                    // nick if still empty.
                    case ChatRoomMemberIn:
                        if (guardEnabled) {
                            //聊天室成员进入事件.
                            ChatRoomMessageExtension extension = msg.getChatRoomMessageExtension();
                            if (extension == null || extension.getSenderExtension() == null) {
                                break;
                            }
                            Map<String, Object> senderExtension = extension.getSenderExtension();
                            String userName = attachment.getOperatorNick();
                            if (TextUtils.isEmpty(userName)) {
                                userName = msg.getFromNick();
                                if (senderExtension.containsKey("userName") && senderExtension.get("userName") != null) {
                                    userName = (String) senderExtension.get("userName");
                                }
                                if (TextUtils.isEmpty(userName)) {
                                    userName = extension.getSenderNick();
                                }
                            }


                            // Event 10019 is posted for anyone whose name differs from the current
                            // user's, even when the name is empty. Event 10024 needs a non-empty
                            // name that is not the current user's.
                            boolean isMy = TextUtils.equals(getUserInfo().getUser_name(), userName);
                            //如果是别人进来
                            if (!isMy) {
                                EventBusUtils.postCodeEvent(10019);
                            }
                            if (TextUtils.isEmpty(userName) || isMy) {
                                break;
                            }

                            // The JSON content is set only when join info exists. The data is
                            // always the resolved name.
                            EventMessage messages = new EventMessage();
                            //如果条件满足,构建用户信息.并转化json
                            UserJoinInfo joinInfo = buildUserJoinInfo(userName, senderExtension);
                            if (joinInfo != null) {
                                messages.setContent(GsonHolder.toJson(joinInfo));
                            }
                            messages.setSender(this);
                            messages.setCode(10024);
                            messages.setData(userName);

                            EventBusUtils.post(messages);
                        }
                        break;
                    case ChatRoomMemberExit:
                        // Posted for every exit, including this user's own.
                        EventBusUtils.postCodeEvent(10020);
                        break;
                    default:
                        break;
                }
                continue;
            }

            Map<String, Object> extension = msg.getRemoteExtension();
            if (extension == null)
                continue;
            routeMessage(msg.getFromAccount(), false, "", "", msg, displayText);
        }
    }

    /**
     * 只在本地展示消息，不发送到服务器
     */
    private void dispatchMessage(ChatRoomMessage message, boolean displayText) {
        // Routed with handleCustomAction false, so custom actions still reach handleAction even
        // though nothing is sent.
        routeMessage("", false, "", "", message, displayText);

    }

    /**
     * Text, image and tip messages become ChatModels. For other types the action defaults to
     * "normal". A reward that parses is posted as a gift bean and stops. acc_red_picket and
     * acc_company_link are shown and stop. Dice and rock-paper-scissors games are shown and then
     * also go to handleAction. Exceptions thrown by handleAction are caught and printed.
     */
    private void routeMessage(final String uid, boolean myself, String userName, String avatar, ChatRoomMessage message, boolean handleCustomAction) {
        switch (message.getMsgType()) {
            case text:
            case image:
            case tip:
                if (messageCallback != null) {
                    messageCallback.handleMessage(new ChatModel(message, wfId));
                }
                break;
            default:
                String action = "normal";
                Map<String, Object> extension = null;
                extension = message.getRemoteExtension();
                if (extension != null && extension.containsKey("actionType")) {
                    action = (String) extension.get("actionType");
                }
                if (handleRewardMessage(action, extension)) {
                    break;
                }
                //对于投骰子\发送语句的第二次处理
                if ("acc_red_picket".equals(action) || "acc_company_link".equals(action)) {
                    if (messageCallback != null) {
                        messageCallback.handleMessage(new ChatModel(message, wfId));
                    }
                    break;
                } else if ("acc_game".equals(action)) {
                    // extension is non-null here, because the action can only be acc_game when the
                    // extension held actionType.
                    Object game_type = extension.get("game_type");
                    if ("game_touzi".equals(game_type) || "game_caiquan".equals(game_type)) {
                        if (messageCallback != null) {
                            messageCallback.handleMessage(new ChatModel(message, wfId));
                        }
                    }
                }
                if (messageCallback != null && !handleCustomAction) {
                    try {
                        messageCallback.handleAction(action, extension);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * The "message" value must be a JSON string of a gift bean. If parsing gives null, this
     * returns false and routing carries on, so handleAction sees "reward".
     */
    private boolean handleRewardMessage(String action, Map<String, Object> extension) {
        if (TextUtils.equals("reward", action)) {
            //发送礼物的消息抽成bean类
            RewardGiftListModel.GiftBean rewardMessage = GsonHolder.fromJson((String) extension.get("message"), RewardGiftListModel.GiftBean.class);
            if (rewardMessage != null) {
                EventBusUtils.post(rewardMessage);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean sendTextWithTypeMessage(String msg, String action) {
        return sendTextWithColorMessage(msg, action, null);
    }

    /**
     * 发送带颜色的文本
     */
    @Override
    public boolean sendTextWithColorMessage(String msg, String color) {
        return sendTextWithColorMessage(msg, "normal", color);
    }

    @Override
    public boolean sendTextWithColorMessage(String msg, String action, String color) {
        if (roomId == null) {
            return false;
        }

        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, msg);
        message.setRemoteExtension(buildExtension(action, color));
        sendMessage(message);
        return true;
    }

    /**
     * Throttle trace: a send at 10000 ms sets the limit to 13000. A throttled attempt at 12000
     * toasts and fails, while one at 13000 passes because the check is strictly greater. With
     * showTip false the check is skipped, but a success still moves the limit.
     */
    @Override
    public boolean sendText(String msg, boolean showTip) {

        long curTime = System.currentTimeMillis();

        if (showTip && lastSendTime > curTime) {
            showToast("发言太快了哦");
            return false;
        }
        boolean success = sendText(msg);

        if (success) {
            lastSendTime = curTime + 3000;
        }

        return success;
    }

    /**
     * Checks run in order: room, empty text, then censor words. A failure toasts and returns
     * false. A pass sends with the colour currently chosen in TextColorManager.
     */
    @Override
    public boolean sendText(String msg) {

        if (roomId == null)
            return false;

        if (TextUtils.isEmpty(msg)) {
            showToast("消息不能为空");
            return false;
        }

        if (CensorWordFilter.containsCensorWord(BaseApplication.getApplication(), msg)) {
            showToast("你输入的内容含有敏感信息");
            return false;
        }

        sendTextWithColorMessage(msg, TextColorManager.getInstance().getCurrentColor());
        return true;
    }

    private void showToast(String msg) {
        ToastUtils.getInstance().show(msg);
    }


    /**
     * 发送进入消息
     */
    @Override
    public void sendEnter(String conversationId) {
        if (roomId == null)
            return;

        // Sent with the shared config and echoed locally, so handleAction receives acc_enter with
        // conversation_id on this client.
        createCustomMessage("acc_enter", true, true, param -> putEnterConversation(conversationId, param));


    }

    private static void putEnterConversation(String conversationId, Map<String, Object> param) {
        param.put("conversation_id", conversationId);
    }

    /**
     * 发送发言开关消息
     */
    @Override
    public void sendTalk(String conversationId) {
        if (roomId == null)
            return;
        createCustomMessage("acc_talk", true, true, param -> putTalkEnable(conversationId, param));
    }

    private static void putTalkEnable(String conversationId, Map<String, Object> param) {
        param.put("talk_enable", conversationId);
    }

    /**
     * 该消息表示某个人领取了红包
     */
    @Override
    public void sendReceiveRedPicket(String packetId) {
        if (roomId == null)
            return;

        // Sends two messages: the custom claim notice first, then a coloured text naming the user.
        createCustomMessage("acc_receive_red_picket", true, true, param -> putRedPacketId(packetId, param));
        sendTextWithColorMessage(userInfo.getUserName() + "已领取红包", "#FF7186");
    }

    private static void putRedPacketId(String packetId, Map<String, Object> param) {
        param.put("red_packet_id", packetId);
    }

    /**
     * 发送退出消息
     */
    @Override
    public void sendExit(String conversationId) {
        if (roomId == null)
            return;

        createCustomMessage("acc_exit", true, true, param -> putExitConversation(conversationId, param));
    }

    private static void putExitConversation(String conversationId, Map<String, Object> param) {
        param.put("conversation_id", conversationId);
    }


    @Override
    public void sendXuShi(int minutes, String conversationId) {
        if (roomId == null) {
            return;
        }

        sendEnter(conversationId);
        // A value of 2 maps to 15 minutes and anything else to 30. For example, 2 gives "…续时了15分钟"
        // and 1 gives 30. acc_enter is sent first.
        int min = minutes == 2 ? 15 : 30;
        sendTextWithColorMessage(String.format(Locale.getDefault(), "%s续时了%d分钟", userInfo.getUser_name(), min), "#FF7186");
    }

    @Override
    public void sendImage(String path) {
        if (roomId == null)
            return;
        File file = new File(path);
        // The file name is used as the display name, and the extension uses the "normal" action.
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomImageMessage(roomId, file, file.getName());
        message.setRemoteExtension(buildExtension("normal", null));
        sendMessage(message);

    }

    @Override
    public void sendRedPicket(String packetId, String remark) {
        if (roomId == null)
            return;

        // observer is false, so this message goes out without the shared chatRoomConfig. The local
        // echo shows it as a chat item with no handleAction call.
        createCustomMessage("acc_red_picket", false, true, param -> putRedPacket(packetId, remark, param));
    }

    private static void putRedPacket(String packetId, String remark, Map<String, Object> param) {
        param.put("red_packet_id", packetId);
        param.put("redPicketRemark", remark);
    }


    /**
     * The consumer adds its fields before the extension is attached. observer attaches the shared
     * config, and sendNow false returns the message unsent. Every call in this class passes
     * sendNow true.
     */
    private ChatRoomMessage createCustomMessage(String action, boolean observer, boolean sendNow, BaseCallBack<Map<String, Object>> consumer) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, null);

        Map<String, Object> extension = buildActionExtension(action);

        if (consumer != null) {
            consumer.call(extension);
        }

        message.setRemoteExtension(extension);
        if (observer) {
            message.setChatRoomConfig(chatRoomConfig);
        }
        if (sendNow) {
            sendMessage(message);
        }
        return message;

    }


    @Override
    public void sendCustomMessage(int level, String wealthGrade, int accountId, String action) {
        // No actionType is set, so routing treats it as "normal". The type and role keys overwrite
        // the values buildExtension wrote. target_account is added, empty, only when action is
        // non-empty.
        Map<String, Object> extension = buildActionExtension(null);
        UserInfo userInfo = getUserInfo();
        extension.put("type", level);
        extension.put("msg", wealthGrade);
        extension.put("account", userInfo == null ? null : String.valueOf(userInfo.getWf_id()));
        extension.put("role", accountId);
        if (!TextUtils.isEmpty(action)) {
            extension.put("target_account", "");
        }
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, null);
        message.setRemoteExtension(extension);
        message.setChatRoomConfig(chatRoomConfig);
        sendMessage(message);
    }

    /**
     * Echoes the message locally first, with handleCustomAction false, then sends it with resend
     * false. The local echo therefore appears even if the send later fails.
     */
    private void sendMessage(ChatRoomMessage message) {
        if (released)
            return;
        routeMessage(message.getFromAccount(), true, userInfo.getUserName(), userInfo.getAvatar(), message, false);
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void o) {
                        handleSendSuccess(o);
                    }

                    public void handleSendSuccess(Void param) {

                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.log("feelsowarmLog", "sendMessage onFailed " + code);
                        if (released)
                            return;

                        // After a release no toast is shown. Code 13004 shows the muted string.
                        // Code 7101 appends the code only when TEST_URL is set. Any other code,
                        // for example 500, shows "消息发送失败(500)".
                        String text = null;

                        // 13004	用户被禁言
                        if (code == 13004) {
                            ToastUtils.getInstance().show(R.string.ban_speak_by_master);
                            return;
                        }

                        if (code == 7101) {
                            String testMsg = BaseApplication.TEST_URL ? String.valueOf(code) : "";
                            showToast("发送失败" + testMsg);
                        } else {
                            text = String.format("消息发送失败(%d)", code);
                            ToastUtils.getInstance().show(text);
                        }


                    }

                    @Override
                    public void onException(Throwable exception) {
                        // Exceptions are only logged and show no toast.
                        LogUtil.log("feelsowarmLog", "sendMessage onException " + exception.getMessage());
                    }
                });
    }

    /**
     * Profile keys are written only when userInfo exists. Badge fields need hasPaiDaiPaiZi, and
     * the self grade needs live or an isShowSelfGrade of 1. Example: an empty role list with role
     * 4, guest on and no new-user window gives extend_roles ["room_manager","room_guest"].
     */
    private Map<String, Object> buildExtension(String action, String color) {
        Map<String, Object> extension = new HashMap<>(8);

        //发送者的相关信息,头像封框信息,距离创建大厅天数等
        if (userInfo != null) {
            extension.put("avatar", userInfo.getAvatar());
            extension.put("userId", userInfo.getId());
            extension.put("wf_id", userInfo.getWf_id());
            extension.put("userName", userInfo.getUserName());
            extension.put("crown_day", userInfo.getCrownDay());


            if (!TextUtils.isEmpty(userInfo.getHeadWearUrl())) {
                extension.put("headWearUrl", userInfo.getHeadWearUrl());
            }

            extension.put("type", userInfo.getType());


            if (userInfo.getLabel() != null) {
                extension.put("warm", userInfo.getLabel().getWarm());
                extension.put("level", userInfo.getLabel().getLevel());
                extension.put("is_accompany", userInfo.getLabel().getIsAccompany());
                // 用户财富等级
                if (!TextUtils.isEmpty(userInfo.getLabel().getWealthGrade())) {
                    extension.put("wealth_grade", userInfo.getLabel().getWealthGrade());
                }
            }
            //处理黄金守护的徽章和等级
            Guard guard = userInfo.getGuard();
            if (guardEnabled && guard != null) {
                if (guard.hasPaiDaiPaiZi()) {
                    extension.put("guard_name", userInfo.getGuard().getGuardName());
                    extension.put("guard_grade", userInfo.getGuard().getGrade());
                    extension.put("guard_level", userInfo.getGuard().getLevel());
                }

                if (live || guard.getIsShowSelfGrade() == 1) {
                    extension.put("guard_self_grade", userInfo.getGuard().getSelfGrade());
                }
            }
        }

        // objID is sent only in company rooms and only once setObjId has given a non-empty value.
        if (company && !TextUtils.isEmpty(objId)) {
            extension.put("objID", objId);
        }
        //角色用来标识主持人还是班长等
        extension.put("role", role);
        // The same role value goes under three keys, and sanitizeExtension removes all three.
        extension.put("userRole", role);
        extension.put("befriendUserType", role);
        if (!TextUtils.isEmpty(action)) {
            extension.put("actionType", action);
        }
        if (!TextUtils.isEmpty(color)) {
            extension.put("text_color", color);
        }
        if (userInfo != null) {
            List<String> roles = userInfo.getUserRole();
            if (role == 4 || role == 1002) {
                roles.add(ROOM_MANAGER);
            }

            if (guest) {
                roles.add(ROOM_GUEST);
            }

            if (NewUserWindow.instance.isInNewUserWindow()) {
                roles.add("new_user");
            }


            if (roles != null && !roles.isEmpty()) {
                JSONArray ja = new JSONArray(roles);
                extension.put("extend_roles", ja.toString());
            }
        }

        return extension;

    }

    /**
     * 设置当前的直播间是否开通了贵宾
     */
    public void setRoomGuest(boolean enable) {
        // Affects extend_roles on later messages. setup and exitChatRoom for the current room turn
        // it off.
        guest = enable;
    }

    /**
     * 设置当前用户是否在麦上
     */
    public void setOnMic(boolean onMic) {
        this.onMic = onMic;
    }

    public boolean isOnMic() {
        return onMic;
    }

    private Map<String, Object> buildActionExtension(String type) {
        return buildExtension(type, null);
    }

    public void muteMember(String accid, boolean mute, Consumer<Boolean> callback) {
        // Shows a toast with the result.
        muteMember(accid, mute, true, callback);
    }

    /**
     * The callback gets true on success and false on failure. An exception is only logged, so the
     * callback is not called in that case. The "取消" prefix marks an unmute in logs and toasts.
     */
    public void muteMember(String account, final boolean mute, final boolean tip, final Consumer<Boolean> callback) {
        //定义禁言方法的成员
        MemberOption memberOption = new MemberOption(roomId, account);

        //禁言或者解除禁言
        NIMClient.getService(ChatRoomService.class).markChatRoomMutedList(mute, memberOption).setCallback(new RequestCallback<ChatRoomMember>() {
            @Override
            public void onSuccess(ChatRoomMember o) {
                handleMuteSuccess(o);
            }

            public void handleMuteSuccess(ChatRoomMember param) {
                callback.accept(true);
                String temp = mute ? "" : "取消";
                LogUtil.log("feelsowarmLog", temp + "禁言成功");
                if (tip) {
                    showToast(temp + "禁言成功");
                }
            }

            @Override
            public void onFailed(int code) {
                callback.accept(false);
                String temp = mute ? "" : "取消";
                LogUtil.log("feelsowarmLog", temp + "禁言失败" + code);
                if (tip) {
                    showToast(temp + "禁言失败");
                }
            }

            @Override
            public void onException(Throwable exception) {
                String temp = mute ? "" : "取消";
                LogUtil.logError("feelsowarmLog", temp + "禁言出错 => " + exception.getMessage());
            }
        });
    }

    @Override
    public String getCurrentRoomType() {
        return roomType;
    }

    /**
     * 更新自己在聊天室的用户信息
     */
    public void updateMyUser(UserInfo user, boolean notify) {
        // The field is replaced even with null, and null skips the server update. Otherwise the
        // member extension is rebuilt with the "normal" action so it matches the current profile.
        this.userInfo = user;

        if (userInfo == null) {
            return;
        }

        ChatRoomMemberUpdate update = new ChatRoomMemberUpdate();
        update.setNick(userInfo.getUser_name());
        update.setAvatar(userInfo.getAvatar());
        update.setExtension(buildExtension("normal", null));

        NIMClient.getService(ChatRoomService.class).updateMyRoomRole(roomId, update, notify, new HashMap<>(0));
    }

    @Override
    public void changeChatRoomUserManagement(boolean is_enable, String userId) {
        // The outcome is only logged. Code 200 counts as success and any other code as failure.
        MemberOption option = new MemberOption(roomId, userId);
        NIMClient.getService(ChatRoomService.class).markChatRoomManager(is_enable, option).setCallback(
                new RequestCallbackWrapper<ChatRoomMember>() {

                    @Override
                    public void onResult(int code, ChatRoomMember result, Throwable exception) {
                        handleManagerResult(code, result, exception);
                    }

                    public void handleManagerResult(int code, ChatRoomMember result, Throwable exception) {

                        String temps = code == 200 ? "成功" : "失败";
                        LogUtil.log("feelsowarmLog", "设置管理员身份为" + is_enable + temps + ",code=>" + code);
                    }
                }
        );
    }


    /********************
     * 抽象方法暂无实现
     *********************/

    @Override
    @NotNull
    public io.reactivex.Observable<Boolean> joinChatRoom(String channelId, UserInfo userInfo, int role, String listenTag, MessageCallback callback) {
        return null;
    }

    @Override
    @NotNull
    public io.reactivex.Observable<Boolean> leaveChannel(@Nullable String channelId) {
        return null;
    }

    /**
     * enterCallBack follows the final enter attempt. handleMessage and handleAction run both for
     * received messages and, synchronously, for this client's own sends. handleHistoryMessage gets
     * each filtered history page in display order.
     */
    public interface MessageCallback {

        void enterCallBack(boolean enterSuccess);

        void handleMessage(ChatModel messageModel);

        void handleAction(String action, Map<String, Object> data);

        void handleHistoryMessage(List<ChatModel> display);
    }
}
