// Part of the API stand-in (see ApiServer): the paths of the dynamics tab (discover.api2.DynamicApi
// as DynamicSquarePresenter calls it): the posts page by page with their authors, counts and
// comments, the reads the app reports of the posts it showed; posting (text, pictures,
// a voice clip, topic tags), a post's detail and comments, a user's album and posts; and the
// articles, audio and videos the operator publishes (DiscoveryBrowsingActivity, the love zone),
// with their praise state, the article's text and the video's share page as plain pages.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoverHandler implements ApiServer.Handler {

    private static final int PER_PAGE = 10;

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/index/dynamic/index", this::posts);
        server.on("POST", "/index/dynamic/statistics", this::statistics);
        server.on("GET", "/index/dynamic/tag/list", this::tags);
        server.on("POST", "/index/dynamic/add", this::addPost);
        server.on("GET", "/index/dynamic/detail/*", this::detail);
        server.on("POST", "/index/dynamic/comment", this::comment);
        server.on("GET", "/index/dynamic/picture/*", this::album);
        server.on("GET", "/index/dynamic/personal", this::personal);
        server.on("POST", "/interaction/app/praise", c -> Call.state(c.store().praiseApp(c.requireUser().id)));
        server.on("GET", "/interaction/praise/status", c -> Call.state(c.store().isPraised(c.requireUser().id, c.intParam("obj_type", 0), c.required("obj_id"))));
        server.on("GET", "/article/v1/list", this::articles);
        server.on("GET", "/article/*", this::article);
        server.on("GET", "/audio/*", c -> workDetail(c, 2, "next_audio_id"));
        server.on("GET", "/video/view/*", c -> workDetail(c, 3, "next_video_id"));
        server.on("GET", "/video/*", this::videoPage);
        // the drafts' article and video tabs
        server.on("GET", "/article", c -> MineHandler.drafts(c, "article"));
        server.on("GET", "/video", c -> MineHandler.drafts(c, "video"));
        // a user's works on the old dynamics page
        server.on("GET", "/index/dynamic/user", MineHandler::userDynamics);
        // a talent publishes an audio or a video, or keeps it as a draft (until merged)
        server.on("POST", "/audio", c -> MineHandler.release(c, 2, null));
        server.on("POST", "/audio/*", c -> MineHandler.release(c, 2, c.rest()));
        server.on("POST", "/video", c -> MineHandler.release(c, 3, null));
        server.on("POST", "/video/*", c -> MineHandler.release(c, 3, c.rest()));
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The status of a refused post or comment: OkGo hands the app a 4xx answer other than 404 as a
     * success, so the app takes a refusal (发布失败, the message) only as 404 or 5xx.
     */
    private static final int REFUSED = 500;
    private static final List<String> POST_TYPES = Arrays.asList("text", "img_text", "img", "audio");

    /** A page of the posts, the newest first, as DynamicSquareModel. */
    private Object posts(Call c) {
        Store store = c.store();
        Store.User viewer = c.user();
        JsonArray list = new JsonArray();
        for (Store.Post post : c.page(store.posts(), PER_PAGE)) {
            list.add(postJson(store, post, viewer, Integer.MAX_VALUE));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** A post as DynamicSquareModel.ListBean: with its author, counts, tags and its first comments. */
    static JsonObject postJson(Store store, Store.Post post, Store.User viewer, int comments) {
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
        row.addProperty("audio_time", store.postAudioSeconds(post));
        row.addProperty("read_num", String.valueOf(store.readCount(post)));
        List<Store.Comment> all = store.comments(post);
        JsonArray list = new JsonArray();
        for (Store.Comment comment : all.subList(0, Math.min(comments, all.size()))) {
            Store.User author = store.user(comment.userId);
            JsonObject item = new JsonObject();
            item.addProperty("user_name", author.name);
            item.addProperty("avatar", author.avatar);
            item.addProperty("content", comment.content);
            list.add(item);
        }
        row.addProperty("comment_num", String.valueOf(all.size()));
        row.add("comment_list", list);
        JsonArray tags = new JsonArray();
        for (Store.DynamicTag tag : store.postTags(post)) {
            tags.add(tag.name);
        }
        row.add("tag", tags);
        Store.Room live = store.liveOf(post.userId);
        if ("live".equals(post.type) && live != null) {
            row.addProperty("live_id", String.valueOf(live.id));
        }
        row.add("user_info", authorJson(store, store.user(post.userId), viewer));
        return row;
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

    /** The topic tags the operator offers (DynamicTagModel). */
    private Object tags(Call c) {
        JsonArray list = new JsonArray();
        for (Store.DynamicTag tag : c.store().dynamicTags()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", tag.id);
            row.addProperty("tag_name", tag.name);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /**
     * A new post (ReleaseResultModel, status pass): type text and img_text with content, img and
     * img_text with img_list (a JSON array of 1-9 picture addresses), audio with audio_url and
     * audio_time; tag_id a JSON array of topic tag ids.
     */
    private Object addPost(Call c) {
        Store.User user = c.requireUser();
        String type = c.required("type");
        if (!POST_TYPES.contains(type)) {
            throw Call.fail(REFUSED, "参数错误: type");
        }
        String content = c.param("content", "").trim();
        if (content.length() > 140) {
            throw Call.fail(REFUSED, "内容不能超过140字");
        }
        if (("text".equals(type) || "img_text".equals(type)) && content.isEmpty()) {
            throw Call.fail(REFUSED, "请输入动态内容");
        }
        List<String> images = new ArrayList<>();
        if ("img".equals(type) || "img_text".equals(type)) {
            if (c.param("img_list", "").isEmpty()) {
                throw Call.fail(REFUSED, "请选择图片");
            }
            for (JsonElement url : JsonParser.parseString(c.param("img_list")).getAsJsonArray()) {
                images.add(url.getAsString());
            }
            if (images.isEmpty() || images.size() > 9) {
                throw Call.fail(REFUSED, "图片数量应为1-9张");
            }
        }
        String audio = "audio".equals(type) ? c.param("audio_url", "") : null;
        if ("".equals(audio)) {
            throw Call.fail(REFUSED, "请先录音");
        }
        List<Store.DynamicTag> tags = new ArrayList<>();
        if (!c.param("tag_id", "").isEmpty()) {
            List<Store.DynamicTag> offered = c.store().dynamicTags();
            for (JsonElement id : JsonParser.parseString(c.param("tag_id")).getAsJsonArray()) {
                int n = Integer.parseInt(id.getAsString());
                if (n < 1 || n > offered.size()) {
                    throw Call.fail(REFUSED, "话题不存在");
                }
                tags.add(offered.get(n - 1));
            }
        }
        Store.Post post = c.store().addPost(user.id, type, content, images, audio);
        c.store().tagPost(post, tags, audio == null ? 0 : c.intParam("audio_time", 0));
        JsonObject json = Call.ok();
        json.addProperty("status", "pass");
        json.addProperty("dynamic_id", post.id);
        return json;
    }

    private static Store.Post post(Call c, String id) {
        Store.Post post = id != null && id.matches("\\d+") ? c.store().post(Integer.parseInt(id)) : null;
        if (post == null) {
            throw Call.fail(404, "动态不存在");
        }
        return post;
    }

    /** A post with its first page (10) of comments. */
    private Object detail(Call c) {
        JsonObject json = postJson(c.store(), post(c, c.rest()), c.user(), 10);
        json.addProperty("code", 200);
        json.addProperty("msg", "ok");
        return json;
    }

    private Object comment(Call c) {
        Store.User user = c.requireUser();
        Store.Post post = post(c, c.required("dynamic_id"));
        String content = c.required("content").trim();
        if (content.isEmpty()) {
            throw Call.fail(REFUSED, "评论内容不能为空");
        }
        c.store().addComment(post.id, user.id, content);
        return Call.ok();
    }

    /** The pictures of a user's posts, the newest first, page by page (DynamicPhotosModel). */
    private Object album(Call c) {
        String userId = c.rest();
        if (c.store().user(userId) == null) {
            throw Call.fail(404, "用户不存在");
        }
        List<JsonObject> all = new ArrayList<>();
        for (Store.Post post : c.store().posts()) {
            if (post.userId.equals(userId)) {
                for (String img : post.images) {
                    JsonObject row = new JsonObject();
                    row.addProperty("dynamic_id", post.id);
                    row.addProperty("img", img);
                    all.add(row);
                }
            }
        }
        int perPage = c.intParam("per_page", 20);
        JsonArray list = new JsonArray();
        int from = Math.max(0, (c.intParam("page", 1) - 1) * perPage);
        for (JsonObject row : all.subList(Math.min(from, all.size()), Math.min(all.size(), from + perPage))) {
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("meta", meta(c, all.size(), perPage));
        return json;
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

    /** The posts of to_user_id, the newest first (PersonalDynamicModel). */
    private Object personal(Call c) {
        String userId = c.required("to_user_id");
        List<Store.Post> mine = new ArrayList<>();
        for (Store.Post post : c.store().posts()) {
            if (post.userId.equals(userId)) {
                mine.add(post);
            }
        }
        JsonArray list = new JsonArray();
        for (Store.Post post : c.page(mine, PER_PAGE)) {
            list.add(postJson(c.store(), post, c.user(), Integer.MAX_VALUE));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("meta", meta(c, mine.size(), PER_PAGE));
        return json;
    }

    /** An article, audio or video as Article / AudioDetailModel.Info / VideoDetailModel.Info read it. */
    static JsonObject workJson(Call c, Store.Work work) {
        Store store = c.store();
        Store.User author = store.user(work.userId);
        Store.User viewer = c.user();
        String id = String.valueOf(work.id);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", work.title);
        json.addProperty("user_id", author.id);
        json.addProperty("user_name", author.name);
        json.addProperty("avatar", author.avatar);
        json.addProperty("signature", author.signature);
        json.add("extra", CommentHandler.extraJson(author));
        json.addProperty("content", work.body);
        json.addProperty("digest", work.body.length() > 40 ? work.body.substring(0, 40) : work.body);
        json.addProperty("created_at", work.createdAt.format(TIME));
        json.addProperty("cover_img_url", work.coverUrl);
        json.addProperty("cover_img_width", 480);
        json.addProperty("cover_img_height", 270);
        json.addProperty("praise_num", store.praisesOf(work.objType, id));
        json.addProperty("collect_num", store.collectsOf(work.objType, id));
        json.addProperty("share_num", store.sharesOf(work.objType, id));
        json.addProperty("comment_num", store.itemComments(work.objType, id).size());
        json.addProperty("is_praise", viewer != null && store.isPraised(viewer.id, work.objType, id) ? 1 : 0);
        json.addProperty("is_collect", viewer != null && store.isCollected(viewer.id, work.objType, id));
        JsonArray tags = new JsonArray();
        work.tags.forEach(tags::add);
        json.add("tag", tags);
        if (work.objType == 1) {
            json.addProperty("content_url", c.serverUrl() + "/article/" + id + "/content");
            json.addProperty("is_original", "yes");
        } else {
            json.addProperty("url", work.mediaUrl);
            json.addProperty(work.objType == 2 ? "translation" : "detail", work.body);
            json.addProperty("time_length", work.seconds);
        }
        return json;
    }

    private static Store.Work work(Call c, int objType, String id) {
        Store.Work work = id.matches("\\d+") ? c.store().work(objType, Integer.parseInt(id)) : null;
        if (work == null) {
            throw Call.fail(404, "内容不存在");
        }
        return work;
    }

    /** The work (info), the others of its kind to read next (list) and the one after it (the next older; null after the oldest). */
    private Object workDetail(Call c, int objType, String nextKey) {
        Store.Work work = work(c, objType, c.rest());
        JsonArray others = new JsonArray();
        Store.Work next = null;
        for (Store.Work other : c.store().works(objType)) {
            if (other.id != work.id) {
                others.add(workJson(c, other));
                if (next == null && other.id < work.id) {
                    next = other;
                }
            }
        }
        JsonObject json = Call.ok();
        json.add("info", workJson(c, work));
        json.add("list", others);
        json.addProperty(nextKey, next == null ? null : String.valueOf(next.id));
        return json;
    }

    /** /article/{id}: the article (ArticleDetailModel); /article/{id}/content: its text as the page the app shows. */
    private Object article(Call c) {
        String[] parts = c.rest().split("/");
        if (parts.length == 2 && "content".equals(parts[1])) {
            Store.Work work = work(c, 1, parts[0]);
            return page(work.title, work.body);
        }
        return workDetail(c, 1, "next_article_id");
    }

    /** The share page of a video (H5 /video/{id}): a plain page that says what it shows. */
    private Object videoPage(Call c) {
        Store.Work work = work(c, 3, c.rest());
        return page("视频：" + work.title, work.body);
    }

    private static Call.Reply page(String title, String body) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3><p>" + escape(body).replace("\n", "<br>") + "</p></body></html>";
        return new Call.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The articles, the newest first, page by page (ArticleNewListModel): the love zone's list. */
    private Object articles(Call c) {
        List<Store.Work> all = c.store().works(1);
        JsonArray list = new JsonArray();
        for (Store.Work work : c.page(all, PER_PAGE)) {
            list.add(workJson(c, work));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("meta", meta(c, all.size(), PER_PAGE));
        return json;
    }
}
