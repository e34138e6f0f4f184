// Part of the API stand-in (see ApiServer): the paths of the dynamics tab (discover.api2.DynamicApi
// as DynamicSquarePresenter calls it): the posts page by page with their authors, counts and
// comments, and the reads the app reports of the posts it showed.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;

public class DiscoverHandler implements ApiServer.Handler {

    private static final int PER_PAGE = 10;

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/index/dynamic/index", this::posts);
        server.on("POST", "/index/dynamic/statistics", this::statistics);
    }

    /** A page of the posts, the newest first, as DynamicSquareModel. */
    private Object posts(Call c) {
        Store store = c.store();
        Store.User viewer = c.user();
        JsonArray list = new JsonArray();
        for (Store.Post post : c.page(store.posts(), PER_PAGE)) {
            JsonObject row = new JsonObject();
            row.addProperty("dynamic_id", String.valueOf(post.id));
            row.addProperty("type", post.type);
            row.addProperty("content", post.content);
            row.addProperty("created_at", post.createdAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            if (!post.images.isEmpty()) {
                JsonArray images = new JsonArray();
                post.images.forEach(images::add);
                row.add("img_list", images);
            }
            row.addProperty("audio_url", post.audioUrl);
            row.addProperty("read_num", String.valueOf(store.readCount(post)));
            JsonArray comments = new JsonArray();
            for (Store.Comment comment : store.comments(post)) {
                Store.User author = store.user(comment.userId);
                JsonObject item = new JsonObject();
                item.addProperty("user_name", author.name);
                item.addProperty("avatar", author.avatar);
                item.addProperty("content", comment.content);
                comments.add(item);
            }
            row.addProperty("comment_num", String.valueOf(comments.size()));
            row.add("comment_list", comments);
            Store.Room live = store.liveOf(post.userId);
            if ("live".equals(post.type) && live != null) {
                row.addProperty("live_id", String.valueOf(live.id));
            }
            row.add("user_info", authorJson(store, store.user(post.userId), viewer));
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** The author as the square shows them: live, online (a companion at work) or offline; followed by the viewer. */
    private static JsonObject authorJson(Store store, Store.User author, Store.User viewer) {
        Store.Room live = store.liveOf(author.id);
        Store.Companion companion = store.companion(author.id);
        JsonObject json = new JsonObject();
        json.addProperty("id", author.id);
        json.addProperty("wf_id", String.valueOf(author.wfId));
        json.addProperty("user_name", author.name);
        json.addProperty("avatar", author.avatar);
        json.addProperty("created_at", author.registeredAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        json.addProperty("status_type", live != null ? "live" : companion != null && companion.online ? "online" : "offline");
        if (live != null) {
            json.addProperty("live_id", live.id);
        }
        json.addProperty("is_followed", viewer != null && store.isFollowing(viewer.id, author.id) ? 1 : 0);
        if (companion != null) {
            JsonArray classify = new JsonArray();
            classify.add(AccompanyHandler.classifyJson(companion));
            JsonObject info = new JsonObject();
            info.add("teacher_classify", classify);
            json.add("company_info", info);
        }
        return json;
    }

    /** type=read: the user read the posts of dynamic_id_list (written "[12, 34]"); each reader counts once. */
    private Object statistics(Call c) {
        Store.User user = c.requireUser();
        if (!"read".equals(c.required("type"))) {
            throw Call.fail(400, "参数错误: type");
        }
        for (String id : c.required("dynamic_id_list").replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (id.matches("\\d+")) {
                c.store().addRead(Integer.parseInt(id), user.id);
            }
        }
        return Call.state(true);
    }
}
