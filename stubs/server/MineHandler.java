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
    /** Experience a talent level starts at (level 1 at 0). */
    private static final int[] LEVELS = {0, 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500};
    /** 1 experience a coin rewarded, 10 a fan, 20 a published recording (Store.experience). */
    private static final String[][] EXPERIENCE_RULES = {{"粉丝", "新增一个粉丝", "+10经验"}, {"打赏", "收到打赏每1N币", "+1经验"},
            {"回放", "发布一个直播回放", "+20经验"}};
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
        server.on("GET", "/user/hierarchy/experience/rule", this::experienceRules);
        server.on("GET", "/user/hierarchy/level", this::levelValues);
        server.on("GET", "/user/hierarchy/wealth/index", this::wealth);
        server.on("GET", "/user/hierarchy/wealth/info", this::wealthTier);
        server.on("GET", "/user/hierarchy/wealth/rule", this::wealthRules);
        server.on("GET", "/ncoin/award/magic/list", this::magicFingerList);
        server.on("POST", "/ncoin/award/magic/send", this::sendMagicFinger);
        // only what the user exchanged (spent), the gains are not exchanges
        server.on("GET", "/user/exchange/magic/list", c -> {
            List<Store.MeRecord> exchanges = c.store().meRecords(c.requireUser().id, "warm");
            exchanges.removeIf(record -> record.amount > 0);
            return history(c, exchanges, "warm");
        });
        server.on("POST", "/user/exchange/magic", this::exchangeMagicFinger);
        server.on("POST", "/user/scan/login", this::scanLogin);
        // a recorded voice clip goes up as the file of a post
        server.on("POST", "/multimedia/audio", c -> {
            c.requireUser();
            Call.Upload file = c.file("file");
            if (file == null || file.bytes.length == 0) {
                throw Call.fail(400, "缺少文件");
            }
            String id = c.store().saveUpload(file.fileName, file.contentType == null ? "audio/mpeg" : file.contentType, file.bytes);
            com.google.gson.JsonObject json = Call.ok();
            json.addProperty("url", c.serverUrl() + "/files/" + id);
            json.addProperty("res_id", id);
            return json;
        });
        server.on("POST", "/multimedia/video", this::uploadVideo);
        // the host calls off a scheduled live (its notice page shows it cancelled)
        server.on("DELETE", "/live/foreshow/*", c -> {
            Store.User user = c.requireUser();
            Store.Live live = ListenHandler.live(c, c.rest());
            if (!c.store().room(live.roomId).hostId.equals(user.id)) {
                throw Call.fail(403, "这不是你的直播预告");
            }
            if (!"foreshow".equals(live.state)) {
                throw Call.fail(400, "直播已开始或已结束");
            }
            live.canceled = true;
            return Call.ok();
        });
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
        if (user.type != 1) {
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

    // region levels, warm-heart value, magic finger, crowns

    /** The user_info fields of the Me pages: experience, talent level, 暖心值, magic finger and crown left. */
    static void userFields(Store store, Store.User user, JsonObject json, JsonObject label) {
        int experience = store.experience(user.id);
        int level = level(experience);
        JsonObject exp = new JsonObject();
        exp.addProperty("prev", LEVELS[level - 1]);
        exp.addProperty("now", experience);
        exp.addProperty("next", LEVELS[Math.min(level, LEVELS.length - 1)]);
        json.add("experience", exp);
        label.addProperty("level", level);
        label.addProperty("warm", store.warm(user.id));
        LocalDateTime until = store.magicFingerUntil(user.id);
        json.addProperty("magic_finger_time", until == null ? 0 : Duration.between(LocalDateTime.now(), until).getSeconds());
        json.addProperty("crown_day", store.crownDays(user.id));
    }

    private static int level(int experience) {
        int level = 1;
        while (level < LEVELS.length && experience >= LEVELS[level]) {
            level++;
        }
        return level;
    }

    private Object experienceRules(Call c) {
        c.requireUser();
        JsonArray list = new JsonArray();
        for (String[] rule : EXPERIENCE_RULES) {
            JsonObject detail = new JsonObject();
            detail.addProperty("title", rule[1]);
            detail.addProperty("intro", rule[2]);
            JsonArray details = new JsonArray();
            details.add(detail);
            JsonObject row = new JsonObject();
            row.addProperty("model_name", rule[0]);
            row.add("list", details);
            list.add(row);
        }
        return list;
    }

    private Object levelValues(Call c) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < LEVELS.length; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("level", i + 1);
            row.addProperty("value", LEVELS[i]);
            list.add(row);
        }
        return list;
    }

    /** The wealth grades in order, "1_0" first then tier_sub of six tiers of five, and the coins each needs. */
    private static final List<String> GRADES = new ArrayList<>();

    static {
        GRADES.add("1_0");
        for (int tier = 1; tier <= 6; tier++) {
            for (int sub = 1; sub <= 5; sub++) {
                GRADES.add(tier + "_" + sub);
            }
        }
    }

    private static int wealthNeeded(int index) {
        return 100 * index * index;
    }

    private static int gradeIndex(int wealth) {
        int index = 0;
        while (index + 1 < GRADES.size() && wealth >= wealthNeeded(index + 1)) {
            index++;
        }
        return index;
    }

    /** The caller's wealth (coins spent), grade and the next, and each tier reached or not (WealthLevelModel). */
    private Object wealth(Call c) {
        Store.User user = c.requireUser();
        int wealth = c.store().coinsSpent(user.id);
        int index = gradeIndex(wealth);
        int next = Math.min(index + 1, GRADES.size() - 1);
        JsonArray list = new JsonArray();
        for (int tier = 1; tier <= 6; tier++) {
            JsonObject row = new JsonObject();
            row.addProperty("grade", String.valueOf(tier));
            row.addProperty("achieve", wealth >= wealthNeeded(GRADES.indexOf(tier + "_1")) ? 1 : 0);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.addProperty("grade", GRADES.get(index));
        json.addProperty("wealth", wealth);
        json.addProperty("next_grade", GRADES.get(next));
        json.addProperty("next_wealth", wealthNeeded(next));
        json.add("list", list);
        return json;
    }

    /** The five grades of a tier with the coins each needs and whether the caller reached it (WealthLevelDetailsModel). */
    private Object wealthTier(Call c) {
        Store.User user = c.requireUser();
        int tier = c.intParam("grade", 0);
        if (tier < 1 || tier > 6) {
            throw Call.fail(400, "参数错误: grade");
        }
        int wealth = c.store().coinsSpent(user.id);
        JsonArray list = new JsonArray();
        for (int sub = 1; sub <= 5; sub++) {
            int needed = wealthNeeded(GRADES.indexOf(tier + "_" + sub));
            JsonObject row = new JsonObject();
            row.addProperty("wealth_grade", tier + "_" + sub);
            row.addProperty("wealth", needed);
            row.addProperty("achieve", wealth >= needed ? 1 : 0);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    private Object wealthRules(Call c) {
        JsonArray info = new JsonArray();
        info.add("财富值来自在暖流消费的N币，每消费1N币得1财富值");
        info.add("财富值达到" + wealthNeeded(1) + "升为" + "青铜1，此后每级所需逐级增加");
        info.add("财富等级越高，身份标识越尊贵");
        JsonObject json = Call.ok();
        json.add("info", info);
        return json;
    }

    /** A page of records as CrownHistoryModel: title, time, and the amount under the record's unit key. */
    private static Object history(Call c, List<Store.MeRecord> records, String unit) {
        JsonArray list = new JsonArray();
        for (Store.MeRecord record : c.page(records, PER_PAGE)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", list.size() + 1);
            row.addProperty("title", record.title);
            row.addProperty("content", record.title);
            row.addProperty("created_at", record.at.format(TIME));
            row.addProperty(unit, Math.abs(record.amount));
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** The crowns the caller got, a page as CrownHistoryModel (days). */
    static Object crowns(Call c) {
        return history(c, c.store().meRecords(c.requireUser().id, "crown"), "day");
    }

    /** With a page: the caller's magic-finger prizes (the history); without: the words one may send (MagicFingerMessageModel). */
    private Object magicFingerList(Call c) {
        Store.User user = c.requireUser();
        if (c.param("page") != null) {
            return history(c, c.store().meRecords(user.id, "prize"), "coin");
        }
        JsonArray list = new JsonArray();
        List<String> words = c.store().magicMessages();
        for (int i = 0; i < words.size(); i++) {
            JsonObject row = new JsonObject();
            row.addProperty("id", i + 1);
            row.addProperty("content", words.get(i));
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** Sends one of the words with the running magic finger to the host (advisor_id), who wins 10 coins. */
    private Object sendMagicFinger(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        if (store.magicFingerUntil(user.id) == null) {
            throw Call.fail(400, "请先兑换魔法手指");
        }
        List<String> words = store.magicMessages();
        int id = c.intParam("magic_id", 0);
        Store.User host = store.user(c.required("advisor_id"));
        if (id < 1 || id > words.size() || host == null) {
            throw Call.fail(404, "魔法手指不存在");
        }
        store.sendMagicFinger(user.id, host.id, words.get(id - 1), 10);
        JsonObject json = Call.ok();
        json.addProperty("msg", "已送出魔法手指");
        return json;
    }

    /** 200 暖心值 buy a magic finger for an hour; the answer carries the seconds it lasts (ExchangeGoldHandModel). */
    private Object exchangeMagicFinger(Call c) {
        Store.User user = c.requireUser();
        if (c.store().magicFingerUntil(user.id) != null) {
            throw Call.fail(400, "已兑换魔法手指");
        }
        LocalDateTime until = c.store().exchangeMagicFinger(user.id);
        if (until == null) {
            throw Call.fail(400, "暖心值不足" + Store.MAGIC_FINGER_WARM);
        }
        JsonObject json = Call.state(true);
        json.addProperty("remain_time", Duration.between(LocalDateTime.now(), until).getSeconds());
        return json;
    }

    // endregion

    // region PC login by QR code

    /** The phone confirms the PC site's QR code (token): the PC is logged in as the caller to edit the article or audio. */
    private Object scanLogin(Call c) {
        Store.User user = c.requireUser();
        Store.ScanLogin login = c.store().scanLogin(c.required("token"));
        if (login == null || login.userId != null) {
            throw Call.fail(400, "二维码已失效，请刷新后重新扫码");
        }
        String objType = c.required("obj_type");
        if (!objType.equals("article") && !objType.equals("audio")) {
            throw Call.fail(400, "参数错误: obj_type");
        }
        login.userId = user.id;
        login.objType = objType;
        login.objId = c.param("obj_id", null);
        return Call.state(true);
    }

    // endregion

    // region publishing audio and video

    /** A video file goes up; its id (AddVideoModel.videoId) is what the release then names. */
    private Object uploadVideo(Call c) {
        c.requireUser();
        Call.Upload file = c.file("file");
        if (file == null || file.bytes.length == 0) {
            throw Call.fail(400, "缺少文件");
        }
        JsonObject json = Call.ok();
        json.addProperty("videoId", c.store().saveUpload(file.fileName, file.contentType == null ? "video/mp4" : file.contentType, file.bytes));
        return json;
    }

    /**
     * A talent's audio (2) or video (3), new or one of their drafts (draftId): with is_draft=yes it
     * is kept as a draft (the drafts' video tab lists it), else published as a work (the works
     * page, the viewer). It needs a title, a file the server holds and, for a video, a cover. A new
     * one answers its id (ReleaseAudioModel, ReleaseVideoModel), a draft saved again code 1 (as the
     * release pages read a StateResult).
     */
    static Object release(Call c, int objType, String draftId) {
        Store store = c.store();
        Store.User user = c.requireUser();
        String kind = objType == 2 ? "audio" : "video";
        Store.Draft draft = null;
        if (draftId != null) {
            draft = draftId.matches("\\d+") ? store.draft(Integer.parseInt(draftId)) : null;
            if (draft == null || !draft.userId.equals(user.id) || !draft.kind.equals(kind) || draft.published) {
                throw Call.fail(404, "草稿不存在");
            }
        } else if (!user.id.equals(c.param("user_id", user.id))) {
            throw Call.fail(403, "只能发布自己的作品");
        }
        if (user.type != 2) {
            throw Call.fail(403, "达人才能发布作品");
        }
        String title = c.required("title").trim();
        String text = c.param(objType == 2 ? "translation" : "detail", "");
        com.google.gson.JsonElement tags = com.google.gson.JsonParser.parseString(c.param("tag", "[]"));
        if (!tags.isJsonArray()) {
            throw Call.fail(400, "参数错误: tag");
        }
        String fileId = objType == 2 ? c.required("url").replace(c.serverUrl() + "/files/", "") : c.param("video_id", "");
        String media = fileId.isEmpty() && draft != null ? draft.mediaUrl : c.serverUrl() + "/files/" + fileId;
        if (!(fileId.isEmpty() && draft != null) && store.upload(fileId) == null) {
            throw Call.fail(400, objType == 2 ? "音频文件不存在" : "视频文件不存在");
        }
        String cover = c.param("cover_img_url", draft == null ? "" : draft.coverUrl);
        if (objType == 3 && (cover == null || cover.isEmpty())) {
            throw Call.fail(400, "请上传封面");
        }
        int seconds = Math.max(1, c.intParam("duration", draft == null ? 1 : draft.seconds));
        JsonObject json = Call.ok();
        if ("yes".equals(c.param("is_draft"))) {
            if (draft == null) {
                draft = store.addDraft(user.id, kind, title, text);
            }
            draft.title = title;
            draft.text = text;
            draft.mediaUrl = media;
            draft.coverUrl = cover;
            draft.tags = tags.toString();
            draft.seconds = seconds;
            json.addProperty("id", String.valueOf(draft.id));
        } else {
            Store.Work work = store.publishWork(objType, user.id, title, text);
            work.mediaUrl = media;
            work.coverUrl = cover == null ? "" : cover;
            work.seconds = seconds;
            tags.getAsJsonArray().forEach(tag -> work.tags.add(tag.getAsString()));
            if (draft != null) {
                draft.published = true;
            }
            json.addProperty("id", String.valueOf(work.id));
        }
        if (draftId != null) {
            json.addProperty("code", 1);
        }
        return json;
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

    // region a user's works (the old dynamics page; /index/dynamic/user in DiscoverHandler until merged)

    /**
     * A page of user_id's works as UserDynamicListModel, the newest first: published articles,
     * audio and videos (obj_type 1-3), recordings (6) and warm cards (4), and last the day the user
     * came (9).
     */
    static Object userDynamics(Call c) {
        Store store = c.store();
        Store.User user = store.user(c.required("user_id"));
        if (user == null) {
            throw Call.fail(404, "用户不存在");
        }
        List<JsonObject> all = new ArrayList<>();
        List<Store.Work> works = new ArrayList<>();
        for (int objType = 1; objType <= 3; objType++) {
            works.addAll(store.works(objType));
        }
        works.sort((a, b) -> b.id - a.id);
        for (Store.Work work : works) {
            if (work.userId.equals(user.id)) {
                JsonObject row = DiscoverHandler.workJson(c, work);
                row.addProperty("obj_type", work.objType);
                all.add(row);
            }
        }
        for (Store.Playback playback : store.playbacks(user.id, "checked")) {
            JsonObject row = new JsonObject();
            row.addProperty("obj_type", 6);
            row.addProperty("id", String.valueOf(playback.id));
            row.addProperty("user_id", user.id);
            row.addProperty("theme", playback.theme);
            row.addProperty("image_url", playback.imageUrl);
            row.addProperty("record_at", playback.seconds);
            row.addProperty("listened_num", store.listenerCount(playback));
            row.addProperty("created_at", playback.at.format(TIME));
            all.add(row);
        }
        for (Store.WarmCard card : store.warmCards(user.id)) {
            JsonObject row = new JsonObject();
            row.addProperty("obj_type", 4);
            row.addProperty("id", String.valueOf(card.id));
            row.addProperty("user_id", user.id);
            row.addProperty("cover_img_url", card.img);
            row.addProperty("content", "");
            all.add(row);
        }
        JsonObject start = new JsonObject();
        start.addProperty("obj_type", 9);
        start.addProperty("user_id", user.id);
        start.addProperty("created_at", user.registeredAt.format(TIME));
        all.add(start);
        JsonArray list = new JsonArray();
        c.page(all, c.intParam("per_page", PER_PAGE)).forEach(list::add);
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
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
            row.add("tag", com.google.gson.JsonParser.parseString(draft.tags));
            row.addProperty("is_draft", "yes");
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    // endregion
}
