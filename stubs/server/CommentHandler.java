// Part of the API stand-in (see ApiServer): the paths of the comment module (comments, replies, chosen comments).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class CommentHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        // for jobs 73 and 75: the comments of a post (obj_type 21) or of an article,
        // audio or video (1-3), and a new one
        server.on("GET", "/interaction/comment/list", this::comments);
        server.on("POST", "/interaction/comment", this::comment);
    }

    /** for jobs 73 and 75: the comments of the thing, oldest first, page by page (CommentModel). */
    private Object comments(Call c) {
        int objType = c.intParam("obj_type", 0);
        String objId = c.required("obj_id");
        List<Store.Comment> all = commented(c, objType, objId);
        int perPage = c.intParam("per_page", 10);
        JsonArray list = new JsonArray();
        int from = Math.max(0, (c.intParam("page", 1) - 1) * perPage);
        for (int i = from; i < Math.min(all.size(), from + perPage); i++) {
            Store.Comment comment = all.get(i);
            Store.User author = c.store().user(comment.userId);
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(i + 1));
            row.addProperty("user_id", author.id);
            row.addProperty("user_name", author.name);
            row.addProperty("avatar", author.avatar);
            row.addProperty("signature", author.signature);
            row.addProperty("content", comment.content);
            list.add(row);
        }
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

    private static List<Store.Comment> commented(Call c, int objType, String objId) {
        Store store = c.store();
        if (objType == 21) {
            Store.Post post = objId.matches("\\d+") ? store.post(Integer.parseInt(objId)) : null;
            if (post != null) {
                return store.comments(post);
            }
        } else {
            Store.Work work = objId.matches("\\d+") ? store.work(objType, Integer.parseInt(objId)) : null;
            if (work != null) {
                return store.workComments(work);
            }
        }
        throw Call.fail(404, "内容不存在");
    }

    /** for jobs 73 and 75: the user comments on the thing; the new comment (CommentResponeModel). */
    private Object comment(Call c) {
        Store.User user = c.requireUser();
        int objType = c.intParam("obj_type", 0);
        String objId = c.required("obj_id");
        String content = c.required("content").trim();
        List<Store.Comment> before = commented(c, objType, objId);
        if (content.isEmpty()) {
            throw Call.fail(400, "评论内容不能为空");
        }
        if (objType == 21) {
            c.store().addComment(Integer.parseInt(objId), user.id, content);
        } else {
            c.store().addWorkComment(c.store().work(objType, Integer.parseInt(objId)), user.id, content);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(before.size() + 1));
        data.addProperty("user_id", user.id);
        data.addProperty("user_name", user.name);
        data.addProperty("user_avatar", user.avatar);
        data.addProperty("content", content);
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }
}
