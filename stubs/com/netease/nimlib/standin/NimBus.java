// Stand-in for the NetEase IM (NIM) servers and SDK core, which cannot be had here: one in-process bus behind
// the NIM service interfaces. The process has one logged-in account at a time (as a device has); what is sent to
// another account is kept in that account's box and delivered when it is the logged-in one. The host* methods are
// the server side (what the app server does through NIM's server API), for the API stand-in and for tests.
package com.netease.nimlib.standin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The IM state of the process and the services NIMClient.getService hands out. */
public final class NimBus {
    /** The extra under which the notification's entrance activity gets the ArrayList of messages. */
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    private static final String EV_STATUS = "status";
    private static final String EV_RECEIVE = "receive";
    private static final String EV_MSG_STATUS = "msgStatus";
    private static final String EV_RECENT = "recent";
    private static final String EV_CUSTOM = "custom";
    private static final String EV_OTHER_CLIENTS = "otherClients";
    private static final String EV_ROOM = "room";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Object[] SERVICES = {new Auth(), new Msg(), new Room(), new Contacts()};

    private static Context context;
    private static SDKOptions options = new SDKOptions();
    private static boolean notificationOn = true;

    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String chatting = "none";

    private static final Map<String, Box> BOXES = new HashMap<>();
    private static final Map<String, Profile> PROFILES = new HashMap<>();
    private static final Map<String, ChatRoom> ROOMS = new HashMap<>();
    private static final Map<String, List<Observer<?>>> OBSERVERS = new HashMap<>();

    private NimBus() {
    }

    // ---- client state -------------------------------------------------------------------------------------

