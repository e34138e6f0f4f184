// Part of the API stand-in (see ApiServer): the paths of the rooms tab (listen.main.ListenFragment,
// listen.view.ListenTopView) and of the room lists other tabs show (accompany.widget.AccompanyTopView,
// discover.api2.FeedApi): the rooms page by page, the page's top (recommended companions, today's
// ranks), its activity entrance, the lobbies of a type, and the lives of the hosts the user follows;
// the live room a listener is in; and the host's side: starting or scheduling a live, its title and
// notice, managers and black list, battles of linked lives, ending a live (theirs, or any for a super admin).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListenHandler implements ApiServer.Handler {

    private static final int PER_PAGE = 10;
    /** How many avatars a rank and companions the recommendation show. */
    private static final int RANK_SIZE = 3;
    private static final int RECOMMEND_SIZE = 10;

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/live/home/live", this::rooms);
        server.on("GET", "/live/home", this::home);
        server.on("GET", "/activity/common/index/entrance", this::entrance);
        server.on("GET", "/live/lobby/index", this::lobbies);
        server.on("GET", "/live/home/live/follow", this::followedLives);
        // the live room
        server.on("GET", "/live/black/check", this::checkEnter);
        server.on("GET", "/live/view/*", this::view);
        server.on("GET", "/live/guest/*", this::guests);
        server.on("PATCH", "/live/common/update/user", this::updateRoomUser);
        server.on("POST", "/live/maxonline", this::maxOnline);
        // a listener leaving the live's chat room (退出, or closed from the mini player) is no longer online
        Store store = server.store();
        com.netease.nimlib.standin.NimBus.HostChatRoomExit.callback = (chatroomId, account) -> {
            Store.Live live = store.liveByChatroom(chatroomId);
            if (live != null) {
                store.leaveRoom(live.roomId, store.userByWfId(account).id);
            }
        };
        server.on("GET", "/live/pay/state", this::payState);
        server.on("POST", "/live/pay/live", this::payLive);
        server.on("GET", "/live/agora/token", c -> token(c, "rtc", c.required("channelName")));
        server.on("GET", "/live/agora/v2/token", c -> token(c, "rtm", null));
        server.on("GET", "/live/agora/token/batch", this::tokens);
        server.on("GET", "/interaction/follow/status", c -> Call.state(c.store().isFollowing(c.requireUser().id, c.required("follow_uid"))));
        server.on("GET", "/live/upmic/list/*", c -> seatsJson(c.store(), live(c, c.rest())));
        server.on("POST", "/live/upmic/add/v2", this::takeSeat);
        server.on("POST", "/live/upmic/remove", this::leaveSeat);
        server.on("PATCH", "/live/upmic/*", this::setMicStatus);
        server.on("GET", "/live/mic/list/*", this::queue);
        server.on("POST", "/live/mic/apply", this::applyMic);
        server.on("POST", "/live/mic/remove", this::removeFromQueue);
        server.on("GET", "/live/user/info", this::userCard);
        server.on("GET", "/live/game_menu/index", this::gameMenu);
        server.on("GET", "/activity/egg/config", this::eggConfig);
        server.on("GET", "/activity/egg/gift", this::eggGifts);
        server.on("POST", "/activity/egg/start", this::smashEggs);
        server.on("GET", "/good/vehicle/park/index", this::parkingLot);
        server.on("POST", "/good/vehicle/park", c -> parkOrLeave(c, true));
        server.on("PATCH", "/good/vehicle/park", c -> parkOrLeave(c, false));
        server.on("POST", "/good/vehicle/passenger", this::board);
        server.on("PATCH", "/good/vehicle/passenger", this::alight);
        server.on("PATCH", "/user/guard/unseal", this::unsealGuard);
        // the pages (H5) the rooms open in the web container: the stand-in says which page was asked
        server.on("GET", "/lucklywheel", c -> page(c, "转圈圈", "live_id", "chatroom_id"));
        server.on("GET", "/guessCoin", c -> page(c, "猜金币"));
        server.on("GET", "/smashEgg/*", c -> page(c, "砸金蛋 " + c.rest()));
        server.on("GET", "/guardian/*", c -> page(c, "守护 " + c.rest(), "user_id", "guard_id", "live_id", "chatroom_id", "room_type"));
        server.on("GET", "/live/stride/mic/live/list", this::linkableLives);
        server.on("POST", "/live/stride/mic", this::inviteLinkMic);
        server.on("GET", "/live/stride/mic/*", c -> linkMicJson(c.store(), linkMic(c, c.rest())));
        server.on("POST", "/live/stride/mic/*", this::updateLinkMic);
        // the host's side
        server.on("GET", "/live/live_auth", this::liveAuth);
        server.on("POST", "/live/add", this::addLive);
        server.on("POST", "/live/start", this::startLive);
        server.on("PATCH", "/live/*", this::updateLive);
        server.on("POST", "/live/end", this::endLive);
        server.on("GET", "/live/end_recommend", this::endRecommend);
        server.on("POST", "/live/manager", c -> setManager(c, true));
        server.on("DELETE", "/live/manager", c -> setManager(c, false));
        server.on("GET", "/live/manager/index", this::managers);
        server.on("POST", "/live/black", this::addBlack);
        server.on("GET", "/live/black/index", this::blacks);
        server.on("DELETE", "/live/black/*", this::removeBlack);
        server.on("POST", "/live/battle", this::startBattle);
        server.on("POST", "/live/battle/end", this::endBattle);
    }

    /** Mic seats of a live room (the room shows six). */
    static final int SEATS = 6;

    /** The live of a room id the request names; 404 when there is none. */
    static Store.Live live(Call c, String roomId) {
        Store.Live live;
        try {
            live = c.store().live(Integer.parseInt(roomId.trim()));
        } catch (NumberFormatException e) {
            live = null;
        }
        if (live == null) {
            throw Call.fail(404, "直播间不存在");
        }
        return live;
    }

    /** A user as the room's lists show one. */
    static JsonObject person(Store.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("user_name", user.name);
        json.addProperty("avatar", user.avatar);
        json.addProperty("wf_id", String.valueOf(user.wfId));
        json.addProperty("gender", user.gender);
        json.addProperty("signature", user.signature);
        return json;
    }

    /**
     * The entry check (CheckEnterRoomModel): a live (type talent, obj_id the live) is barred to the
     * users on its host's black list, a lobby (type lobby) to those on the lobby's list.
     */
    private Object checkEnter(Call c) {
        Store.User user = c.requireUser();
        String type = c.required("type");
        String objId = c.required("obj_id");
        String listOwner = objId;
        if ("talent".equals(type)) {
            listOwner = c.store().room(live(c, objId).roomId).hostId;
        }
        boolean black = c.store().roomBlack(type, listOwner, user.id) != null;
        JsonObject json = Call.ok();
        if (black) {
            json.addProperty("msg", "talent".equals(type) ? "你已被主播拉黑，无法进入直播间" : "你已被房主拉黑，无法进入房间");
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_black", black ? "yes" : "no");
        json.add("data", data);
        return json;
    }

    /**
     * The room's detail (LiveModel) for the caller, who is then in the room: a pay room is 403
     * 未付费 until the caller paid (its host and managers go in free).
     */
    private Object view(Call c) {
        Store.User user = c.requireUser();
        Store store = c.store();
        Store.Live live = live(c, c.rest());
        Store.Room room = store.room(live.roomId);
        Store.User host = store.user(room.hostId);
        boolean manager = store.isLiveManager(host.id, user.id);
        if ("pay".equals(room.channel) && !host.id.equals(user.id) && !manager && !store.hasPaid(live, user.id)) {
            throw Call.fail(403, "未付费");
        }
        if (store.roomBlack("talent", host.id, user.id) != null) {
            throw Call.fail(403, "你已被主播拉黑，无法进入直播间");
        }
        if ("live".equals(live.state)) {
            store.joinRoom(room.id, user.id);
        }
        JsonObject json = Call.ok();
        json.addProperty("id", room.id);
        json.addProperty("user_id", host.id);
        json.addProperty("wf_id", String.valueOf(host.wfId));
        json.addProperty("user_name", host.name);
        json.addProperty("avatar", host.avatar);
        json.addProperty("gender", host.gender);
        json.addProperty("signature", host.signature);
        json.addProperty("theme", room.theme);
        json.addProperty("image_url", room.imageUrl);
        json.addProperty("cover_url", room.imageUrl);
        json.addProperty("bg_img_url", live.bgImgUrl);
        json.addProperty("type", live.state);
        json.addProperty("channel", room.channel);
        json.addProperty("item_type", 6);
        json.addProperty("live_at", String.valueOf(live.liveAt));
        json.addProperty("time", String.valueOf(java.time.Instant.now().getEpochSecond()));
        json.addProperty("chatroom_id", live.chatroomId);
        json.addProperty("room_id", live.channelName);
        json.addProperty("announcement", live.announcement);
        JsonArray tags = new JsonArray();
        live.tags.forEach(tags::add);
        json.add("tag", tags);
        json.addProperty("online_people_show_num", store.onlineCount(room));
        json.addProperty("is_pay", "pay".equals(room.channel) ? 1 : 0);
        json.addProperty("is_manager", manager);
        json.addProperty("is_cancel", live.canceled ? 1 : 0);
        json.addProperty("mic_id", live.micId);
        JsonObject extend = new JsonObject();
        extend.addProperty("listened_num", store.visitorCount(room));
        json.add("extend", extend);
        json.add("guard", guardJson(store, user, host));
        return json;
    }

    /** The guard part of a room (Guard): the host's chief guard, and the caller's own guard of the host. */
    static JsonObject guardJson(Store store, Store.User user, Store.User host) {
        JsonObject json = new JsonObject();
        List<Store.Guard> all = store.guardsOf(host.id);
        if (!all.isEmpty()) {
            json.addProperty("guard_id", all.get(0).id);
            json.addProperty("name", all.get(0).name);
            json.addProperty("grade", all.get(0).grade);
            json.addProperty("level", all.get(0).grade);
            json.addProperty("is_show_chief", 1);
        }
        Store.Guard mine = store.guardOf(user.id, host.id);
        json.addProperty("is_sealed", mine != null && mine.sealed ? 1 : 0);
        if (mine != null) {
            json.addProperty("my_guard_id", mine.id);
            json.addProperty("my_name", mine.name);
            json.addProperty("my_grade", mine.grade);
        }
        return json;
    }

    /** The guests the host invited to a live (GuestListModel), with whether the caller follows each. */
    private Object guests(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.rest());
        JsonArray list = new JsonArray();
        for (String id : c.store().guests(live)) {
            JsonObject row = person(c.store().user(id));
            row.addProperty("is_follow", c.store().isFollowing(user.id, id) ? "yes" : "no");
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** The user's new profile shown in a room they are in (obj_type live or lobby, obj_id the room). */
    private Object updateRoomUser(Call c) {
        Store.User user = c.requireUser();
        Store.Room room = c.store().room(c.intParam("obj_id", 0));
        if (room == null) {
            throw Call.fail(404, "房间不存在");
        }
        c.store().joinRoom(room.id, user.id);
        return Call.ok();
    }

    /** The host's app reports the most listeners online at once; the live keeps the highest. */
    private Object maxOnline(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.required("live_id"));
        if (!c.store().room(live.roomId).hostId.equals(user.id)) {
            throw Call.fail(403, "只有主播可以上报");
        }
        live.maxOnline = Math.max(live.maxOnline, c.intParam("max_online_num", 0));
        return empty();
    }

    /**
     * A success with no message: the app toasts the msg of each answer it reads through
     * JsonStreamCallback (HttpToast), so an answer it confirms itself carries none.
     */
    static JsonObject done() {
        JsonObject json = new JsonObject();
        json.addProperty("code", 200);
        return json;
    }

    /** An answer with no body: what the app's String-typed calls take for done. */
    static Call.Reply empty() {
        return new Call.Reply(200, "application/json; charset=utf-8", new byte[0]);
    }

    /** Whether the caller paid for a pay room (LiveIsPaidModel), and its price. */
    private Object payState(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.required("live_id"));
        Store.Room room = c.store().room(live.roomId);
        boolean paid = !"pay".equals(room.channel) || room.hostId.equals(user.id) || c.store().hasPaid(live, user.id);
        JsonObject json = Call.ok();
        json.addProperty("is_pay", paid ? "yes" : "no");
        json.addProperty("coin", live.payCoins);
        return json;
    }

    /** Pays a pay room's price from the caller's coins to the host's income; 403 when short. */
    private Object payLive(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.required("live_id"));
        if (!"pay".equals(c.store().room(live.roomId).channel)) {
            throw Call.fail(400, "该房间无需付费");
        }
        if (!c.store().payLive(live, user.id)) {
            throw Call.fail(403, "N币余额不足");
        }
        return done();
    }

    /** A voice (rtc, for a channel) or signalling (rtm) token for the caller's own uid (its wf_id). */
    private Object token(Call c, String kind, String channel) {
        Store.User user = c.requireUser();
        String uid = c.required("uid");
        if (!uid.equals(String.valueOf(user.wfId))) {
            throw Call.fail(403, "uid 与登录用户不符");
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", kind + ":" + uid + (channel == null ? "" : ":" + channel) + ":" + user.token.substring(0, 8));
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** Tokens of several channels at once (a link-mic joins the other room's channel too). */
    private Object tokens(Call c) {
        Store.User user = c.requireUser();
        JsonArray asked = com.google.gson.JsonParser.parseString(c.required("data")).getAsJsonArray();
        JsonArray list = new JsonArray();
        for (com.google.gson.JsonElement e : asked) {
            JsonObject one = e.getAsJsonObject();
            String channel = one.get("channelName").getAsString();
            String uid = one.get("uid").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("channel_name", channel);
            row.addProperty("uid", uid);
            row.addProperty("token", "rtc:" + ("0".equals(uid) ? user.wfId : uid) + ":" + channel + ":" + user.token.substring(0, 8));
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("data", list);
        return json;
    }

    /** The mic seats (UpingMicModel), in order. */
    static JsonObject seatsJson(Store store, Store.Live live) {
        JsonArray list = new JsonArray();
        for (Store.Seat seat : store.seats(live)) {
            Store.User user = store.user(seat.userId);
            JsonObject row = person(user);
            row.addProperty("mic_status", seat.open ? "open" : "close");
            row.addProperty("do_by_user", seat.closedByHost ? 1 : 0);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.addProperty("count", list.size());
        json.add("list", list);
        return json;
    }

    /** The caller takes a free seat (out of the queue); 403 when the six are taken. */
    private Object takeSeat(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.required("live_id"));
        if (c.store().room(live.roomId).hostId.equals(user.id)) {
            throw Call.fail(400, "主播不能上麦");
        }
        if (c.store().takeSeat(live, user.id, SEATS) == null) {
            throw Call.fail(403, "麦位已满");
        }
        return seatsJson(c.store(), live);
    }

    /** Leaves the seat (mic_user_id: the host or a manager takes that user down). */
    private Object leaveSeat(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.required("live_id"));
        String target = c.param("mic_user_id", user.id);
        if (!target.equals(user.id)) {
            requireHostOrManager(c, live, user);
        }
        if (!c.store().leaveSeat(live, target)) {
            throw Call.fail(404, "不在麦上");
        }
        return empty();
    }

    static void requireHostOrManager(Call c, Store.Live live, Store.User user) {
        String hostId = c.store().room(live.roomId).hostId;
        if (!hostId.equals(user.id) && !c.store().isLiveManager(hostId, user.id)) {
            throw Call.fail(403, "只有主播或管理员可以操作");
        }
    }

    /**
     * Opens or closes mics (mic_status open/close) of the users in user_ids: a user their own
     * (do_by_user 1), the host or a manager anyone's; a mic the host closed stays closed to its user.
     */
    private Object setMicStatus(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.rest());
        boolean open = "open".equals(c.required("mic_status"));
        boolean byUser = "1".equals(c.param("do_by_user"));
        JsonArray ids = com.google.gson.JsonParser.parseString(c.required("user_ids")).getAsJsonArray();
        for (com.google.gson.JsonElement e : ids) {
            String id = e.isJsonNull() ? user.id : e.getAsString();
            Store.Seat seat = c.store().seat(live, id);
            if (seat == null) {
                throw Call.fail(404, "不在麦上");
            }
            if (!id.equals(user.id)) {
                requireHostOrManager(c, live, user);
            } else if (open && seat.closedByHost) {
                throw Call.fail(403, "你已被主播禁麦");
            }
            seat.open = open;
            seat.closedByHost = !open && !byUser;
        }
        return empty();
    }

    /** The mic queue (RowWheatModel), in order of asking, page by page, with whether the caller is in it. */
    private Object queue(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.rest());
        List<String> queue = c.store().queue(live);
        JsonArray list = new JsonArray();
        int perPage = c.intParam("per_page", 100);
        int no = (c.intParam("page", 1) - 1) * perPage;
        for (String id : c.page(queue, perPage)) {
            Store.User u = c.store().user(id);
            JsonObject row = person(u);
            row.addProperty("id", u.id);
            row.addProperty("no", ++no);
            row.addProperty("type", 1);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        json.addProperty("count", queue.size());
        json.addProperty("in_list", queue.contains(user.id) ? "yes" : "no");
        return json;
    }

    private Object applyMic(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.required("live_id"));
        if (c.store().room(live.roomId).hostId.equals(user.id)) {
            throw Call.fail(400, "主播不能排麦");
        }
        if (!c.store().joinQueue(live, user.id)) {
            throw Call.fail(400, "你已在麦上");
        }
        return Call.ok();
    }

    /** Leaves the queue (mic_user_id: the host or a manager takes that user out of it). */
    private Object removeFromQueue(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.required("live_id"));
        String target = c.param("mic_user_id", user.id);
        if (!target.equals(user.id)) {
            requireHostOrManager(c, live, user);
        }
        c.store().leaveQueue(live, target);
        return empty();
    }

    /**
     * A page of the rooms, the fullest first, as LiveModel rows: a live is item type 6 (only lives
     * on air that are not private), a lobby 13.
     */
    private Object rooms(Call c) {
        List<Store.Room> shown = new ArrayList<>();
        for (Store.Room room : c.store().rooms()) {
            Store.Live live = room.live ? c.store().live(room.id) : null;
            if (live == null || "live".equals(live.state) && !live.secret) {
                shown.add(room);
            }
        }
        JsonArray list = new JsonArray();
        for (Store.Room room : c.page(shown, PER_PAGE)) {
            list.add(roomJson(c.store(), room));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    private static JsonObject roomJson(Store store, Store.Room room) {
        Store.User host = store.user(room.hostId);
        JsonObject json = new JsonObject();
        json.addProperty("id", room.id);
        json.addProperty("user_id", host.id);
        json.addProperty("wf_id", String.valueOf(host.wfId));
        json.addProperty("user_name", host.name);
        json.addProperty("avatar", host.avatar);
        json.addProperty("theme", room.theme);
        json.addProperty("image_url", room.imageUrl);
        json.addProperty("type", room.live ? "live" : room.lobbyType);
        json.addProperty("channel", room.channel);
        json.addProperty("item_type", room.live ? 6 : 13);
        json.addProperty("lobby_label", room.label);
        json.addProperty("online_people_show_num", store.onlineCount(room));
        JsonObject extend = new JsonObject();
        extend.addProperty("listened_num", store.visitorCount(room));
        json.add("extend", extend);
        return json;
    }

    /**
     * The top of the rooms page (LiveHomeModel): online companions, today's experts (the hosts
     * whose rooms drew the most listeners) and today's rich list (who recharged most today).
     */
    private Object home(Call c) {
        Store store = c.store();
        JsonArray recommend = new JsonArray();
        for (Store.Companion companion : store.companions(0)) {
            if (companion.online && recommend.size() < RECOMMEND_SIZE) {
                Store.User user = store.user(companion.userId);
                JsonObject row = new JsonObject();
                row.addProperty("user_id", user.id);
                row.addProperty("user_name", user.name);
                row.addProperty("avatar", user.avatar);
                recommend.add(row);
            }
        }
        List<Store.Room> rooms = store.rooms();
        rooms.sort((a, b) -> Integer.compare(store.visitorCount(b), store.visitorCount(a)));
        List<String> experts = new ArrayList<>();
        for (Store.Room room : rooms) {
            if (!experts.contains(room.hostId)) {
                experts.add(room.hostId);
            }
        }
        LocalDate today = LocalDate.now();
        List<Store.User> rich = new ArrayList<>();
        for (Store.User user : store.users()) {
            if (store.rechargedOn(user.id, today) > 0) {
                rich.add(user);
            }
        }
        rich.sort((a, b) -> Integer.compare(store.rechargedOn(b.id, today), store.rechargedOn(a.id, today)));
        JsonArray weekRank = new JsonArray();
        for (String id : experts.subList(0, Math.min(RANK_SIZE, experts.size()))) {
            weekRank.add(avatarJson(store.user(id)));
        }
        JsonArray richRank = new JsonArray();
        for (Store.User user : rich.subList(0, Math.min(RANK_SIZE, rich.size()))) {
            richRank.add(avatarJson(user));
        }
        JsonObject json = Call.ok();
        json.add("company_recommend", recommend);
        json.add("week_rank", weekRank);
        json.add("rich_rank", richRank);
        return json;
    }

    private static JsonObject avatarJson(Store.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("avatar", user.avatar);
        return json;
    }

    /** The entrance the operator set (EntranceModel), or null when there is none. */
    private Object entrance(Call c) {
        Store.Entrance entrance = c.store().entrance();
        if (entrance == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject json = new JsonObject();
        json.addProperty("icon", entrance.icon);
        json.addProperty("name", entrance.name);
        JsonArray colors = new JsonArray();
        for (String color : entrance.colors) {
            colors.add(color);
        }
        json.add("color", colors);
        json.addProperty("jump_type", entrance.jumpType);
        json.addProperty("link", entrance.link);
        json.addProperty("type", entrance.type);
        json.addProperty("obj_id", entrance.objId);
        return json;
    }

    /**
     * A page of the lobbies of a type (default, sendOrder), the fullest first, as DispatchModel;
     * without a type (the love zone's banner, MakeFriendsRoomModel) the lobbies of every type.
     */
    private Object lobbies(Call c) {
        String type = c.param("type");
        List<Store.Room> found = new ArrayList<>();
        for (Store.Room room : c.store().rooms()) {
            if (!room.live && (type == null || type.equals(room.lobbyType))) {
                found.add(room);
            }
        }
        JsonArray data = new JsonArray();
        for (Store.Room room : c.page(found, PER_PAGE)) {
            Store.User host = c.store().user(room.hostId);
            JsonObject row = new JsonObject();
            row.addProperty("id", room.id);
            row.addProperty("theme", room.theme);
            row.addProperty("image_url", room.imageUrl);
            row.addProperty("user_name", host.name);
            row.addProperty("avatar", host.avatar);
            row.addProperty("online_people_num", c.store().onlineCount(room));
            data.add(row);
        }
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** The lives whose hosts the user follows, as a list of FocusLiveModel. */
    private Object followedLives(Call c) {
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        for (Store.Room room : c.store().rooms()) {
            if (room.live && c.store().isFollowing(user.id, room.hostId)) {
                Store.User host = c.store().user(room.hostId);
                JsonObject row = new JsonObject();
                row.addProperty("id", room.id);
                row.addProperty("user_id", host.id);
                row.addProperty("user_name", host.name);
                row.addProperty("avatar", host.avatar);
                row.addProperty("channel", room.channel);
                row.addProperty("live_at", room.openedAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                list.add(row);
            }
        }
        return list;
    }

    /** The lives on air a host may link mics with (ListenDataModel rows), the caller's own left out. */
    private Object linkableLives(Call c) {
        Store.User user = c.requireUser();
        List<Store.Room> found = new ArrayList<>();
        for (Store.Room room : c.store().rooms()) {
            Store.Live live = room.live ? c.store().live(room.id) : null;
            if (live != null && "live".equals(live.state) && !room.hostId.equals(user.id) && room.id != c.intParam("live_id", 0)) {
                found.add(room);
            }
        }
        JsonArray list = new JsonArray();
        for (Store.Room room : c.page(found, PER_PAGE)) {
            list.add(roomJson(c.store(), room));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    static Store.StrideMic linkMic(Call c, String id) {
        Store.StrideMic mic;
        try {
            mic = c.store().strideMic(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            mic = null;
        }
        if (mic == null) {
            throw Call.fail(404, "连麦不存在");
        }
        return mic;
    }

    /** A link-mic as RoomLinkMicDetailModel reads it: its status and both rooms' hosts. */
    static JsonObject linkMicJson(Store store, Store.StrideMic mic) {
        JsonObject data = new JsonObject();
        data.addProperty("id", mic.id);
        data.addProperty("status", mic.status);
        data.add("from_live_info", linkSide(store, mic.fromRoomId));
        data.add("to_live_info", linkSide(store, mic.toRoomId));
        if (mic.battleId != 0) {
            data.add("battle", battleJson(store, store.battle(mic.battleId)));
        }
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    private static JsonObject linkSide(Store store, int roomId) {
        Store.User host = store.user(store.room(roomId).hostId);
        JsonObject json = new JsonObject();
        json.addProperty("live_id", roomId);
        json.addProperty("wf_id", String.valueOf(host.wfId));
        json.addProperty("room_id", store.live(roomId).channelName);
        json.addProperty("user_name", host.name);
        json.addProperty("avatar", host.avatar);
        return json;
    }

    /** A host asks another live's host to link mics (from_live_id their own). */
    private Object inviteLinkMic(Call c) {
        Store.User user = c.requireUser();
        Store.Live from = live(c, c.required("from_live_id"));
        Store.Live to = live(c, c.required("to_live_id"));
        if (!c.store().room(from.roomId).hostId.equals(user.id)) {
            throw Call.fail(403, "只有主播可以发起连麦");
        }
        if (from.micId != 0 || to.micId != 0) {
            throw Call.fail(403, "对方正在连麦中");
        }
        return linkMicJson(c.store(), c.store().addStrideMic(from.roomId, to.roomId));
    }

    /** Either host moves the link-mic on (action ing, refuse, cancel, end). */
    private Object updateLinkMic(Call c) {
        Store.User user = c.requireUser();
        Store.StrideMic mic = linkMic(c, c.rest());
        String action = c.required("action");
        if (!user.id.equals(c.store().room(mic.fromRoomId).hostId) && !user.id.equals(c.store().room(mic.toRoomId).hostId)) {
            throw Call.fail(403, "只有连麦的主播可以操作");
        }
        if (!java.util.Arrays.asList("ing", "refuse", "cancel", "end").contains(action)) {
            throw Call.fail(400, "参数错误: action");
        }
        c.store().setStrideMicStatus(mic, action);
        if ("ing".equals(action) || "end".equals(action)) {
            // both rooms hear it (stride_mic_status: agree with the link's detail, or end)
            String data = linkMicJson(c.store(), mic).get("data").toString();
            for (int roomId : new int[]{mic.fromRoomId, mic.toRoomId}) {
                pushToRoom(c.store().live(roomId), "stride_mic_status", "ing".equals(action) ? "agree" : "end", data);
            }
        }
        return Call.ok();
    }

    /**
     * A user's card in a live (LiveUserInfo): the profile and counts, whether the caller follows
     * them, and their standing in the room: manager, on a seat, on the host's black list (black_id),
     * their guard of the host.
     */
    private Object userCard(Call c) {
        Store.User me = c.requireUser();
        Store store = c.store();
        Store.User user = store.user(c.required("obj_uid"));
        if (user == null) {
            throw Call.fail(404, "用户不存在");
        }
        Store.Live live = live(c, c.required("live_id"));
        Store.User host = store.user(store.room(live.roomId).hostId);
        JsonObject json = Call.ok();
        json.addProperty("id", user.id);
        json.addProperty("wf_id", String.valueOf(user.wfId));
        json.addProperty("user_name", user.name);
        json.addProperty("avatar", user.avatar);
        json.addProperty("gender", user.gender);
        json.addProperty("type", user.type);
        json.addProperty("description", user.description);
        json.addProperty("signature", user.signature);
        json.addProperty("created_at", user.registeredAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        int posts = 0;
        for (Store.Post post : store.posts()) {
            posts += post.userId.equals(user.id) ? 1 : 0;
        }
        json.addProperty("publish_num", posts);
        json.addProperty("follow_num", store.followCount(user.id));
        json.addProperty("fans_num", store.fansCount(user.id));
        json.addProperty("is_followed", store.isFollowing(me.id, user.id) ? 1 : 0);
        json.addProperty("is_manager", store.isLiveManager(host.id, user.id) ? "yes" : "no");
        json.addProperty("is_up_mic", store.seat(live, user.id) != null ? "yes" : "no");
        Store.RoomBlack black = store.roomBlack("talent", host.id, user.id);
        json.addProperty("black_id", black == null ? 0 : black.id);
        Store.Guard guard = store.guardOf(user.id, host.id);
        if (guard != null) {
            JsonObject g = new JsonObject();
            g.addProperty("guard_id", guard.id);
            g.addProperty("name", guard.name);
            g.addProperty("grade", guard.grade);
            g.addProperty("level", guard.grade);
            json.add("guard", g);
        }
        JsonObject label = new JsonObject();
        label.addProperty("wealth_grade", user.wealthGrade);
        json.add("label", label);
        return json;
    }

    /** The game menu the operator set (GameMenuModel); an empty list lets the app show its own. */
    private Object gameMenu(Call c) {
        c.requireUser();
        JsonArray list = new JsonArray();
        for (Store.Game game : c.store().games()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", game.id);
            row.addProperty("name", game.name);
            row.addProperty("type", game.type);
            row.addProperty("ico", game.iconUrl);
            row.addProperty("content", game.content);
            row.addProperty("event_id", "game_" + game.id);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** The golden-egg game (SmashGoldenEggConfigModel): the hammers with their prices, the smash counts, the top prize. */
    private Object eggConfig(Call c) {
        c.requireUser();
        Store store = c.store();
        JsonArray hammers = new JsonArray();
        Store.Gift top = null;
        for (Store.Hammer hammer : store.hammers()) {
            JsonObject row = new JsonObject();
            row.addProperty("type", hammer.type);
            row.addProperty("name", hammer.name);
            row.addProperty("price", String.valueOf(hammer.price));
            hammers.add(row);
            for (Store.EggPrize prize : store.eggPrizes(hammer.type)) {
                Store.Gift gift = store.gift(prize.giftId);
                top = top == null || gift.coin > top.coin ? gift : top;
            }
        }
        JsonArray counts = new JsonArray();
        store.smashCounts().forEach(counts::add);
        JsonObject data = new JsonObject();
        data.add("hammer", hammers);
        data.add("multiple", counts);
        if (top != null) {
            JsonObject show = new JsonObject();
            show.addProperty("title", top.name);
            show.addProperty("desc", top.coin + "N币");
            show.addProperty("icon_url", top.iconUrl);
            data.add("show", show);
        }
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** What each hammer may win (SmashGoldenEggGiftModel: a list per hammer type). */
    private Object eggGifts(Call c) {
        c.requireUser();
        Store store = c.store();
        JsonObject data = new JsonObject();
        for (Store.Hammer hammer : store.hammers()) {
            JsonArray list = new JsonArray();
            for (Store.EggPrize prize : store.eggPrizes(hammer.type)) {
                Store.Gift gift = store.gift(prize.giftId);
                JsonObject row = new JsonObject();
                row.addProperty("name", gift.name);
                row.addProperty("image_url", gift.iconUrl);
                row.addProperty("coin", gift.coin);
                list.add(row);
            }
            data.add(hammer.type, list);
        }
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** Smashes multiple eggs with a hammer in a room: the coins go, the prizes go to the backpack (SmashGoldenEggResultModel). */
    private Object smashEggs(Call c) {
        Store.User user = c.requireUser();
        Store store = c.store();
        Store.Hammer hammer = store.hammer(c.required("hammer_type"));
        int times = c.intParam("multiple", 1);
        if (hammer == null || !store.smashCounts().contains(times)) {
            throw Call.fail(400, "参数错误");
        }
        Map<Integer, Integer> won = store.smashEggs(user.id, hammer, times);
        if (won == null) {
            throw Call.fail(403, "N币余额不足");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : won.entrySet()) {
            Store.Gift gift = store.gift(e.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("name", gift.name);
            row.addProperty("image_url", gift.iconUrl);
            row.addProperty("num", e.getValue());
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** A parked vehicle as Vehicle reads it, with its passengers. */
    private static JsonObject vehicleJson(Store store, Store.Park park) {
        Store.User owner = store.user(park.vehicle.ownerId);
        JsonObject json = new JsonObject();
        json.addProperty("park_id", String.valueOf(park.id));
        json.addProperty("wf_id", String.valueOf(owner.wfId));
        json.addProperty("user_id", owner.id);
        json.addProperty("user_name", owner.name);
        json.addProperty("avatar", owner.avatar);
        json.addProperty("dec_id", String.valueOf(park.vehicle.id));
        json.addProperty("dec_name", park.vehicle.name);
        json.addProperty("dec_icon_url", park.vehicle.imgUrl);
        json.addProperty("max_passenger_num", park.vehicle.seats);
        List<String> riders = store.passengers(park);
        json.addProperty("passenger_num", riders.size());
        json.addProperty("wealth_grade", owner.wealthGrade);
        json.addProperty("vehicle_type", 1);
        JsonArray passengers = new JsonArray();
        for (String id : riders) {
            passengers.add(person(store.user(id)));
        }
        json.add("passenger_list", passengers);
        return json;
    }

    /** The vehicles parked in a room (room_type, room_id), after park_id when given (the next page). */
    private Object parkingLot(Call c) {
        c.requireUser();
        List<Store.Park> parks = c.store().parks(c.required("room_type"), c.intParam("room_id", 0));
        String after = c.param("park_id");
        JsonArray list = new JsonArray();
        boolean take = after == null || after.isEmpty();
        for (Store.Park park : parks) {
            if (take && list.size() < PER_PAGE) {
                list.add(vehicleJson(c.store(), park));
            }
            take = take || String.valueOf(park.id).equals(after);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", parks.size());
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** Parks the caller's vehicle in a room (POST), or drives it out (PATCH: 200 when it was parked there). */
    private Object parkOrLeave(Call c, boolean park) {
        Store.User user = c.requireUser();
        String type = c.required("room_type");
        int roomId = c.intParam("room_id", 0);
        if (c.store().room(roomId) == null) {
            throw Call.fail(404, "房间不存在");
        }
        if (park) {
            if (c.store().park(user.id, type, roomId) == null) {
                throw Call.fail(404, "你还没有座驾");
            }
        } else if (!c.store().unpark(user.id, type, roomId)) {
            throw Call.fail(404, "座驾不在这个房间");
        }
        return Call.ok();
    }

    private static Store.Park park(Call c, String id) {
        Store.Park park = null;
        try {
            park = c.store().parkById(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
            // no such park
        }
        if (park == null) {
            throw Call.fail(404, "座驾已离开");
        }
        return park;
    }

    /** The caller gets into a parked vehicle (park_id); 403 when it is full. */
    private Object board(Call c) {
        Store.User user = c.requireUser();
        Store.Park park = park(c, c.required("park_id"));
        if (!c.store().board(park, user.id)) {
            throw Call.fail(403, park.vehicle.ownerId.equals(user.id) ? "不能乘坐自己的座驾" : "座驾已满员");
        }
        return Call.ok();
    }

    /** A passenger gets off (type down_user, the caller), or the owner puts one off (down_own, obj_user_id). */
    private Object alight(Call c) {
        Store.User user = c.requireUser();
        Store.Park park = park(c, c.required("park_id"));
        String type = c.required("type");
        String rider = c.param("obj_user_id", user.id);
        if ("down_own".equals(type) ? !park.vehicle.ownerId.equals(user.id) : !rider.equals(user.id)) {
            throw Call.fail(403, "无权操作");
        }
        if (!c.store().alight(park, rider)) {
            throw Call.fail(404, "不在车上");
        }
        return Call.ok();
    }

    /** Opens the caller's sealed guard of obj_uid (StateResult); the server tells the user's IM account. */
    private Object unsealGuard(Call c) {
        Store.User user = c.requireUser();
        boolean unsealed = c.store().unsealGuard(user.id, c.required("obj_uid"));
        if (unsealed) {
            com.netease.nimlib.sdk.msg.model.CustomNotification notice = new com.netease.nimlib.sdk.msg.model.CustomNotification();
            notice.setFromAccount("20000000");
            notice.setSessionId(String.valueOf(user.wfId));
            notice.setContent("{\"systemType\":\"wc_user_guard_unseal\"}");
            com.netease.nimlib.standin.NimBus.hostSendCustomNotification(notice);
        }
        return Call.state(unsealed);
    }

    // region the host's side: start or schedule a live, its title and notice, managers and black
    // list, the battle of a link-mic, ending a live

    /** How long a battle (PK) of two linked lives runs, seconds. */
    static final int BATTLE_SECONDS = 300;
    /** The account the server's messages into a room's IM chat room come from. */
    static final String SYSTEM_ACCOUNT = "system";

    /** Whether the caller may host lives: a talent the operator made (403 with the reason otherwise). */
    private Object liveAuth(Call c) {
        Store.User user = c.requireUser();
        if (user.type != 2) {
            throw Call.fail(403, "你还没有直播权限");
        }
        return Call.ok();
    }

    private static String textOf(String sent) {
        // the app sends a notice's line breaks as the text %0A
        return sent == null ? null : sent.replace("%0A", "\n");
    }

    /**
     * A talent's new live (LiveModel): live_at 0 to start it at once (the app then calls
     * /live/start), or the time it is scheduled for; tag the channels (comma separated), secret
     * a private live, channel pay with coin a pay room.
     */
    private Object addLive(Call c) {
        Store.User user = c.requireUser();
        Store store = c.store();
        if (user.type != 2) {
            throw Call.fail(403, "你还没有直播权限");
        }
        String theme = c.param("theme", "").trim();
        if (theme.isEmpty()) {
            throw Call.fail(400, "请输入直播主题");
        }
        long liveAt;
        try {
            liveAt = Long.parseLong(c.param("live_at", "0").trim());
        } catch (NumberFormatException e) {
            throw Call.fail(400, "参数错误: live_at");
        }
        int coins = 0;
        if ("pay".equals(c.param("channel"))) {
            coins = c.intParam("coin", 0);
            if (coins <= 0) {
                throw Call.fail(400, "请输入所需的N币");
            }
        }
        List<String> tags = new ArrayList<>();
        for (String tag : c.param("tag", "").split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        Store.Live live = store.addLive(user.id, theme, c.param("image_url", user.avatar), textOf(c.param("announcement", "")),
                liveAt, tags, "yes".equals(c.param("secret")), coins);
        Store.Room room = store.room(live.roomId);
        JsonObject json = Call.ok();
        json.addProperty("id", room.id);
        json.addProperty("user_id", user.id);
        json.addProperty("wf_id", String.valueOf(user.wfId));
        json.addProperty("user_name", user.name);
        json.addProperty("avatar", user.avatar);
        json.addProperty("theme", room.theme);
        json.addProperty("image_url", room.imageUrl);
        json.addProperty("announcement", live.announcement);
        json.addProperty("live_at", String.valueOf(live.liveAt));
        json.addProperty("type", live.state);
        json.addProperty("channel", room.channel);
        JsonArray list = new JsonArray();
        live.tags.forEach(list::add);
        json.add("tag", list);
        return json;
    }

    /** The host's live that is not yet on air; 404 when there is none, 403 when it is another's. */
    private static Store.Live ownLive(Call c, Store.User user, String roomId) {
        Store.Live live = live(c, roomId);
        if (!c.store().room(live.roomId).hostId.equals(user.id)) {
            throw Call.fail(403, "这不是你的直播间");
        }
        return live;
    }

    /** Puts the host's live (a scheduled one, or one just added) on air; true. */
    private Object startLive(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = ownLive(c, user, c.required("live_id"));
        if ("end".equals(live.state) || live.canceled) {
            throw Call.fail(403, "该直播已结束");
        }
        if (!"live".equals(live.state)) {
            c.store().startLive(live);
        }
        return true;
    }

    /** The host's new title (theme), notice (announcement) and cover (image_url) of a live. */
    private Object updateLive(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = ownLive(c, user, c.rest());
        String theme = c.param("theme");
        if (theme != null && theme.trim().isEmpty()) {
            throw Call.fail(400, "标题不能为空");
        }
        String cover = c.param("image_url");
        c.store().updateLive(live, theme, textOf(c.param("announcement")), cover == null || cover.isEmpty() || "null".equals(cover) ? null : cover);
        return Call.ok();
    }

    /**
     * Ends a live on air: its host (action save keeps the playback), or a super admin closing
     * anyone's room; the most listeners online at once (max_online_num) is kept.
     */
    private Object endLive(Call c) {
        Store.User user = c.requireUser();
        Store.Live live = live(c, c.required("live_id"));
        if (!c.store().room(live.roomId).hostId.equals(user.id) && !user.admin) {
            throw Call.fail(403, "只有主播可以结束直播");
        }
        if (!"live".equals(live.state)) {
            throw Call.fail(400, "该直播已结束");
        }
        live.saved = "save".equals(c.param("action"));
        c.store().endLive(live, c.intParam("max_online_num", 0));
        return empty();
    }

    /** The lives on air a listener of an ended live may go on to, the fullest first (data.list of LiveModel). */
    private Object endRecommend(Call c) {
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        for (Store.Room room : c.store().rooms()) {
            Store.Live live = room.live ? c.store().live(room.id) : null;
            if (live != null && "live".equals(live.state) && !live.secret && !room.hostId.equals(user.id) && list.size() < PER_PAGE) {
                list.add(roomJson(c.store(), room));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /**
     * Names a manager of a host's lives (manager_uid), or takes one back: the host (a talent) for
     * their own lives, a super admin for the host of the live the admin is in.
     */
    private Object setManager(Call c, boolean manager) {
        Store.User user = c.requireUser();
        Store.User target = c.store().user(c.required("manager_uid"));
        String hostId = user.type == 2 ? user.id : null;
        if (user.admin) {
            for (Store.Room room : c.store().rooms()) {
                if (room.live && room.members.contains(user.id) && !room.hostId.equals(user.id) && "live".equals(c.store().live(room.id).state)) {
                    hostId = room.hostId;
                }
            }
        }
        if (hostId == null) {
            throw Call.fail(403, "只有主播可以设置房管");
        }
        if (target == null || target.id.equals(hostId)) {
            throw Call.fail(404, "用户不存在");
        }
        if (!manager && !c.store().isLiveManager(hostId, target.id)) {
            throw Call.fail(404, "该用户不是房管");
        }
        c.store().setLiveManager(hostId, target.id, manager);
        return empty();
    }

    /** The caller's managers (LiveManagementModel: data, a list). */
    private Object managers(Call c) {
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        for (String id : c.store().liveManagers(user.id)) {
            list.add(person(c.store().user(id)));
        }
        JsonObject json = Call.ok();
        json.add("data", list);
        return json;
    }

    /** Whether the caller keeps a room's black list: a live's host (obj_id) or their manager, a lobby's host. */
    private static void requireListKeeper(Call c, Store.User user, String type, String objId) {
        boolean keeper;
        if ("talent".equals(type)) {
            keeper = objId.equals(user.id) || c.store().isLiveManager(objId, user.id);
        } else {
            Store.Room room = c.store().room(intOf(objId));
            keeper = room != null && room.hostId.equals(user.id);
        }
        if (!keeper) {
            throw Call.fail(403, "只有房主或房管可以操作");
        }
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Puts to_user_id on a room's black list (type talent: obj_id the host; role master or manager). */
    private Object addBlack(Call c) {
        Store.User user = c.requireUser();
        String type = c.required("type");
        String objId = c.required("obj_id");
        Store.User target = c.store().user(c.required("to_user_id"));
        requireListKeeper(c, user, type, objId);
        if (target == null) {
            throw Call.fail(404, "用户不存在");
        }
        if ("talent".equals(type) && target.id.equals(objId)) {
            throw Call.fail(400, "不能拉黑主播");
        }
        c.store().addRoomBlack(type, objId, target.id, c.param("role", "master"));
        return Call.ok();
    }

    /** A page of a live host's black list (obj_id), the newest first (BlockModel). */
    private Object blacks(Call c) {
        Store.User user = c.requireUser();
        String objId = c.required("obj_id");
        requireListKeeper(c, user, "talent", objId);
        JsonArray list = new JsonArray();
        for (Store.RoomBlack black : c.page(c.store().roomBlacks("talent", objId), PER_PAGE)) {
            JsonObject row = person(c.store().user(black.userId));
            row.addProperty("black_id", black.id);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** Takes an entry (by its id) off its room's black list. */
    private Object removeBlack(Call c) {
        Store.User user = c.requireUser();
        Store.RoomBlack black = c.store().roomBlack(intOf(c.rest()));
        if (black == null) {
            throw Call.fail(404, "该用户不在黑名单中");
        }
        requireListKeeper(c, user, black.type, black.objId);
        c.store().removeRoomBlack(black.id);
        return Call.ok();
    }

    /** A battle as RoomBattleBean reads it, with each side's coins so far. */
    static JsonObject battleJson(Store store, Store.Battle battle) {
        Store.StrideMic mic = store.strideMic(battle.micId);
        java.time.format.DateTimeFormatter at = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        long passed = java.time.Duration.between(battle.startAt, battle.endAt == null ? java.time.LocalDateTime.now() : battle.endAt).getSeconds();
        JsonObject json = new JsonObject();
        json.addProperty("id", battle.id);
        json.addProperty("mic_id", String.valueOf(mic.id));
        json.addProperty("status", battle.endAt == null ? "start" : "end");
        json.addProperty("start_at", battle.startAt.format(at));
        json.addProperty("end_at", battle.startAt.plusSeconds(battle.duration).format(at));
        json.addProperty("created_at", battle.startAt.format(at));
        json.addProperty("total_duration", battle.duration);
        json.addProperty("surplus_duration", Math.max(0, battle.duration - passed));
        json.addProperty("from_live_coin", store.battleCoins(battle, mic.fromRoomId));
        json.addProperty("to_live_coin", store.battleCoins(battle, mic.toRoomId));
        return json;
    }

    /** Either host of a link-mic under way starts its battle (mic_id); both rooms hear it (battle_info start). */
    private Object startBattle(Call c) {
        Store.User user = c.requireUser();
        Store.StrideMic mic = linkMic(c, c.required("mic_id"));
        if (!user.id.equals(c.store().room(mic.fromRoomId).hostId) && !user.id.equals(c.store().room(mic.toRoomId).hostId)) {
            throw Call.fail(403, "只有连麦的主播可以发起PK");
        }
        if (!"ing".equals(mic.status)) {
            throw Call.fail(403, "连麦已结束");
        }
        Store.Battle battle = mic.battleId != 0 ? c.store().battle(mic.battleId) : c.store().startBattle(mic, BATTLE_SECONDS);
        JsonObject data = battleJson(c.store(), battle);
        for (int roomId : new int[]{mic.fromRoomId, mic.toRoomId}) {
            pushToRoom(c.store().live(roomId), "battle_info", "start", data.toString());
        }
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** Ends a battle (battle_id); both rooms hear the score (battle_info end). */
    private Object endBattle(Call c) {
        Store.User user = c.requireUser();
        Store.Battle battle = c.store().battle(c.intParam("battle_id", 0));
        if (battle == null) {
            throw Call.fail(404, "PK不存在");
        }
        Store.StrideMic mic = c.store().strideMic(battle.micId);
        if (!user.id.equals(c.store().room(mic.fromRoomId).hostId) && !user.id.equals(c.store().room(mic.toRoomId).hostId)) {
            throw Call.fail(403, "只有连麦的主播可以结束PK");
        }
        if (battle.endAt == null) {
            c.store().endBattle(battle);
            String data = battleJson(c.store(), battle).toString();
            for (int roomId : new int[]{mic.fromRoomId, mic.toRoomId}) {
                pushToRoom(c.store().live(roomId), "battle_info", "end", data);
            }
        }
        return Call.ok();
    }

    /** A gift in a live whose link-mic is in a battle: both rooms hear the new score (battle_info reward). */
    static void battleScored(Store store, String liveId) {
        Store.Live live = store.live(intOf(liveId == null ? "" : liveId));
        Store.StrideMic mic = live == null || live.micId == 0 ? null : store.strideMic(live.micId);
        if (mic == null || mic.battleId == 0) {
            return;
        }
        String data = battleJson(store, store.battle(mic.battleId)).toString();
        for (int roomId : new int[]{mic.fromRoomId, mic.toRoomId}) {
            pushToRoom(store.live(roomId), "battle_info", "reward", data);
        }
    }

    /**
     * What the server tells everyone in a live's IM chat room: a custom message whose extension
     * carries the action (actionType), its status and its data (as JSON text), as ImHelper reads it.
     */
    static void pushToRoom(Store.Live live, String action, String status, String data) {
        com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage message =
                com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder.createChatRoomCustomMessage(live.chatroomId, null);
        message.setFromAccount(SYSTEM_ACCOUNT);
        Map<String, Object> extension = new java.util.HashMap<>();
        extension.put("actionType", action);
        extension.put("status", status);
        extension.put("data", data);
        message.setRemoteExtension(extension);
        com.netease.nimlib.standin.NimBus.hostSend(message);
    }

    // endregion

    /** A page of the maker's web site: the stand-in says which page and parameters were asked. */
    private static Call.Reply page(Call c, String title, String... names) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h1>").append(title).append("</h1><p>").append(c.path()).append("</p><ul>");
        for (String name : names) {
            html.append("<li>").append(name).append(" = ").append(c.param(name, "")).append("</li>");
        }
        html.append("</ul></body></html>");
        return new Call.Reply(200, "text/html; charset=utf-8", html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
