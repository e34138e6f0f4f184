// Part of the API stand-in (see ApiServer): the paths of the search and tag modules (search.api.SearchApi,
// tag.api.TagApi): the hot words (what users searched most), the recommendation of the search page
// (talents and rooms), the results of a keyword by type (rooms, warm words, users), and the tags of
// a release (the most used, a search by name, a tag put on a release).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class SearchHandler implements ApiServer.Handler {

    private static final int PER_PAGE = 10;
    private static final int HOT_WORDS = 10;
    private static final int RECOMMENDED = 10;

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/index/hot/search", this::hotWords);
        server.on("GET", "/index/search/recommend", this::recommend);
        server.on("GET", "/index/search/chat_room", this::rooms);
        server.on("GET", "/index/search/warm_word", this::warmWords);
        server.on("GET", "/index/search/user", this::users);
        server.on("GET", "/tag/suggestion", c -> tags(c, ""));
        server.on("GET", "/tag/search", c -> tags(c, c.required("tag_name").trim()));
        server.on("POST", "/tag/increase", this::increaseTags);
        // the channels the operator offers a new live (LiveChannelListBean)
        server.on("GET", "/tag/tag/live", c -> {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (String name : c.store().liveChannels()) {
                com.google.gson.JsonObject row = new com.google.gson.JsonObject();
                row.addProperty("name", name);
                list.add(row);
            }
            com.google.gson.JsonObject json = Call.ok();
            json.add("list", list);
            return json;
        });
    }

    /** The hot words as a bare list of HotSearchModel. */
    private Object hotWords(Call c) {
        JsonArray list = new JsonArray();
        for (String word : c.store().hotWords(HOT_WORDS)) {
            JsonObject row = new JsonObject();
            row.addProperty("title", word);
            list.add(row);
        }
        return list;
    }

    /** SearchRecommendModel: the talents (daren) and the rooms open now (live), the fullest first. */
    private Object recommend(Call c) {
        Store store = c.store();
        Store.User viewer = c.user();
        JsonArray talents = new JsonArray();
        for (Store.User user : store.users()) {
            if (user.type == 2 && talents.size() < RECOMMENDED && (viewer == null || !viewer.id.equals(user.id))) {
                JsonObject row = BaseHandler.userJson(store, user, false);
                Store.Room live = store.liveOf(user.id);
                row.getAsJsonObject("label").addProperty("live_id", live == null ? 0 : live.id);
                row.addProperty("isFollow", viewer != null && store.isFollowing(viewer.id, user.id));
                talents.add(row);
            }
        }
        JsonArray rooms = new JsonArray();
        for (Store.Room room : store.rooms()) {
            if (rooms.size() < RECOMMENDED) {
                rooms.add(roomJson(store, room));
            }
        }
        JsonObject json = Call.ok();
        json.add("daren", talents);
        json.add("live", rooms);
        return json;
    }

    /** The keyword of a search, counted for the hot words (once a searcher). */
    private static String keyword(Call c) {
        String keyword = c.required("keyword").trim();
        if (keyword.isEmpty()) {
            throw Call.fail(400, "缺少参数: keyword");
        }
        Store.User user = c.user();
        c.store().addSearch(keyword, user != null ? user.id : String.valueOf(c.header("device_sn")));
        return keyword;
    }

    /** Rooms whose theme or host name holds the keyword, as SearchResultModel. */
    private Object rooms(Call c) {
        String keyword = keyword(c);
        Store store = c.store();
        List<Store.Room> found = new ArrayList<>();
        for (Store.Room room : store.rooms()) {
            if (room.theme.contains(keyword) || store.user(room.hostId).name.contains(keyword)) {
                found.add(room);
            }
        }
        return page(c, found, room -> roomJson(store, room));
    }

    /** Warm cards whose words hold the keyword, the newest first, as SearchResultWarmWordModel. */
    private Object warmWords(Call c) {
        String keyword = keyword(c);
        Store store = c.store();
        List<Store.WarmCard> found = new ArrayList<>();
        for (Store.WarmCard card : store.warmCards(null)) {
            if (card.text.contains(keyword)) {
                found.add(card);
            }
        }
        return page(c, found, card -> {
            Store.User author = store.user(card.userId);
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(card.id));
            row.addProperty("content", card.text);
            row.addProperty("url", card.img);
            row.addProperty("user_name", author.name);
            row.addProperty("avatar", author.avatar);
            row.addProperty("praise_num", store.praiseCountOf(WarmwordHandler.OBJ_TYPE, String.valueOf(card.id)));
            row.addProperty("comment_num", store.itemComments(WarmwordHandler.OBJ_TYPE, String.valueOf(card.id)).size());
            return row;
        });
    }

    /** Users whose name holds the keyword or whose number (wf_id) is it, as SearchResultUserModel. */
    private Object users(Call c) {
        String keyword = keyword(c);
        Store store = c.store();
        Store.User viewer = c.user();
        List<Store.User> found = new ArrayList<>();
        for (Store.User user : store.users()) {
            if (user.name.contains(keyword) || String.valueOf(user.wfId).equals(keyword)) {
                found.add(user);
            }
        }
        return page(c, found, user -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", user.id);
            row.addProperty("user_name", user.name);
            row.addProperty("avatar", user.avatar);
            row.addProperty("signature", user.signature);
            row.addProperty("follow_status", viewer != null && store.isFollowing(viewer.id, user.id) ? 1 : 0);
            JsonObject ext = new JsonObject();
            ext.addProperty("fans_num", store.fansCount(user.id));
            ext.addProperty("follow_num", store.followCount(user.id));
            row.add("extension", ext);
            return row;
        });
    }

    /** A room as SearchResult and LiveModel read it: item_type 6 a live, 13 a lobby. */
    private static JsonObject roomJson(Store store, Store.Room room) {
        Store.User host = store.user(room.hostId);
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(room.id));
        json.addProperty("user_id", host.id);
        json.addProperty("user_name", host.name);
        json.addProperty("avatar", host.avatar);
        json.addProperty("theme", room.theme);
        json.addProperty("image_url", room.imageUrl);
        json.addProperty("type", room.live ? "live" : room.lobbyType);
        json.addProperty("channel", room.channel);
        json.addProperty("item_type", room.live ? 6 : 13);
        json.addProperty("lobby_label", room.label);
        json.addProperty("online_people_show_num", store.onlineCount(room));
        return json;
    }

    /** One page of results with its paging (SearchListModel: list, page). */
    private static <T> JsonObject page(Call c, List<T> all, Function<T, JsonObject> row) {
        JsonArray list = new JsonArray();
        for (T item : c.page(all, PER_PAGE)) {
            list.add(row.apply(item));
        }
        JsonObject page = new JsonObject();
        page.addProperty("current", c.intParam("page", 1));
        page.addProperty("total_page", Call.pageCount(all.size(), PER_PAGE));
        page.addProperty("total", all.size());
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("page", page);
        return json;
    }

    /** TagModelList: the tags holding the part, the most used first (the ten most used flagged hot). */
    private Object tags(Call c, String part) {
        List<String> hot = c.store().tags("");
        JsonArray list = new JsonArray();
        for (String name : c.store().tags(part)) {
            if (list.size() < PER_PAGE) {
                JsonObject row = new JsonObject();
                row.addProperty("id", hot.indexOf(name) + 1);
                row.addProperty("keyWord", name);
                row.addProperty("isHot", hot.indexOf(name) < HOT_WORDS);
                list.add(row);
            }
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** tag_names, a JSON list of names: each tag counted once more. */
    private Object increaseTags(Call c) {
        c.requireUser();
        JsonElement names = JsonParser.parseString(c.required("tag_names"));
        if (!names.isJsonArray() || names.getAsJsonArray().size() == 0) {
            throw Call.fail(400, "参数错误: tag_names");
        }
        for (JsonElement name : names.getAsJsonArray()) {
            if (!name.getAsString().trim().isEmpty()) {
                c.store().useTag(name.getAsString().trim());
            }
        }
        return Call.state(true);
    }
}