    public static synchronized void init(Context ctx, LoginInfo info, SDKOptions sdkOptions) {
        context = ctx == null ? null : ctx.getApplicationContext();
        options = sdkOptions == null ? new SDKOptions() : sdkOptions;
        if (info != null) {
            login(info);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T service(Class<T> clazz) {
        for (Object service : SERVICES) {
            if (clazz.isInstance(service)) {
                return (T) service;
            }
        }
        throw new IllegalArgumentException("no IM service " + clazz.getName());
    }

    public static synchronized StatusCode status() {
        return status;
    }

    static synchronized String account() {
        return account;
    }

    public static synchronized void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static synchronized void updateNotificationConfig(StatusBarNotificationConfig config) {
        options.statusBarNotificationConfig = config;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    private static synchronized NimCall<LoginInfo> login(LoginInfo info) {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            return NimCall.fail(302);
        }
        if (status == StatusCode.LOGINED && info.getAccount().equals(account)) {
            return NimCall.ok(info);
        }
        if (account != null) {
            logout();
        }
        account = info.getAccount();
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.SYNCING);
        setStatus(StatusCode.LOGINED);
        // what was sent to this account while another one was logged in
        Box box = box(account);
        if (!box.pendingMessages.isEmpty()) {
            List<IMMessage> messages = new ArrayList<>(box.pendingMessages);
            box.pendingMessages.clear();
            emit(EV_RECEIVE, messages);
            List<RecentContact> changed = new ArrayList<>();
            for (Recent recent : box.recents.values()) {
                changed.add(recent.copy());
            }
            emit(EV_RECENT, changed);
        }
        for (CustomNotification notification : box.pendingNotifications) {
            emit(EV_CUSTOM, notification);
        }
        box.pendingNotifications.clear();
        return NimCall.ok(info);
    }

    private static synchronized void logout() {
        if (account == null) {
            return;
        }
        for (ChatRoom room : ROOMS.values()) {
            Member member = room.members.get(account);
            if (member != null) {
                member.online = false;
            }
        }
        chatting = "none";
        account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    private static void setStatus(StatusCode code) {
        status = code;
        emit(EV_STATUS, code);
    }

    // ---- observers ----------------------------------------------------------------------------------------

    private static synchronized void observe(String event, Observer<?> observer, boolean register) {
        List<Observer<?>> list = OBSERVERS.get(event);
        if (list == null) {
            list = new ArrayList<>();
            OBSERVERS.put(event, list);
        }
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    private static synchronized boolean registered(String event, Observer<?> observer) {
        List<Observer<?>> list = OBSERVERS.get(event);
        return list != null && list.contains(observer);
    }

    /** Calls each observer of the event on the main thread, unless it was unregistered meanwhile. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void emit(String event, Object value) {
        List<Observer<?>> list = OBSERVERS.get(event);
        if (list == null) {
            return;
        }
        for (Observer observer : new ArrayList<>(list)) {
            MAIN.post(() -> {
                if (registered(event, observer)) {
                    observer.onEvent(value);
                }
            });
        }
    }

    // ---- one-to-one messages ------------------------------------------------------------------------------

    private static synchronized NimCall<Void> send(IMMessage message) {
        NimMessage m = (NimMessage) message;
        if (status != StatusCode.LOGINED) {
            m.status = MsgStatusEnum.fail;
            return NimCall.fail(1000);
        }
        if (isEmpty(m.sessionId)) {
            return NimCall.fail(414);
        }
        m.fromAccount = account;
        m.fromNick = profileName(account);
        m.time = System.currentTimeMillis();
        m.direct = MsgDirectionEnum.Out;
        if (box(m.sessionId).blackList.contains(account)) {
            m.status = MsgStatusEnum.fail;
            keep(account, m.sessionId, m, false);
            emit(EV_MSG_STATUS, m);
            return NimCall.fail(7101);
        }
        m.status = MsgStatusEnum.success;
        keep(account, m.sessionId, m, false);
        deliver(m);
        emit(EV_MSG_STATUS, m);
        return NimCall.ok(null);
    }

    /** Puts the receiver's copy of a sent message in its box; the logged-in receiver gets it at once. */
    private static void deliver(NimMessage sent) {
        String to = sent.sessionId;
        NimMessage in = sent.copy();
        in.sessionId = sent.fromAccount;
        in.direct = MsgDirectionEnum.In;
        in.status = MsgStatusEnum.unread;
        keep(to, in.sessionId, in, true);
        if (to.equals(account) && status == StatusCode.LOGINED) {
            emit(EV_RECEIVE, new ArrayList<>(Collections.singletonList(in)));
            notifyStatusBar(in);
        } else {
            box(to).pendingMessages.add(in);
        }
    }

    /** Adds a message to its owner's session history and recent contact. */
    private static void keep(String owner, String session, NimMessage m, boolean incoming) {
        Box box = box(owner);
        List<NimMessage> history = box.history.get(session);
        if (history == null) {
            history = new ArrayList<>();
            box.history.put(session, history);
        }
        history.add(m);
        Recent recent = box.recents.get(session);
        if (recent == null) {
            recent = new Recent(session);
            box.recents.put(session, recent);
        }
        recent.update(m);
        boolean onScreen = owner.equals(account) && session.equals(chatting);
        if (incoming && !onScreen) {
            recent.unreadCount++;
        }
        if (owner.equals(account) && status == StatusCode.LOGINED) {
            emit(EV_RECENT, new ArrayList<>(Collections.singletonList(recent.copy())));
        }
    }

    private static synchronized NimCall<List<IMMessage>> query(IMMessage anchor, long toTime, QueryDirectionEnum direction,
                                                              int limit) {
        if (status != StatusCode.LOGINED) {
            return NimCall.fail(1000);
        }
        List<IMMessage> result = new ArrayList<>();
        List<NimMessage> history = box(account).history.get(anchor.getSessionId());
        if (history != null) {
            boolean old = direction != QueryDirectionEnum.QUERY_NEW;
            for (int i = 0; i < history.size() && result.size() < limit; i++) {
                NimMessage m = history.get(old ? history.size() - 1 - i : i);
                boolean inRange = old ? m.time <= anchor.getTime() && m.time >= toTime
                        : m.time >= anchor.getTime() && (toTime <= 0 || m.time <= toTime);
                if (inRange && !m.uuid.equals(anchor.getUuid())) {
                    result.add(m.copy());
                }
            }
        }
        return NimCall.ok(result);
    }

    private static synchronized void delete(IMMessage message) {
        if (account == null || message == null) {
            return;
        }
        List<NimMessage> history = box(account).history.get(message.getSessionId());
        if (history != null) {
            for (Iterator<NimMessage> it = history.iterator(); it.hasNext(); ) {
                if (it.next().uuid.equals(message.getUuid())) {
                    it.remove();
                }
            }
        }
    }

    private static synchronized void setChatting(String contact) {
        chatting = contact == null ? "none" : contact;
        if (status != StatusCode.LOGINED) {
            return;
        }
        Recent recent = box(account).recents.get(chatting);
        if (recent != null && recent.unreadCount > 0) {
            recent.unreadCount = 0;
            emit(EV_RECENT, new ArrayList<>(Collections.singletonList(recent.copy())));
        }
    }

    private static synchronized NimCall<List<RecentContact>> recents() {
        if (status != StatusCode.LOGINED) {
            return NimCall.fail(1000);
        }
        List<RecentContact> result = new ArrayList<>();
        for (Recent recent : box(account).recents.values()) {
            result.add(recent.copy());
        }
        Collections.sort(result, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return NimCall.ok(result);
    }

    /** The status-bar notification of a received message, as the SDK shows it, unless its session is on screen. */
    private static void notifyStatusBar(NimMessage in) {
        StatusBarNotificationConfig config = options.statusBarNotificationConfig;
        if (context == null || config == null || !notificationOn || "all".equals(chatting)
                || in.sessionId.equals(chatting) || box(account).silenced.contains(in.sessionId)) {
            return;
        }
        Intent intent = config.notificationEntrance != null ? new Intent(context, config.notificationEntrance)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        String nick = profileName(in.fromAccount) != null ? profileName(in.fromAccount) : in.fromAccount;
        MessageNotifierCustomization custom = options.messageNotifierCustomization;
        String text = custom == null ? null : custom.makeNotifyContent(nick, in);
        if (text == null) {
            text = nick + ": " + (in.msgType == MsgTypeEnum.image ? "[图片]" : in.content == null ? "[消息]" : in.content);
        }
        String ticker = custom == null ? null : custom.makeTicker(nick, in);
        intent.putExtra(EXTRA_NOTIFY_CONTENT, new ArrayList<>(Collections.singletonList(in)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, flags);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("nim_message", "消息提醒",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nim_message")
                .setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setTicker(ticker == null ? text : ticker)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setDefaults((config.ring ? NotificationCompat.DEFAULT_SOUND : 0)
                        | (config.vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0));
        manager.notify(EXTRA_NOTIFY_CONTENT.hashCode(), builder.build());
    }

    // ---- chat rooms ---------------------------------------------------------------------------------------

    private static synchronized NimCall<EnterChatRoomResultData> enter(EnterChatRoomData data) {
        if (status != StatusCode.LOGINED) {
            return NimCall.fail(13001);
        }
        if (data == null || isEmpty(data.getRoomId())) {
            return NimCall.fail(414);
        }
        ChatRoom room = ROOMS.get(data.getRoomId());
        if (room == null) {
            room = new ChatRoom(data.getRoomId(), account);
            ROOMS.put(room.id, room);
        }
        Member me = room.member(account);
        me.nick = data.getNick() != null ? data.getNick() : profileName(account);
        me.avatar = data.getAvatar() != null ? data.getAvatar() : profileAvatar(account);
        me.extension = jsonCopy(data.getExtension());
        me.online = true;
        me.enterTime = System.currentTimeMillis();
        me.updateTime = me.enterTime;
        NimMessage note = NimMessage.create(room.id, SessionTypeEnum.ChatRoom, MsgTypeEnum.notification);
        note.fromNick = me.nick;
        note.status = MsgStatusEnum.success;
        note.direct = MsgDirectionEnum.In;
        note.attachment = new ChatRoomNotificationAttachment(NotificationType.ChatRoomMemberIn, me.nick);
        note.chatRoomExtension = new ChatRoomMessageExtension(me.nick, me.avatar, me.extension);
        broadcast(room, note, null);
        return NimCall.ok(new EnterChatRoomResultData(new ChatRoomInfo(room.creator, room.onlineCount())));
    }

    private static synchronized void exit(String roomId) {
        ChatRoom room = ROOMS.get(roomId);
        Member me = room == null || account == null ? null : room.members.get(account);
        if (me != null) {
            me.online = false;
        }
    }

    private static synchronized NimCall<Void> sendToRoom(ChatRoomMessage message) {
        NimMessage m = (NimMessage) message;
        if (status != StatusCode.LOGINED) {
            m.status = MsgStatusEnum.fail;
            return NimCall.fail(13001);
        }
        ChatRoom room = ROOMS.get(m.sessionId);
        Member me = room == null ? null : room.members.get(account);
        if (me == null || !me.online || me.muted) {
            m.status = MsgStatusEnum.fail;
            return NimCall.fail(me != null && me.online ? 13004 : 13002);
        }
        m.fromAccount = account;
        m.fromNick = me.nick;
        m.time = System.currentTimeMillis();
        m.status = MsgStatusEnum.success;
        m.chatRoomExtension = new ChatRoomMessageExtension(me.nick, me.avatar, jsonCopy(me.extension));
        toRoom(room, m);
        return NimCall.ok(null);
    }

    /** Keeps a sent room message (unless skipHistory) and hands it to the members in the room but the sender. */
    private static void toRoom(ChatRoom room, NimMessage m) {
        NimMessage kept = m.copy();
        kept.direct = MsgDirectionEnum.In;
        if (m.chatRoomConfig == null || !m.chatRoomConfig.skipHistory) {
            room.history.add(kept);
        }
        broadcast(room, kept, m.fromAccount);
    }

    /** The logged-in account is the only member online in this process; it gets the message if it is in the room. */
    private static void broadcast(ChatRoom room, NimMessage m, String except) {
        Member me = account == null ? null : room.members.get(account);
        if (me != null && me.online && !account.equals(except)) {
            List<ChatRoomMessage> list = new ArrayList<>();
            list.add(m.copy());
            emit(EV_ROOM, list);
        }
    }

    private static synchronized NimCall<List<ChatRoomMessage>> roomHistory(String roomId, long startTime, int limit,
                                                                          QueryDirectionEnum direction) {
        List<ChatRoomMessage> result = new ArrayList<>();
        ChatRoom room = ROOMS.get(roomId);
        if (room != null) {
            boolean old = direction != QueryDirectionEnum.QUERY_NEW;
            long start = startTime > 0 ? startTime : System.currentTimeMillis();
            int size = room.history.size();
            for (int i = 0; i < size && result.size() < limit; i++) {
                NimMessage m = room.history.get(old ? size - 1 - i : i);
                if (old ? m.time <= start : m.time > startTime) {
                    result.add(m.copy());
                }
            }
        }
        return NimCall.ok(result);
    }

    private static synchronized NimCall<List<ChatRoomMember>> members(String roomId, MemberQueryType type, long time,
                                                                     int limit) {
        List<ChatRoomMember> result = new ArrayList<>();
        ChatRoom room = ROOMS.get(roomId);
        if (room == null) {
            return NimCall.ok(result);
        }
        boolean guests = type == MemberQueryType.GUEST;
        List<Member> list = new ArrayList<>();
        for (Member member : room.members.values()) {
            boolean fixed = member.fixed(room);
            boolean wanted = guests ? !fixed && member.online : fixed && (type == MemberQueryType.NORMAL || member.online);
            long at = guests ? member.enterTime : member.updateTime;
            if (wanted && (time <= 0 || at < time)) {
                list.add(member);
            }
        }
        Collections.sort(list, (a, b) -> guests ? Long.compare(b.enterTime, a.enterTime)
                : Long.compare(b.updateTime, a.updateTime));
        for (int i = 0; i < list.size() && i < limit; i++) {
            result.add(list.get(i).snapshot(room));
        }
        return NimCall.ok(result);
    }

    private static synchronized NimCall<List<ChatRoomMember>> membersByIds(String roomId, List<String> accounts) {
        List<ChatRoomMember> result = new ArrayList<>();
        ChatRoom room = ROOMS.get(roomId);
        if (room != null && accounts != null) {
            for (String id : accounts) {
                Member member = room.members.get(id);
                if (member != null && (member.online || member.fixed(room))) {
                    result.add(member.snapshot(room));
                }
            }
        }
        return NimCall.ok(result);
    }

    /** Sets the muted (mute=true) or manager (mute=false) mark of a member. */
    private static synchronized NimCall<ChatRoomMember> mark(MemberOption option, boolean mute, boolean on) {
        if (status != StatusCode.LOGINED) {
            return NimCall.fail(13001);
        }
        ChatRoom room = option == null ? null : ROOMS.get(option.getRoomId());
        if (room == null || isEmpty(option.getAccount())) {
            return NimCall.fail(404);
        }
        Member member = room.member(option.getAccount());
        if (member.nick == null) {
            member.nick = profileName(member.account);
            member.avatar = profileAvatar(member.account);
        }
        if (mute) {
            member.muted = on;
        } else {
            member.manager = on;
        }
        member.updateTime = System.currentTimeMillis();
        return NimCall.ok(member.snapshot(room));
    }

    private static synchronized NimCall<Void> updateMember(String roomId, ChatRoomMemberUpdate update) {
        ChatRoom room = ROOMS.get(roomId);
        Member me = room == null || account == null ? null : room.members.get(account);
        if (me == null || !me.online || update == null) {
            return NimCall.fail(13002);
        }
        if (update.getNick() != null) {
            me.nick = update.getNick();
        }
        if (update.getAvatar() != null) {
            me.avatar = update.getAvatar();
        }
        if (update.getExtension() != null) {
            me.extension = jsonCopy(update.getExtension());
        }
        me.updateTime = System.currentTimeMillis();
        return NimCall.ok(null);
    }

    // ---- profiles and per-account settings ----------------------------------------------------------------

    private static synchronized NimUserInfo userInfo(String id) {
        return PROFILES.get(id);
    }

    private static synchronized NimCall<List<NimUserInfo>> fetchUsers(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        if (accounts != null) {
            for (String id : accounts) {
                if (!isEmpty(id)) {
                    result.add(profile(id));
                }
            }
        }
        return NimCall.ok(result);
    }

    private static synchronized NimCall<Void> setting(String other, boolean blackList, boolean add) {
        if (status != StatusCode.LOGINED) {
            return NimCall.fail(1000);
        }
        Set<String> set = blackList ? box(account).blackList : box(account).silenced;
        if (add) {
            set.add(other);
        } else {
            set.remove(other);
        }
        return NimCall.ok(null);
    }

    // ---- server side --------------------------------------------------------------------------------------

    /**
     * Sends a message built with MessageBuilder or ChatRoomMessageBuilder as the account set with
     * setFromAccount, the way the app server sends from its system accounts.
     */
    public static synchronized void hostSend(IMMessage message) {
        NimMessage m = (NimMessage) message;
        if (isEmpty(m.fromAccount) || isEmpty(m.sessionId)) {
            throw new IllegalArgumentException("a host message needs fromAccount and sessionId");
        }
        m.time = System.currentTimeMillis();
        m.status = MsgStatusEnum.success;
        if (m.sessionType == SessionTypeEnum.ChatRoom) {
            ChatRoom room = ROOMS.get(m.sessionId);
            if (room == null) {
                room = new ChatRoom(m.sessionId, m.fromAccount);
                ROOMS.put(room.id, room);
            }
            Member sender = room.members.get(m.fromAccount);
            m.fromNick = sender != null ? sender.nick : profileName(m.fromAccount);
            m.chatRoomExtension = sender == null ? null
                    : new ChatRoomMessageExtension(sender.nick, sender.avatar, jsonCopy(sender.extension));
            toRoom(room, m);
        } else {
            m.fromNick = profileName(m.fromAccount);
            m.direct = MsgDirectionEnum.Out;
            keep(m.fromAccount, m.sessionId, m, false);
            deliver(m);
        }
    }

    /** Sends a custom notification to its sessionId; one for an account not logged in waits for its login. */
    public static synchronized void hostSendCustomNotification(CustomNotification notification) {
        if (notification.getTime() == 0) {
            notification.setTime(System.currentTimeMillis());
        }
        String to = notification.getSessionId();
        if (to != null && to.equals(account) && status == StatusCode.LOGINED) {
            emit(EV_CUSTOM, notification);
        } else if (to != null) {
            box(to).pendingNotifications.add(notification);
        }
    }

    /** Sets the IM profile of an account, as the app server does when a user registers or edits the profile. */
    public static synchronized void hostSetUserInfo(String id, String name, String avatar) {
        Profile profile = profile(id);
        profile.name = name;
        profile.avatar = avatar;
    }

    /** owner puts blocked on its blacklist: messages from blocked to owner then fail with 7101. */
    public static synchronized void hostAddToBlackList(String owner, String blocked) {
        box(owner).blackList.add(blocked);
    }

    /**
     * The app server's callback for an account leaving a chat room (room id, account), as NIM calls the app server back;
     * called outside the bus's lock, and a class apart from the bus, so a server set up without the app's main looper sets it.
     */
    public static final class HostChatRoomExit {
        public static volatile java.util.function.BiConsumer<String, String> callback;
    }

    /** Logs out and forgets what the servers keep (messages, profiles, black lists, rooms), so a test leaves none behind. */
    public static synchronized void hostClear() {
        logout();
        BOXES.clear();
        PROFILES.clear();
        ROOMS.clear();
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Box box(String owner) {
        Box box = BOXES.get(owner);
        if (box == null) {
            box = new Box();
            BOXES.put(owner, box);
        }
        return box;
    }

    private static Profile profile(String id) {
        Profile profile = PROFILES.get(id);
        if (profile == null) {
            profile = new Profile(id);
            PROFILES.put(id, profile);
        }
        return profile;
    }

    private static String profileName(String id) {
        Profile profile = id == null ? null : PROFILES.get(id);
        return profile == null ? null : profile.name;
    }

    private static String profileAvatar(String id) {
        Profile profile = id == null ? null : PROFILES.get(id);
        return profile == null ? null : profile.avatar;
    }

    /** A copy of an extension as it comes back from JSON: numbers as Integer/Long/Double, objects as maps. */
    static Map<String, Object> jsonCopy(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(new JSONObject(map).toString()));
        } catch (JSONException e) {
            return new HashMap<>(map);
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plain(object.get(key)));
        }
        return map;
    }

    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** What the servers keep for one account. */
    private static final class Box {
        final Map<String, List<NimMessage>> history = new HashMap<>();
        final Map<String, Recent> recents = new HashMap<>();
        final List<NimMessage> pendingMessages = new ArrayList<>();
        final List<CustomNotification> pendingNotifications = new ArrayList<>();
        final Set<String> blackList = new HashSet<>();
        final Set<String> silenced = new HashSet<>();
    }

    private static final class Profile implements NimUserInfo {
        final String account;
        String name;
        String avatar;

        Profile(String account) {
            this.account = account;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }

    private static final class Recent implements RecentContact {
        final String contactId;
        String fromAccount;
        String fromNick;
        String messageId;
        MsgTypeEnum msgType;
        MsgStatusEnum msgStatus;
        String content;
        long time;
        MsgAttachment attachment;
        int unreadCount;
        long tag;
        Map<String, Object> extension;

        Recent(String contactId) {
            this.contactId = contactId;
        }

        void update(NimMessage m) {
            fromAccount = m.fromAccount;
            fromNick = m.fromNick;
            messageId = m.uuid;
            msgType = m.msgType;
            msgStatus = m.status;
            content = m.content;
            time = m.time;
            attachment = m.attachment;
        }

        Recent copy() {
            Recent copy = new Recent(contactId);
            copy.update(this);
            copy.unreadCount = unreadCount;
            copy.tag = tag;
            copy.extension = extension == null ? null : new HashMap<>(extension);
            return copy;
        }

        private void update(Recent r) {
            fromAccount = r.fromAccount;
            fromNick = r.fromNick;
            messageId = r.messageId;
            msgType = r.msgType;
            msgStatus = r.msgStatus;
            content = r.content;
            time = r.time;
            attachment = r.attachment;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return SessionTypeEnum.P2P;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getFromNick() {
            return fromNick;
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            return msgStatus;
        }

        @Override
        public void setMsgStatus(MsgStatusEnum status) {
            msgStatus = status;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public String getRecentMessageId() {
            return messageId;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public long getTag() {
            return tag;
        }

        @Override
        public void setTag(long tag) {
            this.tag = tag;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }

        @Override
        public void setExtension(Map<String, Object> extension) {
            this.extension = extension;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }
    }

    /** A room; it comes into being when first entered, and its first entrant is its creator. */
    private static final class ChatRoom {
        final String id;
        final String creator;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<NimMessage> history = new ArrayList<>();

        ChatRoom(String id, String creator) {
            this.id = id;
            this.creator = creator;
        }

        Member member(String id) {
            Member member = members.get(id);
            if (member == null) {
                member = new Member(id);
                members.put(id, member);
            }
            return member;
        }

        int onlineCount() {
            int count = 0;
            for (Member member : members.values()) {
                count += member.online ? 1 : 0;
            }
            return count;
        }
    }

    private static final class Member {
        final String account;
        String nick;
        String avatar;
        Map<String, Object> extension;
        boolean online;
        boolean muted;
        boolean manager;
        long enterTime;
        long updateTime;

        Member(String account) {
            this.account = account;
        }

        /** Creator, managers and muted members stay members when they leave; guests do not. */
        boolean fixed(ChatRoom room) {
            return manager || muted || account.equals(room.creator);
        }

        ChatRoomMember snapshot(ChatRoom room) {
            MemberType type = account.equals(room.creator) ? MemberType.CREATOR
                    : manager ? MemberType.ADMIN : muted ? MemberType.LIMITED : MemberType.GUEST;
            return new ChatRoomMember(account, nick, avatar, jsonCopy(extension), type, enterTime, muted);
        }
    }

    // ---- the services -------------------------------------------------------------------------------------

    private static final class Auth implements AuthService, AuthServiceObserver {
        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            return NimBus.login(info);
        }

        @Override
        public void logout() {
            NimBus.logout();
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(EV_STATUS, observer, register);
        }

        @Override
        public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
            observe(EV_OTHER_CLIENTS, observer, register);
        }
    }

    private static final class Msg implements MsgService, MsgServiceObserve {
        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            return send(message);
        }

        @Override
        public void setChattingAccount(String account, SessionTypeEnum sessionType) {
            setChatting(account);
        }

        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            return recents();
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime,
                                                                        QueryDirectionEnum direction, int limit) {
            return query(anchor, toTime, direction, limit);
        }

        @Override
        public void deleteChattingHistory(IMMessage message) {
            delete(message);
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observe(EV_RECEIVE, observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
            observe(EV_MSG_STATUS, observer, register);
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            observe(EV_RECENT, observer, register);
        }

        @Override
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            observe(EV_CUSTOM, observer, register);
        }
    }

    private static final class Room implements ChatRoomService, ChatRoomServiceObserver {
        @Override
        public AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
            return enter(data);
        }

        @Override
        public void exitChatRoom(String roomId) {
            String me = account();
            exit(roomId);
            if (HostChatRoomExit.callback != null && me != null) {
                HostChatRoomExit.callback.accept(roomId, me);
            }
        }

        @Override
        public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
            return sendToRoom(message);
        }

        @Override
        public InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long startTime, int limit) {
            return roomHistory(roomId, startTime, limit, QueryDirectionEnum.QUERY_OLD);
        }

        @Override
        public InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryEx(String roomId, long startTime, int limit,
                                                                            QueryDirectionEnum direction) {
            return roomHistory(roomId, startTime, limit, direction);
        }

        @Override
        public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time,
                                                                       int limit) {
            return members(roomId, type, time, limit);
        }

        @Override
        public InvocationFuture<List<ChatRoomMember>> fetchRoomMembersByIds(String roomId, List<String> accounts) {
            return membersByIds(roomId, accounts);
        }

        @Override
        public InvocationFuture<ChatRoomMember> markChatRoomMutedList(boolean mute, MemberOption option) {
            return mark(option, true, mute);
        }

        @Override
        public InvocationFuture<ChatRoomMember> markChatRoomManager(boolean add, MemberOption option) {
            return mark(option, false, add);
        }

        @Override
        public InvocationFuture<Void> updateMyRoomRole(String roomId, ChatRoomMemberUpdate update, boolean needNotify,
                                                       Map<String, Object> notifyExtension) {
            return updateMember(roomId, update);
        }

        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            observe(EV_ROOM, observer, register);
        }
    }

    private static final class Contacts implements FriendService, UserService {
        @Override
        public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
            return setting(account, false, !notify);
        }

        @Override
        public InvocationFuture<Void> removeFromBlackList(String account) {
            return setting(account, true, false);
        }

        @Override
        public NimUserInfo getUserInfo(String account) {
            return userInfo(account);
        }

        @Override
        public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
            return fetchUsers(accounts);
        }
    }
}
