// Part of the API stand-in (see ApiServer): the paths of the mine module (the Me pages: lists, favourites, publishing, replays, decorations, levels, settings).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineHandler implements ApiServer.Handler {

    private static final int PER_PAGE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The notice options of the message settings page and the greeting letter of the privacy page. */
    private static final String[] NOTICE_OPTIONS = {"praise", "comment", "follow", "msg", "dynamic", "live", "say_hello"};

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/interaction/follow/list", this::followList);
        server.on("GET", "/interaction/fans/index", this::fansList);
        server.on("GET", "/index/follow/search", this::searchFollowed);
        server.on("GET", "/user/black/list", c -> usersPage(c, c.store().blacked(c.requireUser().id), c.requireUser()));
        server.on("GET", "/interaction/collect/num", this::collectCounts);
        server.on("GET", "/interaction/collect/list", this::collectList);
        server.on("GET", "/user/notice/setup", this::noticeSetup);
        server.on("GET", "/user/extend", this::extend);
        server.on("PATCH", "/user/extend", this::updateExtend);
        server.on("GET", "/good/decoration", this::decorations);
        server.on("POST", "/good/decoration/order", this::buyDecoration);
        server.on("GET", "/good/decoration/own", this::ownDecorations);
        server.on("POST", "/good/decoration/active", this::activateDecoration);
        server.on("PATCH", "/good/decoration/wear", this::wearDecoration);
        server.on("GET", "/good/decoration/order/log", this::decorationLog);
        server.on("GET", "/good/decoration/order/log/*", this::decorationLogDetail);
        server.on("GET", "/live/own/playback/*", this::playbacks);
        server.on("POST", "/live/own/playback/check", this::checkPlayback);
        server.on("DELETE", "/live/own/playback/*", this::deletePlayback);
        server.on("POST", "/user/talent/auth", this::applyTalent);
    }

    // region follows, fans, black list

    /** The users follow_uid follows (without it: the caller), as FollowListModel and DecorateGiveModel. */
    private Object followList(Call c) {
        Store.User viewer = c.requireUser();
        return usersPage(c, c.store().followed(c.param("follow_uid", viewer.id)), viewer);
    }

    private Object fansList(Call c) {
        Store.User viewer = c.requireUser();
        return usersPage(c, c.store().fans(c.param("user_id", viewer.id)), viewer);
    }

    /** The users the caller follows whose name or number holds the keyword. */
    private Object searchFollowed(Call c) {
        Store.User viewer = c.requireUser();
        String keyword = c.required("keyword");
        List<Store.User> found = new ArrayList<>();
        for (Store.User user : c.store().followed(viewer.id)) {
            if (user.name.contains(keyword) || String.valueOf(user.wfId).contains(keyword)) {
                found.add(user);
            }
        }
        return usersPage(c, found, viewer);
    }

    /** A page of users as the list models read them (BaseUserModel), with the viewer's follow state both ways. */
    private static JsonObject usersPage(Call c, List<Store.User> users, Store.User viewer) {
        int perPage = c.intParam("per_page", PER_PAGE);
        JsonArray list = new JsonArray();
        for (Store.User user : c.page(users, perPage)) {
            list.add(userRow(c.store(), user, viewer));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("meta", meta(c, users.size(), perPage));
        return json;
    }

    static JsonObject userRow(Store store, Store.User user, Store.User viewer) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", user.id);
        row.addProperty("wf_id", String.valueOf(user.wfId));
        row.addProperty("user_name", user.name);
        row.addProperty("avatar", user.avatar);
        row.addProperty("signature", user.signature);
        row.addProperty("status", store.isFollowing(viewer.id, user.id) ? 1 : 0);
        row.addProperty("is_followed", store.isFollowing(user.id, viewer.id) ? 1 : 0);
        return row;
    }

    private static JsonObject meta(Call c, int total, int perPage) {
        JsonObject page = new JsonObject();
        page.addProperty("total", total);
        page.addProperty("per_page", perPage);
        page.addProperty("current", c.intParam("page", 1));
        page.addProperty("total_page", Call.pageCount(total, perPage));
        JsonObject meta = new JsonObject();
        meta.add("page", page);
        return meta;
    }

    // endregion

    // region favourites

    /** How many the caller collected of each object type, as CollectObjTypeNumModel. */
    private Object collectCounts(Call c) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : c.store().collectCounts(c.requireUser().id).entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("obj_type", e.getKey());
            row.addProperty("num", e.getValue());
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /**
     * A page of what the caller collected of obj_type, as CollectListModel: 13 the dating rooms
     * (theme, picture, who is in), 4 the warm words (the warm cards' pictures); what is gone is left out.
     */
    private Object collectList(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        int objType = c.intParam("obj_type", 0);
        JsonArray list = new JsonArray();
        for (String id : c.page(store.collected(user.id, objType), c.intParam("per_page", PER_PAGE))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            if (objType == 13 && id.matches("\\d+") && store.room(Integer.parseInt(id)) != null) {
                Store.Room room = store.room(Integer.parseInt(id));
                row.addProperty("user_id", room.hostId);
                row.addProperty("theme", room.theme);
                row.addProperty("image_url", room.imageUrl);
                row.addProperty("live_num", store.onlineCount(room));
            } else if (objType == 4 && id.matches("\\d+") && warmCard(store, Integer.parseInt(id)) != null) {
                Store.WarmCard card = warmCard(store, Integer.parseInt(id));
                Store.User author = store.user(card.userId);
                row.addProperty("user_id", author.id);
                row.addProperty("user_name", author.name);
                row.addProperty("avatar", author.avatar);
                row.addProperty("cover_img_url", card.img);
                row.addProperty("content", "");
            } else {
                continue;
            }
            row.addProperty("is_collect", true);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    private static Store.WarmCard warmCard(Store store, int id) {
        for (Store.WarmCard card : store.warmCards(null)) {
            if (card.id == id) {
                return card;
            }
        }
        return null;
    }

    // endregion

    // region settings

    /** The caller's notice options (on unless turned off), as a list of NoticeSetupModel. */
    private Object noticeSetup(Call c) {
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        for (String option : NOTICE_OPTIONS) {
            JsonObject row = new JsonObject();
            row.addProperty("option", option);
            row.addProperty("status", c.store().noticeStatus(user.id, option));
            list.add(row);
        }
        return list;
    }

    /** The caller's greeting text, as UserExtendBean. */
    private Object extend(Call c) {
        JsonObject json = Call.ok();
        json.addProperty("hello_text", c.store().helloText(c.requireUser().id));
        return json;
    }

    private Object updateExtend(Call c) {
        Store.User user = c.requireUser();
        String text = c.param("hello_text", "");
        if (text.length() > 50) {
            throw Call.fail(400, "打招呼内容不能超过50字");
        }
        c.store().setHelloText(user.id, text);
        return Call.state(true);
    }

    // endregion

    // region decorations

    private static int style(Call c) {
        int style = c.intParam("style_type", 0);
        if (style != 1 && style != 3) {
            throw Call.fail(400, "参数错误: style_type");
        }
        return style;
    }

    /** A page of the shop's decorations of a style (1 headwear, 3 vehicle), as a list of DecorateCenterModel. */
    private Object decorations(Call c) {
        JsonArray list = new JsonArray();
        for (Store.Decoration decoration : c.page(c.store().decorations(style(c)), PER_PAGE)) {
            JsonObject row = new JsonObject();
            row.addProperty("dec_id", decoration.id);
            row.addProperty("name", decoration.name);
            row.addProperty("price", decoration.price);
            row.addProperty("duration", decoration.days);
            row.addProperty("img_type", decoration.imgUrl.endsWith(".svga") ? 2 : 1);
            row.addProperty("img_url", decoration.imgUrl);
            row.addProperty("icon_url", decoration.iconUrl);
            row.addProperty("help", decoration.days + "天有效");
            list.add(row);
        }
        return list;
    }

    /** Buys dec_id for the caller, or gives it to obj_uid (whom the caller follows) with the message. */
    private Object buyDecoration(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        Store.Decoration decoration = store.decoration(c.intParam("dec_id", 0));
        if (decoration == null) {
            throw Call.fail(404, "装扮不存在");
        }
        String receiver = c.param("obj_uid", null);
        if (receiver != null && (receiver.equals(user.id) || store.user(receiver) == null)) {
            throw Call.fail(400, "赠送对象不存在");
        }
        if (store.buyDecoration(user.id, decoration, receiver, c.param("message", "")) == null) {
            throw Call.fail(400, "余额不足");
        }
        JsonObject json = Call.ok();
        json.addProperty("msg", receiver == null ? "购买成功" : "赠送成功");
        return json;
    }

    /** The caller's decorations of a style, as a list of MineDecorateModel: active ones with days left and use, gifts waiting. */
    private Object ownDecorations(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        int style = style(c);
        Store.DecorationOrder wearing = store.wearing(user.id, style);
        JsonArray list = new JsonArray();
        for (Store.DecorationOrder order : c.page(store.ownedDecorations(user.id, style), PER_PAGE)) {
            JsonObject row = new JsonObject();
            row.addProperty("dress_id", order.id);
            row.addProperty("active_id", order.id);
            row.addProperty("name", order.decoration.name);
            row.addProperty("icon_url", order.decoration.iconUrl);
            row.addProperty("img_url", order.decoration.imgUrl);
            row.addProperty("active", order.active() ? 1 : 0);
            row.addProperty("use", order == wearing ? 1 : 0);
            if (order.active()) {
                row.addProperty("duration", Math.max(1, (int) Math.ceil(Duration.between(LocalDateTime.now(), order.expiresAt).toHours() / 24.0)));
                row.addProperty("expired_time", order.expiresAt.format(TIME));
            } else {
                row.addProperty("duration", order.decoration.days);
            }
            list.add(row);
        }
        return list;
    }

    /** Activates a decoration given to the caller; the answer tells who gave it (DecorateActiveModel). */
    private Object activateDecoration(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        Store.DecorationOrder order = store.decorationOrder(c.intParam("active_id", 0));
        if (order == null || !order.receiverId.equals(user.id)) {
            throw Call.fail(404, "装扮不存在");
        }
        if (order.active()) {
            throw Call.fail(400, "已激活");
        }
        store.activate(order);
        return giverJson(store, order);
    }

    /** Wears one of the caller's active decorations (dress_id 0 takes the style's off). */
    private Object wearDecoration(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        int style = style(c);
        int dressId = c.intParam("dress_id", 0);
        if (dressId == 0) {
            store.wear(user.id, style, null);
            return Call.ok();
        }
        Store.DecorationOrder order = store.decorationOrder(dressId);
        if (order == null || !order.receiverId.equals(user.id) || order.decoration.style != style) {
            throw Call.fail(404, "装扮不存在");
        }
        if (!order.active() || !order.expiresAt.isAfter(LocalDateTime.now())) {
            throw Call.fail(400, "请先激活装扮");
        }
        store.wear(user.id, style, order);
        return Call.ok();
    }

    /** A page of the caller's purchases and gifts received, as a list of DecorateBuyRecordModel. */
    private Object decorationLog(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        for (Store.DecorationOrder order : c.page(store.decorationLog(user.id), PER_PAGE)) {
            boolean received = !order.buyerId.equals(user.id);
            boolean gift = !order.buyerId.equals(order.receiverId);
            JsonObject row = new JsonObject();
            row.addProperty("log_id", order.id);
            row.addProperty("desc", received ? store.user(order.buyerId).name + "赠送了" + order.decoration.name
                    : gift ? "赠送" + store.user(order.receiverId).name + order.decoration.name : "购买" + order.decoration.name);
            row.addProperty("price", String.valueOf(order.decoration.price));
            row.addProperty("created", order.at.format(TIME));
            row.addProperty("official", 0);
            row.addProperty("active", order.active() ? 1 : 0);
            row.addProperty("other_send", received ? 1 : 0);
            list.add(row);
        }
        return list;
    }

    /** One record received from someone: the giver, the message, whether activated (DecorateBuyDetailRecordModel). */
    private Object decorationLogDetail(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        Store.DecorationOrder order = c.rest().matches("\\d+") ? store.decorationOrder(Integer.parseInt(c.rest())) : null;
        if (order == null || !(order.receiverId.equals(user.id) || order.buyerId.equals(user.id))) {
            throw Call.fail(404, "记录不存在");
        }
        JsonObject json = giverJson(store, order);
        json.addProperty("active", order.active() ? 1 : 0);
        json.addProperty("active_id", order.id);
        return json;
    }

    private static JsonObject giverJson(Store store, Store.DecorationOrder order) {
        Store.User giver = store.user(order.buyerId);
        JsonObject json = Call.ok();
        json.addProperty("avatar", giver.avatar);
        json.addProperty("name", order.decoration.name);
        json.addProperty("user_id", giver.id);
        json.addProperty("wf_id", String.valueOf(giver.wfId));
        json.addProperty("user_name", giver.name);
        json.addProperty("icon_url", order.decoration.iconUrl);
        json.addProperty("img_url", order.decoration.imgUrl);
        json.addProperty("message", order.message);
        json.addProperty("official", 0);
        return json;
    }

    // endregion

    // region talent certification

    /** An ordinary user applies with real name, id card and the three uploaded photos; under review until decided. */
    private Object applyTalent(Call c) {
        Store.User user = c.requireUser();
        if (user.type != 0) {
            throw Call.fail(400, user.type == 3 ? "达人认证审核中" : "已通过达人认证");
        }
        String idCard = c.required("id_card");
        if (!idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
            throw Call.fail(400, "身份证号格式不正确");
        }
        List<String> photos = new ArrayList<>();
        for (String key : new String[]{"front_img", "reverse_img", "hand_img"}) {
            String url = c.required(key);
            String prefix = c.serverUrl() + "/files/";
            if (!url.startsWith(prefix) || c.store().upload(url.substring(prefix.length())) == null) {
                throw Call.fail(400, "请先上传照片");
            }
            photos.add(url);
        }
        c.store().applyTalent(user, c.required("true_name"), idCard, photos);
        return Call.state(true);
    }

    // endregion

    // region replays

    /**
     * The caller's recordings: under origin, checking (with those turned down) or checked, a page as
     * ReplayListModel; without a state, the ones not published yet as LiveListModel (the drafts' tab).
     */
    private Object playbacks(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        String state = c.rest();
        JsonArray list = new JsonArray();
        if (state.isEmpty()) {
            for (Store.Playback playback : c.page(store.playbacks(user.id, "origin"), c.intParam("per_page", PER_PAGE))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", playback.id);
                row.addProperty("theme", playback.theme);
                row.addProperty("image_url", playback.imageUrl);
                row.addProperty("type", "playback");
                list.add(row);
            }
            JsonObject json = Call.ok();
            json.add("list", list);
            return json;
        }
        if (!state.matches("origin|checking|checked")) {
            throw Call.fail(404, "没有这个列表");
        }
        List<Store.Playback> all = store.playbacks(user.id, state);
        if (state.equals("checking")) {
            all.addAll(store.playbacks(user.id, "refuse"));
        }
        for (Store.Playback playback : c.page(all, PER_PAGE)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", playback.id);
            row.addProperty("theme", playback.theme);
            row.addProperty("image_url", playback.imageUrl);
            row.addProperty("record_at", playback.seconds);
            row.addProperty("listened_num", store.listenerCount(playback));
            row.addProperty("is_check", playback.state.equals("checking") ? "yes" : playback.state.equals("refuse") ? "refuse" : "no");
            list.add(row);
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

    private Store.Playback ownPlayback(Call c, String id) {
        Store.Playback playback = id.matches("\\d+") ? c.store().playback(Integer.parseInt(id)) : null;
        if (playback == null || !playback.hostId.equals(c.requireUser().id) || playback.state.equals("deleted")) {
            throw Call.fail(404, "回放不存在");
        }
        return playback;
    }

    /** Sends a recording for review: it leaves the unpublished ones for the checking ones. */
    private Object checkPlayback(Call c) {
        Store.Playback playback = ownPlayback(c, c.required("id"));
        if (!playback.state.equals("origin") && !playback.state.equals("refuse")) {
            throw Call.fail(400, "该回放已提交审核");
        }
        playback.state = "checking";
        return Call.ok();
    }

    /** Deletes a recording; one under review can't be. */
    private Object deletePlayback(Call c) {
        Store.Playback playback = ownPlayback(c, c.rest());
        if (playback.state.equals("checking")) {
            throw Call.fail(400, "审核中的内容不能删除");
        }
        playback.state = "deleted";
        return Call.state(true);
    }

    // endregion

    // region drafts (the /article and /video lists, in DiscoverHandler until merged)

    /** The caller's drafts of a kind as the draft tabs read them (ArticleDraft, VideoData). */
    static Object drafts(Call c, String kind) {
        Store.User user = c.requireUser();
        if (!user.id.equals(c.param("user_id", user.id)) || !"yes".equals(c.param("is_draft"))) {
            throw Call.fail(403, "只能查看自己的草稿");
        }
        JsonArray list = new JsonArray();
        for (Store.Draft draft : c.page(c.store().drafts(user.id, kind), c.intParam("per_page", PER_PAGE))) {
            if (!draft.title.contains(c.param("keyword", ""))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(draft.id));
            row.addProperty("user_id", user.id);
            row.addProperty("title", draft.title);
            row.addProperty(kind.equals("article") ? "digest" : "detail", draft.text);
            row.addProperty("cover_img_url", draft.coverUrl);
            row.addProperty("url", draft.mediaUrl);
            row.addProperty("is_draft", "yes");
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    // endregion

    /** The reward rank of obj_uid (with obj_type and obj_id: on that item), as RewardRankModel / RewardRankAvatarModel: the givers, the most first, and the viewer's place. */
    static Object rewardRank(Call c) {
        Store store = c.store();
        Store.User viewer = c.user();
        JsonArray list = new JsonArray();
        JsonObject mine = new JsonObject();
        mine.addProperty("rank_id", 0);
        mine.addProperty("reward_coin", 0);
        if (viewer != null) {
            mine.addProperty("user_name", viewer.name);
            mine.addProperty("avatar", viewer.avatar);
        }
        int rank = 0;
        for (Map.Entry<String, Integer> e : store.rewardRank(c.required("obj_uid"), c.intParam("obj_type", 0), c.param("obj_id", null))) {
            Store.User giver = store.user(e.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("rank_id", ++rank);
            row.addProperty("user_id", giver.id);
            row.addProperty("user_name", giver.name);
            row.addProperty("avatar", giver.avatar);
            row.addProperty("reward_coin", e.getValue());
            list.add(row);
            if (viewer != null && viewer.id.equals(giver.id)) {
                mine.addProperty("rank_id", rank);
                mine.addProperty("reward_coin", e.getValue());
            }
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("user_rank", mine);
        return json;
    }
}
