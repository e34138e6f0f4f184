// Part of the API stand-in (see ApiServer): the paths of the friends rooms (交友厅, lobbies;
// listen.conversation.LobbyApi as FriendsMainPresenter calls it, the profile card, the room editor,
// the seat queue, the managers): a lobby's detail and roles, its nine seats (0 the host's) with
// taking, leaving, locking and opening or closing mics, managers, the queue, dispatch orders to the
// companions (sent to them as the order account's IM messages) and their notice setting.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.NimBus;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsHandler implements ApiServer.Handler {

    /** The IM account dispatch orders come from (message.constants.MessageConstants.COMPANY_ORDER_ACCOUNT). */
    static final String ORDER_ACCOUNT = "30000000";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/live/lobby/friend/manager", this::managers);
        server.on("POST", "/live/lobby/friend/manager", this::setManager);
        server.on("POST", "/live/lobby/friend/chat/role", this::chatRole);
        server.on("GET", "/live/lobby/friend/*", this::detail);
        server.on("GET", "/live/lobby/upmic/list/*", this::seats);
        server.on("POST", "/live/lobby/upmic/add/v2", this::takeSeat);
        server.on("POST", "/live/lobby/upmic/remove", this::leaveSeat);
        server.on("PATCH", "/live/lobby/upmic/status/lock", c -> lock(c, true));
        server.on("PATCH", "/live/lobby/upmic/status/unlock", c -> lock(c, false));
        server.on("PATCH", "/live/lobby/upmic/*", this::switchMics);
        server.on("POST", "/live/lobby/mic/add", this::queue);
        server.on("POST", "/live/lobby/mic/remove", this::unqueue);
        server.on("GET", "/live/lobby/mic/list/*", this::queueList);
        server.on("GET", "/live/lobby/user/card", this::card);
        server.on("POST", "/live/lobby/send/order", this::sendOrder);
        server.on("GET", "/live/lobby/send/order/index", this::orders);
        server.on("POST", "/live/lobby/send/order/log", this::orderLog);
        server.on("GET", "/live/lobby/company/msg/switch", this::noticeSetting);
        server.on("PATCH", "/live/lobby/company/msg/switch", this::setNoticeSetting);
        server.on("GET", "/live/lobby/popularity/ex", this::popularity);
        // after the PATCH paths under it: a prefix route takes what no earlier one took
        server.on("PATCH", "/live/lobby/*", this::edit);
        // the friends rooms the caller hosts, as MakeFriendsRoomModel
        server.on("GET", "/live/lobby/friend/own", c -> {
            Store.User user = c.requireUser();
            com.google.gson.JsonArray data = new com.google.gson.JsonArray();
            for (Store.Room room : c.store().rooms()) {
                if (!room.live && room.hostId.equals(user.id)) {
                    com.google.gson.JsonObject row = new com.google.gson.JsonObject();
                    row.addProperty("id", room.id);
                    row.addProperty("theme", room.theme);
                    row.addProperty("image_url", room.imageUrl);
                    row.addProperty("user_name", user.name);
                    row.addProperty("avatar", user.avatar);
                    row.addProperty("online_people_num", c.store().onlineCount(room));
                    data.add(row);
                }
            }
            com.google.gson.JsonObject json = Call.ok();
            json.add("data", data);
            return json;
        });
    }

    /** The lobby named by a parameter or the rest of the path; 404 when there is none. */
    private static Store.Lobby lobby(Call c, String id) {
        Store.Lobby lobby = id != null && id.matches("\\d+") ? c.store().lobby(Integer.parseInt(id)) : null;
        if (lobby == null) {
            throw Call.fail(404, "房间不存在");
        }
        return lobby;
    }

    /** The host or a manager of the lobby; others are answered 403. */
    private static Store.User requireHost(Call c, Store.Lobby lobby) {
        Store.User user = c.requireUser();
        if (!c.store().isLobbyHost(lobby, user.id)) {
            throw Call.fail(REFUSED, "只有主持人或房管可以操作");
        }
        return user;
    }

    /**
     * The status of a refusal (a taken, locked or full seat, a role the user lacks): OkGo hands the
     * app a 4xx answer other than 404 as a success, so the room's calls take a refusal, and show its
     * message, only as 404 or 5xx.
     */
    private static final int REFUSED = 500;

    /** What the app takes as done with no data (a JSON string; LobbyApi reads these answers as String). */
    private static final String DONE = "ok";

    /** The room (FriendsDetailModel): the caller comes in, and is told whether it hosts or manages it. */
    private Object detail(Call c) {
        Store.User user = c.requireUser();
        Store.Lobby lobby = lobby(c, c.rest());
        Store.Room room = lobby.room;
        c.store().joinRoom(room.id, user.id);
        JsonObject data = new JsonObject();
        data.addProperty("id", room.id);
        data.addProperty("theme", room.theme);
        data.addProperty("introduction", lobby.introduction);
        data.addProperty("cover_url", room.imageUrl);
        data.addProperty("agora_channel", "lobby_" + room.id);
        data.addProperty("chatroom_id", "lobby_chat_" + room.id);
        data.addProperty("is_compere", room.hostId.equals(user.id) ? "yes" : "no");
        data.addProperty("is_manager", c.store().lobbyManagers(lobby).contains(user.id) ? "yes" : "no");
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** The host or a manager changes the title, notice and cover (NewRoomIntroductionDialog); "[]" is its "done". */
    private Object edit(Call c) {
        Store.Lobby lobby = lobby(c, c.rest());
        requireHost(c, lobby);
        String theme = c.required("theme").trim();
        String notice = c.required("announcement").trim();
        synchronized (c.store()) {
            lobby.room.theme = theme;
            lobby.introduction = notice.replace("%0A", "\n");
            lobby.room.imageUrl = c.param("image_url", lobby.room.imageUrl);
        }
        return new JsonArray();
    }

    /** The seats someone sits on or that are locked, as MicItemModel rows. */
    static JsonArray seatsJson(Store store, Store.Lobby lobby) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (Store.LobbySeat seat : lobby.seats) {
                if (seat.userId == null && !seat.locked) {
                    continue;
                }
                Store.User user = store.user(seat.userId);
                JsonObject row = new JsonObject();
                row.addProperty("position", seat.position);
                row.addProperty("user_id", user == null ? "" : user.id);
                row.addProperty("wf_id", user == null ? "" : String.valueOf(user.wfId));
                row.addProperty("user_name", user == null ? "" : user.name);
                row.addProperty("avatar", user == null ? "" : user.avatar);
                row.addProperty("gender", user == null ? 2 : user.gender);
                row.addProperty("mic_status", seat.micOpen ? "open" : "close");
                row.addProperty("do_by_compere", seat.byCompere);
                row.addProperty("is_compere", seat.position == 0 ? "1" : "0");
                if (seat.locked) {
                    row.addProperty("status", "locked");
                }
                list.add(row);
            }
        }
        return list;
    }

    private Object seats(Call c) {
        Store.Lobby lobby = lobby(c, c.rest());
        JsonObject json = Call.ok();
        json.add("list", seatsJson(c.store(), lobby));
        return json;
    }

    /**
     * The caller sits on a seat: 0, the host seat, only the room's host (is_compere=1); 1-8 when
     * free and not locked. A user already seated moves. Answers the seats (MicModel).
     */
    private Object takeSeat(Call c) {
        Store.User user = c.requireUser();
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        int position = c.intParam("position", -1);
        boolean compere = "1".equals(c.param("is_compere"));
        synchronized (c.store()) {
            if (position == 0 || compere) {
                if (position != 0 || !compere || !lobby.room.hostId.equals(user.id)) {
                    throw Call.fail(REFUSED, "只有主持人可以上主持位");
                }
            } else if (position < 1 || position > 8) {
                throw Call.fail(REFUSED, "麦位已满");
            }
            Store.LobbySeat seat = lobby.seats.get(position);
            if (seat.locked) {
                throw Call.fail(REFUSED, "该麦位已被锁定");
            }
            if (seat.userId != null && !seat.userId.equals(user.id)) {
                throw Call.fail(REFUSED, "该麦位已有人");
            }
            Store.LobbySeat old = lobby.seatOf(user.id);
            if (old != null) {
                old.userId = null;
            }
            seat.userId = user.id;
            seat.micOpen = true;
            seat.byCompere = 0;
            c.store().leaveLobbyQueue(lobby, user.id);
        }
        JsonObject json = Call.ok();
        json.add("list", seatsJson(c.store(), lobby));
        return json;
    }

    /** Takes mic_user_id off the seats: the user themself, or the host or a manager. */
    private Object leaveSeat(Call c) {
        Store.User user = c.requireUser();
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        String who = c.required("mic_user_id");
        if (!who.equals(user.id)) {
            requireHost(c, lobby);
        }
        synchronized (c.store()) {
            Store.LobbySeat seat = lobby.seatOf(who);
            if (seat == null) {
                throw Call.fail(REFUSED, "该用户不在麦上");
            }
            seat.userId = null;
        }
        return DONE;
    }

    /** The host or a manager locks a seat 1-8 (whoever sat there leaves it) or unlocks it. */
    private Object lock(Call c, boolean locked) {
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        requireHost(c, lobby);
        int position = c.intParam("position", -1);
        if (position < 1 || position > 8) {
            throw Call.fail(400, "参数错误: position");
        }
        synchronized (c.store()) {
            Store.LobbySeat seat = lobby.seats.get(position);
            seat.locked = locked;
            if (locked) {
                seat.userId = null;
            }
        }
        return Call.ok();
    }

    /**
     * Opens or closes the mics of user_ids (a JSON array): do_by_compere=1 the host or a manager
     * does it to anyone; 0 a user to their own, and a mic the host closed stays closed.
     */
    private Object switchMics(Call c) {
        Store.User user = c.requireUser();
        Store.Lobby lobby = lobby(c, c.rest());
        boolean open = "open".equals(c.required("mic_status"));
        int byCompere = c.intParam("do_by_compere", 0);
        if (byCompere == 1) {
            requireHost(c, lobby);
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(c.required("user_ids")).getAsJsonArray()) {
            ids.add(id.getAsString());
        }
        synchronized (c.store()) {
            for (String id : ids) {
                Store.LobbySeat seat = lobby.seatOf(id);
                if (seat == null) {
                    throw Call.fail(REFUSED, "该用户不在麦上");
                }
                if (byCompere == 0 && !id.equals(user.id)) {
                    throw Call.fail(REFUSED, "只能操作自己的麦");
                }
                if (byCompere == 0 && open && !seat.micOpen && seat.byCompere == 1) {
                    throw Call.fail(REFUSED, "您已被管理员闭麦，无法开麦");
                }
            }
            for (String id : ids) {
                Store.LobbySeat seat = lobby.seatOf(id);
                seat.micOpen = open;
                seat.byCompere = byCompere;
            }
        }
        return Call.ok();
    }

    private Object queue(Call c) {
        Store.User user = c.requireUser();
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        if (lobby.seatOf(user.id) != null) {
            throw Call.fail(REFUSED, "你已在麦上");
        }
        c.store().queueForSeat(lobby, user.id);
        return DONE;
    }

    /** Leaves the queue; mic_user_id another user, which only the host or a manager may take out. */
    private Object unqueue(Call c) {
        Store.User user = c.requireUser();
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        String who = c.param("mic_user_id", user.id);
        if (!who.equals(user.id)) {
            requireHost(c, lobby);
        }
        c.store().leaveLobbyQueue(lobby, who);
        return DONE;
    }

    /** The queue in order (RowWheatModel), and whether the caller is in it. */
    private Object queueList(Call c) {
        Store.User user = c.requireUser();
        Store.Lobby lobby = lobby(c, c.rest());
        List<String> queue = c.store().lobbyQueue(lobby);
        JsonArray list = new JsonArray();
        int no = (c.intParam("page", 1) - 1) * 20;
        for (String id : c.page(queue, 20)) {
            Store.User member = c.store().user(id);
            JsonObject row = new JsonObject();
            row.addProperty("user_id", member.id);
            row.addProperty("wf_id", String.valueOf(member.wfId));
            row.addProperty("user_name", member.name);
            row.addProperty("avatar", member.avatar);
            row.addProperty("gender", member.gender);
            row.addProperty("no", ++no);
            row.addProperty("type", 1);
            JsonObject label = new JsonObject();
            label.addProperty("is_accompany", c.store().companion(member.id) != null ? 1 : 0);
            row.add("label", label);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        json.addProperty("count", queue.size());
        json.addProperty("in_list", queue.contains(user.id) ? "yes" : "no");
        return json;
    }

    /** A user's card in the room (FriendCardInfoModel: LiveUserInfo in data): profile, counts, followed, and whether a manager or on a seat. */
    private Object card(Call c) {
        Store.User viewer = c.requireUser();
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        Store.User user = c.store().user(c.required("obj_uid"));
        if (user == null) {
            throw Call.fail(404, "用户不存在");
        }
        JsonObject json = BaseHandler.userJson(c.store(), user, false);
        json.addProperty("follow_num", c.store().followCount(user.id));
        json.addProperty("fans_num", c.store().fansCount(user.id));
        json.addProperty("publish_num", (int) c.store().posts().stream().filter(p -> p.userId.equals(user.id)).count());
        json.addProperty("is_followed", c.store().isFollowing(viewer.id, user.id) ? 1 : 0);
        json.addProperty("is_manager", c.store().lobbyManagers(lobby).contains(user.id) ? "yes" : "no");
        json.addProperty("is_up_mic", lobby.seatOf(user.id) != null ? "yes" : "no");
        JsonObject label = json.getAsJsonObject("label");
        label.addProperty("is_accompany", c.store().companion(user.id) != null ? 1 : 0);
        JsonObject card = Call.ok();
        card.add("data", json);
        return card;
    }

    /** The room's managers (FriendManagementModel), for ?id=. */
    private Object managers(Call c) {
        Store.Lobby lobby = lobby(c, c.required("id"));
        JsonArray list = new JsonArray();
        for (String id : c.store().lobbyManagers(lobby)) {
            Store.User user = c.store().user(id);
            JsonObject row = new JsonObject();
            row.addProperty("lobby_id", lobby.room.id);
            row.addProperty("user_id", user.id);
            row.addProperty("wf_id", String.valueOf(user.wfId));
            row.addProperty("user_name", user.name);
            row.addProperty("avatar", user.avatar);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** The room's host makes manager_uid a manager (action add) or takes it back (cancel). */
    private Object setManager(Call c) {
        Store.User user = c.requireUser();
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        if (!lobby.room.hostId.equals(user.id)) {
            throw Call.fail(REFUSED, "只有主持人可以设置房管");
        }
        Store.User manager = c.store().user(c.required("manager_uid"));
        if (manager == null || manager.id.equals(user.id)) {
            throw Call.fail(REFUSED, "不能设置该用户为房管");
        }
        boolean add = "add".equals(c.required("action"));
        c.store().setLobbyManager(lobby, manager.id, add);
        return Call.state(add);
    }

    /** The app tells which role (compere, manager) the user takes in the room's chat; only one it holds. */
    private Object chatRole(Call c) {
        Store.User user = c.requireUser();
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        String type = c.required("type");
        if (!user.id.equals(c.required("manager_uid"))) {
            throw Call.fail(REFUSED, "只能设置自己的身份");
        }
        boolean holds = "compere".equals(type) ? lobby.room.hostId.equals(user.id)
                : "manager".equals(type) && c.store().lobbyManagers(lobby).contains(user.id);
        if (!holds) {
            throw Call.fail(REFUSED, "你不是本房间的" + ("compere".equals(type) ? "主持人" : "房管"));
        }
        c.store().setChatRole(lobby, user.id, type);
        return Call.state(true);
    }

    /**
     * The host or a manager sends an order (派单) to the companions: each companion of the skill
     * (id 0: any) and gender whose notices are on gets it from the order account, its extension
     * id the lobby, so a tap opens the room.
     */
    private Object sendOrder(Call c) {
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        Store.User sender = requireHost(c, lobby);
        String skill = c.required("skill");
        String gender = c.param("gender");
        String content = c.param("content", "");
        List<String> skillIds = new ArrayList<>(JsonParser.parseString(skill).getAsJsonObject().keySet());
        Store.DispatchOrder order = c.store().addDispatchOrder(lobby.room.id, sender.id, skill, gender, content);
        for (Store.Companion companion : c.store().companions(0)) {
            Store.User user = c.store().user(companion.userId);
            boolean skillFits = skillIds.contains("0") || skillIds.contains(String.valueOf(companion.skill.id));
            // The app sends 0 for women and 1 for men; users keep 1 for men and 2 for women.
            boolean genderFits = gender == null || (user.gender == 1 ? "1" : "0").equals(gender);
            if (skillFits && genderFits && !user.id.equals(sender.id) && "1".equals(c.store().orderNotices(user.id).receiveStatus)) {
                IMMessage message = MessageBuilder.createTextMessage(String.valueOf(user.wfId), SessionTypeEnum.P2P,
                        lobby.room.theme + "：" + (content.isEmpty() ? "有新的派单，快来看看吧" : content));
                message.setFromAccount(ORDER_ACCOUNT);
                message.setRemoteExtension(Collections.singletonMap("id", (Object) String.valueOf(order.lobbyId)));
                NimBus.hostSend(message);
            }
        }
        return Call.ok();
    }

    /** The orders the lobby sent, the newest first, as a list of DispatchHistoryModel. */
    private Object orders(Call c) {
        Store.Lobby lobby = lobby(c, c.required("lobby_id"));
        JsonArray list = new JsonArray();
        for (Store.DispatchOrder order : c.store().dispatchOrders(lobby.room.id)) {
            JsonObject row = new JsonObject();
            row.addProperty("skill", String.join("、", jsonValues(order.skill)));
            row.addProperty("gender", order.gender == null ? "不限" : "1".equals(order.gender) ? "男" : "女");
            row.addProperty("content", order.content);
            row.addProperty("created_at", order.createdAt.format(TIME));
            list.add(row);
        }
        return list;
    }

    private static List<String> jsonValues(String object) {
        List<String> values = new ArrayList<>();
        for (java.util.Map.Entry<String, JsonElement> e : JsonParser.parseString(object).getAsJsonObject().entrySet()) {
            values.add(e.getValue().getAsString());
        }
        return values;
    }

    /** The app reports an order notice it got (type send) or that the user opened the room from it (click). */
    private Object orderLog(Call c) {
        Store.User user = c.requireUser();
        String type = c.required("type");
        String id = c.required("notice_id");
        if ("click".equals(type) && !c.store().clickDispatch(lobby(c, id).room.id, user.id)) {
            throw Call.fail(404, "派单不存在");
        }
        return Call.ok();
    }

    private Object noticeSetting(Call c) {
        Store.OrderNotices notices = c.store().orderNotices(c.requireUser().id);
        JsonObject json = Call.ok();
        synchronized (c.store()) {
            json.addProperty("receive_status", notices.receiveStatus);
            json.addProperty("start_time", notices.startTime);
            json.addProperty("end_time", notices.endTime);
        }
        return json;
    }

    private Object setNoticeSetting(Call c) {
        Store.OrderNotices notices = c.store().orderNotices(c.requireUser().id);
        String status = c.required("receive_status");
        String start = c.required("start_time");
        String end = c.required("end_time");
        if (!status.matches("[01]") || !start.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d")) {
            throw Call.fail(400, "参数错误");
        }
        synchronized (c.store()) {
            notices.receiveStatus = status;
            notices.startTime = start;
            notices.endTime = end;
        }
        return Call.ok();
    }

    /**
     * The love zone's people (PopularityCommentModel): popular, the hosts whose rooms drew the
     * most listeners, and company, the online companions.
     */
    private Object popularity(Call c) {
        Store store = c.store();
        Store.User viewer = c.user();
        List<Store.Room> rooms = store.rooms();
        rooms.sort((a, b) -> Integer.compare(store.visitorCount(b), store.visitorCount(a)));
        List<String> hosts = new ArrayList<>();
        JsonArray popular = new JsonArray();
        for (Store.Room room : rooms) {
            if (hosts.contains(room.hostId) || hosts.size() == 10) {
                continue;
            }
            hosts.add(room.hostId);
            Store.User host = store.user(room.hostId);
            JsonObject row = new JsonObject();
            row.addProperty("user_id", host.id);
            row.addProperty("wf_id", String.valueOf(host.wfId));
            row.addProperty("user_name", host.name);
            row.addProperty("avatar", host.avatar);
            row.addProperty("listened_num", String.valueOf(store.visitorCount(room)));
            row.addProperty("is_live", room.live ? "yes" : "no");
            row.addProperty("isFollow", viewer != null && store.isFollowing(viewer.id, host.id));
            popular.add(row);
        }
        JsonArray company = new JsonArray();
        for (Store.Companion companion : store.companions(0)) {
            if (!companion.online) {
                continue;
            }
            Store.User user = store.user(companion.userId);
            JsonObject row = new JsonObject();
            row.addProperty("id", user.id);
            row.addProperty("user_id", user.id);
            row.addProperty("user_name", user.name);
            row.addProperty("avatar", user.avatar);
            row.addProperty("content", companion.attribute);
            row.addProperty("gender", user.gender);
            company.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("popular", popular);
        data.add("company", company);
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }
}
