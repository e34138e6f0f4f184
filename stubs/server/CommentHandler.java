// Part of the API stand-in (see ApiServer): the paths of the comment module (comment.api.CommentApi,
// RemoteApi.getCommentList, the warm cards' and the judgements' comment calls): a comment on any item
// (obj_type, obj_id) or, with obj_type 0, a reply to comment obj_id; an item's comments page by page
// with their replies (a post of the square, obj_type 21, lists the comments its page shows too); the
// chosen comments (the most praised); deleting one's own comment.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class CommentHandler implements ApiServer.Handler {

    /** obj_type of a reply (its obj_id the comment it answers) and of a post of the square. */
    static final int REPLY = 0;
    static final int POST = 21;
    private static final int PER_PAGE = 10;
    private static final int CHOSEN = 3;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Override
    public void register(ApiServer server) {
        server.on("POST", "/interaction/comment", this::post);
        server.on("DELETE", "/interaction/comment", this::delete);
        server.on("GET", "/interaction/comment/list", this::list);
        server.on("GET", "/interaction/comment/chosen", this::chosen);
    }

    /** A comment as CommentModel.CommentBean reads it, with its replies (children.list). */
    static JsonObject commentJson(Store store, Store.ItemComment comment, Store.User viewer) {
        Store.User author = store.user(comment.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(comment.id));
        json.addProperty("user_id", author.id);
        json.addProperty("user_name", author.name);
        json.addProperty("avatar", author.avatar);
        json.addProperty("signature", author.signature);
        json.addProperty("content", comment.content);
        json.addProperty("created_at", comment.createdAt.format(TIME));
        json.addProperty("praise_num", store.praiseCountOf(REPLY, String.valueOf(comment.id)));
        json.addProperty("is_praise", viewer != null && store.isPraised(viewer.id, REPLY, String.valueOf(comment.id)) ? 1 : 0);
        json.add("extra", extraJson(author));
        JsonArray replies = new JsonArray();
        for (Store.ItemComment reply : store.replies(comment.id)) {
            replies.add(replyJson(store, reply, viewer));
        }
        JsonObject children = new JsonObject();
        children.add("list", replies);
        json.add("children", children);
        return json;
    }

    /** A reply (or the answer of a post) as CommentChildBean reads it. */
    private static JsonObject replyJson(Store store, Store.ItemComment reply, Store.User viewer) {
        Store.User author = store.user(reply.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(reply.id));
        json.addProperty("user_id", author.id);
        json.addProperty("user_name", author.name);
        json.addProperty("user_avatar", author.avatar);
        json.addProperty("user_signature", author.signature);
        if (reply.toUserId != null) {
            json.addProperty("to_user_name", store.user(reply.toUserId).name);
        }
        json.addProperty("content", reply.content);
        json.addProperty("created_at", reply.createdAt.format(TIME));
        json.addProperty("praise_num", store.praiseCountOf(REPLY, String.valueOf(reply.id)));
        json.addProperty("is_praise", viewer != null && store.isPraised(viewer.id, REPLY, String.valueOf(reply.id)) ? 1 : 0);
        json.add("extra", extraJson(author));
        return json;
    }

    /** The author's marks beside a comment (UserExtraData): the wealth level. */
    static JsonObject extraJson(Store.User author) {
        JsonObject label = new JsonObject();
        label.addProperty("wealth_grade", author.wealthGrade);
        JsonObject extra = new JsonObject();
        extra.addProperty("type", 0);
        extra.add("label", label);
        return extra;
    }

    /**
     * Posts content on (obj_type, obj_id), or with obj_type 0 replies to comment obj_id (kept under the
     * comment it belongs to); data is the new comment (CommentResponeModel).
     */
    private Object post(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        String content = c.required("content").trim();
        if (content.isEmpty()) {
            throw Call.fail(400, "评论内容不能为空");
        }
        int objType = c.intParam("obj_type", -1);
        String objId = c.required("obj_id");
        Store.ItemComment comment;
        if (objType == REPLY) {
            Store.ItemComment answered = objId.matches("\\d+") ? store.itemComment(Integer.parseInt(objId)) : null;
            if (answered == null) {
                throw Call.fail(404, "评论不存在");
            }
            int parent = answered.parentId == 0 ? answered.id : answered.parentId;
            Store.ItemComment root = store.itemComment(parent);
            comment = store.addItemComment(root.objType, root.objId, user.id, content, parent, answered.userId);
        } else if (objType < 0) {
            throw Call.fail(400, "参数错误: obj_type");
        } else {
            comment = store.addItemComment(objType, objId, user.id, content, 0, null);
        }
        JsonObject json = Call.state(true);
        json.add("data", replyJson(store, comment, user));
        return json;
    }

    /** Deletes comment id (with its replies): only its author may. */
    private Object delete(Call c) {
        Store.User user = c.requireUser();
        Store.ItemComment comment = c.store().itemComment(c.intParam("id", 0));
        if (comment == null) {
            throw Call.fail(404, "评论不存在");
        }
        if (!comment.userId.equals(user.id)) {
            throw Call.fail(403, "只能删除自己的评论");
        }
        return Call.state(c.store().deleteItemComment(comment.id));
    }

    /** The item's comments, a page (per_page, default 10) with meta.page; comment_id (if given) first. */
    private Object list(Call c) {
        Store store = c.store();
        Store.User viewer = c.user();
        int objType = c.intParam("obj_type", -1);
        String objId = c.required("obj_id");
        List<JsonObject> all = new ArrayList<>();
        int first = c.intParam("comment_id", 0);
        for (Store.ItemComment comment : store.itemComments(objType, objId)) {
            all.add(comment.id == first ? 0 : all.size(), commentJson(store, comment, viewer));
        }
        Store.Post post = objType == POST && objId.matches("\\d+") ? store.post(Integer.parseInt(objId)) : null;
        if (post != null) {
            for (Store.Comment comment : store.comments(post)) {
                Store.User author = store.user(comment.userId);
                JsonObject json = new JsonObject();
                json.addProperty("user_id", author.id);
                json.addProperty("user_name", author.name);
                json.addProperty("avatar", author.avatar);
                json.addProperty("content", comment.content);
                all.add(json);
            }
        }
        int perPage = Math.max(1, c.intParam("per_page", PER_PAGE));
        JsonArray list = new JsonArray();
        c.page(all, perPage).forEach(list::add);
        JsonObject page = new JsonObject();
        page.addProperty("current", c.intParam("page", 1));
        page.addProperty("total", all.size());
        page.addProperty("total_page", Call.pageCount(all.size(), perPage));
        JsonObject meta = new JsonObject();
        meta.add("page", page);
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("meta", meta);
        return json;
    }

    /** The chosen comments of an item: the most praised ones that someone praised, the most first. */
    private Object chosen(Call c) {
        Store store = c.store();
        Store.User viewer = c.user();
        List<Store.ItemComment> praised = new ArrayList<>();
        for (Store.ItemComment comment : store.itemComments(c.intParam("obj_type", -1), c.required("obj_id"))) {
            if (store.praiseCountOf(REPLY, String.valueOf(comment.id)) > 0) {
                praised.add(comment);
            }
        }
        praised.sort((a, b) -> Integer.compare(store.praiseCountOf(REPLY, String.valueOf(b.id)), store.praiseCountOf(REPLY, String.valueOf(a.id))));
        JsonArray list = new JsonArray();
        for (Store.ItemComment comment : praised.subList(0, Math.min(CHOSEN, praised.size()))) {
            list.add(commentJson(store, comment, viewer));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }
}
