// Part of the API stand-in (see ApiServer): the paths of the message module (greetings, contacts, friends and fans to write to, the message centre's lists).
// A letter to many fans, the reward of letters with a new user and the visitor notice reach the app as the
// app server sends them: through the IM stand-in (NimBus), from the sender's account or a notice account.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.NimBus;
import com.netease.nimlib.standin.NimMessage;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageHandler implements ApiServer.Handler {

    private static final int PER_PAGE = 20;
    /** Greetings a user may send a day. */
    static final int DAILY_GREETINGS = 20;
    /** Coins for letters with a new user (five rounds, as the chat counts them). */
    static final int LETTER_REWARD = 10;
    /** The IM accounts the app server sends notices from. */
    static final String SYSTEM_ACCOUNT = "20000000";
    static final String VISITOR_ACCOUNT = "40000000";

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/user/user_id", this::userId);
        server.on("POST", "/interaction/say/hello", c -> sayHello(c, c.store().userByWfId(c.required("wf_id"))));
        server.on("GET", "/interaction/say/hello/limit", c -> sayHello(c, c.store().user(c.required("obj_uid"))));
        server.on("POST", "/interaction/contact", this::contact);
        server.on("POST", "/interaction/message/success/times", this::letterReward);
        server.on("GET", "/interaction/followed/list", this::followedList);
        server.on("GET", "/interaction/friend/list", c -> friends(c, null));
        server.on("GET", "/interaction/friend/search", c -> friends(c, c.param("keyword", "")));
        server.on("GET", "/interaction/fans/search/index", c -> fans(c, c.param("keyword", "")));
        server.on("POST", "/interaction/batch/privateMsg", this::batchLetter);
        server.on("GET", "/user/notice/num", this::noticeNum);
        server.on("GET", "/interaction/praised/list", this::praisedList);
        server.on("GET", "/interaction/commented/list", this::commentedList);
        server.on("GET", "/interaction/user/new", this::newUsers);
    }

    /** The user of an IM account (wf_id): the id and whether the user is a companion (label, as ReqUserIdModel reads it). */
    private Object userId(Call c) {
        Store.User user = c.store().userByWfId(c.required("wf_id"));
        if (user == null) {
            throw Call.fail(404, "用户不存在");
        }
        JsonObject json = Call.ok();
        json.addProperty("user_id", user.id);
        JsonObject label = new JsonObject();
        label.addProperty("is_accompany", c.store().companion(user.id) != null ? 1 : 0);
        json.add("label", label);
        return json;
    }

    /**
     * A greeting to the user (SayHelloModel): code 1 when it may be sent (not yet today, the user has
     * not blacked the caller, the day's greetings not used up), is_limit 1 while greetings are left
     * today, 0 once they are used up. With is_check 0 a greeting that may be sent is kept.
     */
    private Object sayHello(Call c, Store.User to) {
        Store.User user = c.requireUser();
        if (to == null) {
            throw Call.fail(404, "用户不存在");
        }
        List<Store.Greeting> today = c.store().greetingsOn(user.id, LocalDate.now());
        boolean greeted = false;
        for (Store.Greeting greeting : today) {
            greeted |= greeting.toId.equals(to.id);
        }
        boolean left = today.size() < DAILY_GREETINGS;
        boolean may = left && !greeted && !to.id.equals(user.id) && !c.store().isBlack(to.id, user.id);
        if (may && !"1".equals(c.param("is_check"))) {
            c.store().addGreeting(user.id, to.id);
            left = today.size() + 1 < DAILY_GREETINGS;
        }
        JsonObject json = new JsonObject();
        json.addProperty("code", may ? 1 : 0);
        json.addProperty("is_limit", left ? 1 : 0);
        return json;
    }

    /** The caller opens a conversation with obj_uid (a companion's guide card): kept as a greeting; status 1 when it is the first today. */
    private Object contact(Call c) {
        Store.User user = c.requireUser();
        Store.User to = c.store().user(c.required("obj_uid"));
        if (to == null) {
            throw Call.fail(404, "用户不存在");
        }
        for (Store.Greeting greeting : c.store().greetingsOn(user.id, LocalDate.now())) {
            if (greeting.toId.equals(to.id)) {
                return Call.state(false);
            }
        }
        c.store().addGreeting(user.id, to.id);
        return Call.state(true);
    }

    /**
     * The chat counted five rounds of letters between the caller (obj_wf_id) and user_wf_id. Letters
     * with a user in the first week earn the caller coins once per user, told by a warm reminder.
     */
    private Object letterReward(Call c) {
        Store.User user = c.requireUser();
        if (!String.valueOf(user.wfId).equals(c.required("obj_wf_id"))) {
            throw Call.fail(403, "只能领取自己的奖励");
        }
        Store.User other = c.store().userByWfId(c.required("user_wf_id"));
        if (other == null) {
            throw Call.fail(404, "用户不存在");
        }
        if (c.store().remainDays(other) == 0 || !c.store().addLetterReward(user.id, other.id)) {
            return Call.state(false);
        }
        c.store().moveCoins(user.id, LETTER_REWARD, 0, "letter_reward", "私信奖励");
        JsonObject reminder = new JsonObject();
        reminder.addProperty("systemType", "wc_warm_reminder");
        reminder.addProperty("title", "私信奖励");
        reminder.addProperty("content", "你和新用户" + other.name + "聊得很投机，获得" + LETTER_REWARD + "暖心币奖励");
        CustomNotification notification = new CustomNotification();
        notification.setFromAccount(SYSTEM_ACCOUNT);
        notification.setSessionId(String.valueOf(user.wfId));
        notification.setContent(reminder.toString());
        NimBus.hostSendCustomNotification(notification);
        return Call.state(true);
    }

    /** A user as FansModel reads it: is_followed whether the user follows the viewer, status whether the viewer follows the user. */
    static JsonObject fanJson(Store store, Store.User user, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("user_id", user.id);
        json.addProperty("wf_id", String.valueOf(user.wfId));
        json.addProperty("user_name", user.name);
        json.addProperty("avatar", user.avatar);
        json.addProperty("signature", user.signature);
        json.addProperty("gender", user.gender);
        json.addProperty("description", user.signature);
        json.addProperty("is_followed", store.isFollowing(user.id, viewer.id) ? 1 : 0);
        json.addProperty("status", store.isFollowing(viewer.id, user.id) ? 1 : 0);
        return json;
    }

    /** A page of users (FansListModel, FriendListModel, VisitListModel): list and meta.page. */
    static JsonObject userPage(Call c, List<Store.User> users, Store.User viewer, int perPage) {
        JsonArray list = new JsonArray();
        for (Store.User user : c.page(users, perPage)) {
            list.add(fanJson(c.store(), user, viewer));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("meta", meta(c, users.size(), perPage));
        return json;
    }

    static JsonObject meta(Call c, int total, int perPage) {
        JsonObject page = new JsonObject();
        page.addProperty("total", total);
        page.addProperty("per_page", perPage);
        page.addProperty("current", c.intParam("page", 1));
        page.addProperty("total_page", Call.pageCount(total, perPage));
        JsonObject meta = new JsonObject();
        meta.add("page", page);
        return meta;
    }

    /** Users whose name holds the keyword or whose wf_id is it. */
    static List<Store.User> matching(List<Store.User> users, String keyword) {
        List<Store.User> found = new ArrayList<>();
        for (Store.User user : users) {
            if (keyword == null || user.name.contains(keyword) || String.valueOf(user.wfId).equals(keyword)) {
                found.add(user);
            }
        }
        return found;
    }

    /** The fans of follow_uid, the newest first; the user's own list marks the new fans seen. */
    private Object followedList(Call c) {
        Store.User viewer = c.requireUser();
        Store.User user = c.store().user(c.required("follow_uid"));
        if (user == null) {
            throw Call.fail(404, "用户不存在");
        }
        JsonObject json = userPage(c, c.store().fans(user.id), viewer, PER_PAGE);
        if (user == viewer) {
            c.store().markNoticesSeen(viewer.id, "fans");
        }
        return json;
    }

    /** The caller's friends (who follow each other), or those matching the keyword. */
    private Object friends(Call c, String keyword) {
        Store.User user = c.requireUser();
        return userPage(c, matching(c.store().friends(user.id), keyword), user, PER_PAGE);
    }

    /** The caller's fans (keyword null: all), the newest first. */
    static Object fans(Call c, String keyword) {
        Store.User user = c.requireUser();
        return userPage(c, matching(c.store().fans(user.id), keyword), user, PER_PAGE);
    }

    /**
     * A letter (type text, or img with the picture's address) to fans (accept_ids, a JSON array of
     * user ids): each fan that has not blacked the sender gets it from the sender's IM account; the
     * sender gets a system message of how many it reached, what and to whom.
     */
    private Object batchLetter(Call c) {
        Store.User user = c.requireUser();
        String type = c.required("type");
        String content = c.required("content");
        if (!"text".equals(type) && !"img".equals(type)) {
            throw Call.fail(400, "参数错误: type");
        }
        JsonElement ids;
        try {
            ids = JsonParser.parseString(c.required("accept_ids"));
        } catch (RuntimeException e) {
            throw Call.fail(400, "参数错误: accept_ids");
        }
        if (!ids.isJsonArray()) {
            throw Call.fail(400, "参数错误: accept_ids");
        }
        Map<String, Store.User> to = new LinkedHashMap<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            Store.User fan = c.store().user(id.getAsString());
            if (fan != null && c.store().isFollowing(fan.id, user.id) && !c.store().isBlack(fan.id, user.id)) {
                to.put(fan.id, fan);
            }
        }
        if (to.isEmpty()) {
            throw Call.fail(400, "没有可以发送的粉丝");
        }
        for (Store.User fan : to.values()) {
            IMMessage letter;
            if ("text".equals(type)) {
                letter = MessageBuilder.createTextMessage(String.valueOf(fan.wfId), SessionTypeEnum.P2P, content);
            } else {
                NimMessage image = NimMessage.create(String.valueOf(fan.wfId), SessionTypeEnum.P2P, MsgTypeEnum.image);
                image.setAttachment(new ImageAttachment(null, content, 0, 0));
                letter = image;
            }
            letter.setFromAccount(String.valueOf(user.wfId));
            NimBus.hostSend(letter);
        }
        String title = "你的群发私信已发送给" + to.size() + "位粉丝";
        IMMessage notice = MessageBuilder.createTextMessage(String.valueOf(user.wfId), SessionTypeEnum.P2P, title);
        notice.setFromAccount(SYSTEM_ACCOUNT);
        // what the system messages page shows (SystemMessageAdapter): title, sub_title, receive_user_list
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("title", title);
        shown.put("sub_title", "text".equals(type) ? content : "[图片]");
        List<String> names = new ArrayList<>();
        for (Store.User fan : to.values()) {
            names.add(fan.name);
        }
        shown.put("receive_user_list", String.join(",", names));
        notice.setRemoteExtension(shown);
        NimBus.hostSend(notice);
        return Call.ok();
    }

    /** How many praises, comments and fans the caller has not seen in the lists yet (StateNumberModel). */
    private Object noticeNum(Call c) {
        Store.User user = c.requireUser();
        JsonObject json = Call.ok();
        json.addProperty("praise_num", c.store().unseenNotices(user.id, "praise"));
        json.addProperty("comment_num", c.store().unseenNotices(user.id, "comment"));
        json.addProperty("fans_num", c.store().unseenNotices(user.id, "fans"));
        return json;
    }

    /** The post a notice is about, as the praise and comment rows show it. */
    private static void addPost(JsonObject row, Store.Post post) {
        row.addProperty("obj_type", Store.POST_OBJ_TYPE);
        row.addProperty("obj_id", post.id);
        row.addProperty("origin_type", Store.POST_OBJ_TYPE);
        row.addProperty("dynamic_type", post.type);
        row.addProperty("title", post.content);
        row.addProperty("img_url", post.images == null || post.images.isEmpty() ? "" : post.images.get(0));
    }

    private static void addUser(JsonObject row, Store.User user) {
        row.addProperty("user_id", user.id);
        row.addProperty("user_name", user.name);
        row.addProperty("avatar", user.avatar);
    }

    /** The caller's praised posts (PraiseModel), one row each: the newest praiser, the others in child_list. Marks the praises seen. */
    private Object praisedList(Call c) {
        Store.User user = c.requireUser();
        Map<Integer, List<Store.Notice>> byPost = new LinkedHashMap<>();
        for (Store.Notice notice : c.store().notices(user.id, "praise")) {
            byPost.computeIfAbsent(notice.postId, k -> new ArrayList<>()).add(notice);
        }
        JsonArray list = new JsonArray();
        for (List<Store.Notice> praises : c.page(new ArrayList<>(byPost.values()), PER_PAGE)) {
            JsonObject row = new JsonObject();
            addPost(row, c.store().post(praises.get(0).postId));
            addUser(row, c.store().user(praises.get(0).userId));
            JsonArray others = new JsonArray();
            for (Store.Notice other : praises.subList(1, praises.size())) {
                JsonObject child = new JsonObject();
                child.addProperty("user_id", other.userId);
                child.addProperty("avatar", c.store().user(other.userId).avatar);
                others.add(child);
            }
            row.add("child_list", others);
            list.add(row);
        }
        c.store().markNoticesSeen(user.id, "praise");
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("meta", meta(c, byPost.size(), PER_PAGE));
        return json;
    }

    /** The comments others left on the caller's posts (CommentModel), the newest first. Marks them seen. */
    private Object commentedList(Call c) {
        Store.User user = c.requireUser();
        List<Store.Notice> comments = c.store().notices(user.id, "comment");
        JsonArray list = new JsonArray();
        for (Store.Notice notice : c.page(comments, PER_PAGE)) {
            JsonObject row = new JsonObject();
            addPost(row, c.store().post(notice.postId));
            addUser(row, c.store().user(notice.userId));
            row.addProperty("content", notice.content);
            list.add(row);
        }
        c.store().markNoticesSeen(user.id, "comment");
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("meta", meta(c, comments.size(), PER_PAGE));
        return json;
    }

    /** A visit of the host's page: kept, and told the host from the visitor notice account. */
    static void visited(Store store, Store.User visitor, Store.User host) {
        store.addVisit(visitor.id, host.id);
        IMMessage notice = MessageBuilder.createTextMessage(String.valueOf(host.wfId), SessionTypeEnum.P2P, visitor.name + " 看了你的主页");
        notice.setFromAccount(VISITOR_ACCOUNT);
        NimBus.hostSend(notice);
    }

    /** Who visited the caller's page, the newest first (VisitListModel). */
    static Object visits(Call c) {
        Store.User user = c.requireUser();
        List<Store.User> visitors = new ArrayList<>();
        for (Store.Visit visit : c.store().visitsOf(user.id)) {
            visitors.add(c.store().user(visit.visitorId));
        }
        return userPage(c, visitors, user, PER_PAGE);
    }

    /** Users in their first week, the newest first, the caller left out (per_page to a page). */
    private Object newUsers(Call c) {
        Store.User user = c.requireUser();
        List<Store.User> found = new ArrayList<>();
        for (Store.User other : c.store().users()) {
            if (other != user && c.store().remainDays(other) > 0) {
                found.add(0, other);
            }
        }
        return userPage(c, found, user, c.intParam("per_page", PER_PAGE));
    }
}
