// Part of the API stand-in (see ApiServer): the paths of the warm-word module (warmword.api.WarmWordApi):
// the warm cards page by page (what the 动态 banner and the card pages show) with their words, authors,
// counts and first comments; the reads the app reports of the cards it showed; one warm word in full.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class WarmwordHandler implements ApiServer.Handler {

    /** The obj_type of a warm card in comments, praises and collects (a talent card's shares: 22). */
    static final int OBJ_TYPE = 4;
    static final int TALENT_OBJ_TYPE = 22;
    private static final int PER_PAGE = 10;
    private static final int COMMENTS_ON_CARD = 10;

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/warmword/card/index", this::warmCards);
        server.on("POST", "/warmword/card/statistics", this::statistics);
        server.on("GET", "/warmword/v1/view/*", this::view);
    }

    /** A page of the warm cards of obj_uid (without it: of everyone), the newest first, as WarmCardModel. */
    private Object warmCards(Call c) {
        Store store = c.store();
        Store.User viewer = c.user();
        List<Store.WarmCard> all = store.warmCards(c.param("obj_uid", null));
        JsonArray list = new JsonArray();
        for (Store.WarmCard card : c.page(all, PER_PAGE)) {
            Store.User author = store.user(card.userId);
            String id = String.valueOf(card.id);
            Store.Room live = store.liveOf(author.id);
            Store.Companion companion = store.companion(author.id);
            JsonObject user = new JsonObject();
            user.addProperty("id", author.id);
            user.addProperty("wf_id", author.wfId);
            user.addProperty("user_name", author.name);
            user.addProperty("avatar", author.avatar);
            user.addProperty("is_followed", viewer != null && store.isFollowing(viewer.id, author.id) ? 1 : 0);
            user.addProperty("live_id", live == null ? 0 : live.id);
            user.addProperty("is_accompany", companion != null ? 1 : 0);
            JsonObject row = new JsonObject();
            row.addProperty("id", card.id);
            row.addProperty("type", card.type);
            row.addProperty("img", card.img);
            row.addProperty("reason", card.text);
            row.addProperty("reason_position", card.style);
            row.addProperty("read_num", store.warmReadCount(card.id));
            row.addProperty("share_num", store.shareCount("talent".equals(card.type) ? TALENT_OBJ_TYPE : OBJ_TYPE, id));
            row.addProperty("is_follow", viewer != null && store.isFollowing(viewer.id, author.id) ? 1 : 0);
            List<Store.ItemComment> comments = store.itemComments(OBJ_TYPE, id);
            JsonArray commentList = new JsonArray();
            for (Store.ItemComment comment : comments.subList(0, Math.min(COMMENTS_ON_CARD, comments.size()))) {
                commentList.add(CommentHandler.commentJson(store, comment, viewer));
            }
            row.addProperty("comment_num", comments.size());
            row.add("comment_list", commentList);
            row.add("user_info", user);
            list.add(row);
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.addProperty("per_page", PER_PAGE);
        page.addProperty("current", c.intParam("page", 1));
        page.addProperty("total_page", Call.pageCount(all.size(), PER_PAGE));
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("page", page);
        return json;
    }

    /** action=read: the user (or the device) saw card id; each reader counts once. */
    private Object statistics(Call c) {
        if (!"read".equals(c.required("action"))) {
            throw Call.fail(400, "参数错误: action");
        }
        Store.WarmCard card = c.store().warmCard(c.intParam("id", 0));
        if (card == null) {
            throw Call.fail(404, "暖言不存在");
        }
        Store.User user = c.user();
        c.store().addWarmRead(card.id, user != null ? user.id : String.valueOf(c.header("device_sn")));
        return Call.ok();
    }

    /** One warm word (/warmword/v1/view/{id}) as WarmRvListBean: its words, picture, author and counts. */
    private Object view(Call c) {
        Store store = c.store();
        Store.WarmCard card = c.rest().matches("\\d+") ? store.warmCard(Integer.parseInt(c.rest())) : null;
        if (card == null) {
            throw Call.fail(404, "暖言不存在");
        }
        Store.User author = store.user(card.userId);
        Store.User viewer = c.user();
        String id = String.valueOf(card.id);
        JsonObject json = Call.ok();
        json.addProperty("id", id);
        json.addProperty("user_id", author.id);
        json.addProperty("user_name", author.name);
        json.addProperty("avatar", author.avatar);
        json.addProperty("content", card.text);
        json.addProperty("url", card.img);
        json.addProperty("cover_img_url", card.img);
        json.addProperty("praise_num", store.praiseCountOf(OBJ_TYPE, id));
        json.addProperty("comment_num", store.itemComments(OBJ_TYPE, id).size());
        json.addProperty("collect_num", store.collectCountOf(OBJ_TYPE, id));
        json.addProperty("is_praise", viewer != null && store.isPraised(viewer.id, OBJ_TYPE, id) ? 1 : 0);
        json.addProperty("is_collect", viewer != null && store.isCollected(viewer.id, OBJ_TYPE, id));
        return json;
    }
}
