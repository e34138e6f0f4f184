// Part of the API stand-in (see ApiServer): the paths of the rooms tab (listen.main.ListenFragment,
// listen.view.ListenTopView) and of the room lists other tabs show (accompany.widget.AccompanyTopView,
// discover.api2.FeedApi): the rooms page by page, the page's top (recommended companions, today's
// ranks), its activity entrance, the lobbies of a type, and the lives of the hosts the user follows.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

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
        // for job 130 (until merged): the start-up chain's live-recover check asks for the live
        // obj_uid hosts now (id 0: none)
        server.on("GET", "/live/userlive", c -> {
            Store.Room live = c.store().liveOf(c.required("obj_uid"));
            JsonObject json = Call.ok();
            json.addProperty("id", live == null ? 0 : live.id);
            json.addProperty("type", live == null ? "" : "live");
            return json;
        });
    }

    /** A page of the rooms, the fullest first, as LiveModel rows: a live is item type 6, a lobby 13. */
    private Object rooms(Call c) {
        JsonArray list = new JsonArray();
        for (Store.Room room : c.page(c.store().rooms(), PER_PAGE)) {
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

    /** A page of the lobbies of a type (default, sendOrder), the fullest first, as DispatchModel. */
    private Object lobbies(Call c) {
        String type = c.required("type");
        List<Store.Room> found = new ArrayList<>();
        for (Store.Room room : c.store().rooms()) {
            if (!room.live && type.equals(room.lobbyType)) {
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
}
