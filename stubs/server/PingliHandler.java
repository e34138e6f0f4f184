// Part of the API stand-in (see ApiServer): the paths of the judgement module (pingli.api.CommentApi and
// HttpApi's viewpoint votes): a judgement with its two sides' counts and who joined, the side the user
// took and taking one, the viewpoints posted on it (on the poster's side), one viewpoint with the next
// one for the answer pager, supporting or opposing a viewpoint, and the ranking of those who joined.
// The home list (/judge/list) and publishing (POST /judge) have no entry the app shows: not answered.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PingliHandler implements ApiServer.Handler {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final int AVATARS = 10;
    /** obj_type of a viewpoint in comments and collects. */
    private static final int VIEWPOINT = 5;

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/judge/detail", this::detail);
        server.on("GET", "/judge/join/avatar", this::joinAvatars);
        server.on("GET", "/judge/join/list", this::ranking);
        server.on("GET", "/judge/side", this::side);
        server.on("POST", "/judge/vote", this::vote);
        server.on("GET", "/judge/viewpoint/list", this::viewpoints);
        server.on("POST", "/judge/viewpoint", this::postViewpoint);
        server.on("GET", "/judge/viewpoint/detail", this::viewpointDetail);
        server.on("POST", "/judgment/viewpoint/support", c -> support(c, 1));
        server.on("POST", "/judgment/viewpoint/oppose", c -> support(c, -1));
    }

    private static Store.Judgement judgement(Call c) {
        Store.Judgement judgement = c.store().judgement(c.intParam("id", 0));
        if (judgement == null) {
            throw Call.fail(404, "评理不存在");
        }
        return judgement;
    }

    private static Store.Viewpoint viewpoint(Call c) {
        Store.Viewpoint viewpoint = c.store().viewpoint(c.intParam("id", 0));
        if (viewpoint == null) {
            throw Call.fail(404, "观点不存在");
        }
        return viewpoint;
    }

    /** PingliDetailModel: the question, its sides with their counts, the author. */
    private Object detail(Call c) {
        Store store = c.store();
        Store.Judgement judgement = judgement(c);
        Store.User author = store.user(judgement.userId);
        JsonObject json = Call.ok();
        json.addProperty("id", String.valueOf(judgement.id));
        json.addProperty("title", judgement.title);
        json.addProperty("content", judgement.content);
        json.addProperty("user_id", author.id);
        json.addProperty("user_name", author.name);
        json.addProperty("avatar", author.avatar);
        json.addProperty("signature", author.signature);
        json.addProperty("red_opinion", judgement.redOpinion);
        json.addProperty("blue_opinion", judgement.blueOpinion);
        json.addProperty("red_num", store.sideCount(judgement, -1));
        json.addProperty("blue_num", store.sideCount(judgement, 1));
        json.addProperty("join_num", store.joined(judgement).size());
        json.addProperty("comment_num", store.viewpoints(judgement).size());
        json.addProperty("created_at", judgement.createdAt.format(TIME));
        return json;
    }

    /** The avatars of the latest who took a side. */
    private Object joinAvatars(Call c) {
        Store store = c.store();
        JsonArray list = new JsonArray();
        for (String userId : store.joined(judgement(c))) {
            if (list.size() < AVATARS) {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", userId);
                row.addProperty("avatar", store.user(userId).avatar);
                list.add(row);
            }
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** Who posted viewpoints, ranked by the support their viewpoints got (then the fewest oppositions). */
    private Object ranking(Call c) {
        Store store = c.store();
        Map<String, int[]> counts = new LinkedHashMap<>();
        Map<String, Store.Viewpoint> firstPosts = new LinkedHashMap<>();
        List<Store.Viewpoint> all = store.viewpoints(judgement(c));
        for (int i = all.size() - 1; i >= 0; i--) {
            Store.Viewpoint viewpoint = all.get(i);
            int[] count = counts.computeIfAbsent(viewpoint.userId, k -> new int[2]);
            count[0] += store.supportCount(viewpoint, 1);
            count[1] += store.supportCount(viewpoint, -1);
            firstPosts.putIfAbsent(viewpoint.userId, viewpoint);
        }
        List<String> ranked = new ArrayList<>(counts.keySet());
        ranked.sort((a, b) -> counts.get(a)[0] != counts.get(b)[0] ? counts.get(b)[0] - counts.get(a)[0] : counts.get(a)[1] - counts.get(b)[1]);
        int perPage = Math.max(1, c.intParam("page_size", 20));
        JsonArray list = new JsonArray();
        for (String userId : c.page(ranked, perPage)) {
            Store.User user = store.user(userId);
            JsonObject row = new JsonObject();
            row.addProperty("user_id", user.id);
            row.addProperty("user_name", user.name);
            row.addProperty("avatar", user.avatar);
            row.addProperty("created_at", firstPosts.get(userId).createdAt.format(TIME));
            row.addProperty("support_num", counts.get(userId)[0]);
            row.addProperty("oppose_num", counts.get(userId)[1]);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** StandSideModel: code 1 with the side taken, or code 0 side 0 while none. */
    private static JsonObject sideJson(int code, int side) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("side", side);
        return json;
    }

    private Object side(Call c) {
        Store.User user = c.requireUser();
        int side = c.store().sideOf(judgement(c), user.id);
        return sideJson(side == 0 ? 0 : 1, side);
    }

    /** Takes side -1 (red) or 1 (blue) once: code 1; a user who took one already gets code 2 with it. */
    private Object vote(Call c) {
        Store.User user = c.requireUser();
        Store.Judgement judgement = judgement(c);
        int side = c.intParam("side", 0);
        if (side != 1 && side != -1) {
            throw Call.fail(400, "参数错误: side");
        }
        if (!c.store().takeSide(judgement, user.id, side)) {
            return sideJson(2, c.store().sideOf(judgement, user.id));
        }
        return sideJson(1, side);
    }

    /** A viewpoint as ViewPointModel reads it, with what the viewer did to it and the next one (0: the last). */
    private static JsonObject viewpointJson(Store store, Store.Viewpoint viewpoint, Store.User viewer) {
        Store.Judgement judgement = store.judgement(viewpoint.judgementId);
        Store.User author = store.user(viewpoint.userId);
        List<Store.Viewpoint> all = store.viewpoints(judgement);
        int next = all.indexOf(viewpoint) + 1;
        String id = String.valueOf(viewpoint.id);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("judge_id", judgement.id);
        json.addProperty("title", judgement.title);
        json.addProperty("side", viewpoint.side);
        json.addProperty("content", viewpoint.content);
        json.addProperty("user_id", author.id);
        json.addProperty("user_name", author.name);
        json.addProperty("avatar", author.avatar);
        json.addProperty("signature", author.signature);
        json.addProperty("support_num", store.supportCount(viewpoint, 1));
        json.addProperty("oppose_num", store.supportCount(viewpoint, -1));
        json.addProperty("support_status", viewer == null ? 0 : store.supportOf(viewpoint, viewer.id));
        json.addProperty("comment_num", store.itemComments(VIEWPOINT, id).size());
        json.addProperty("collect_num", store.collectCountOf(VIEWPOINT, id));
        json.addProperty("join_num", store.joined(judgement).size());
        json.addProperty("next_id", next < all.size() ? all.get(next).id : 0);
        json.addProperty("created_at", viewpoint.createdAt.format(TIME));
        return json;
    }

    /** StandListModel: a page (page_size) of the judgement's viewpoints, the newest first. */
    private Object viewpoints(Call c) {
        Store store = c.store();
        Store.User viewer = c.user();
        JsonArray list = new JsonArray();
        for (Store.Viewpoint viewpoint : c.page(store.viewpoints(judgement(c)), Math.max(1, c.intParam("page_size", 20)))) {
            list.add(viewpointJson(store, viewpoint, viewer));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** Posts content on the side the user took (StatusModel: data.id the new viewpoint); a user without a side is refused. */
    private Object postViewpoint(Call c) {
        Store.User user = c.requireUser();
        Store.Judgement judgement = judgement(c);
        String content = c.required("content").trim();
        int side = c.store().sideOf(judgement, user.id);
        if (side == 0) {
            throw Call.fail(400, "请先选择你的立场");
        }
        if (content.isEmpty()) {
            throw Call.fail(400, "观点不能为空");
        }
        Store.Viewpoint viewpoint = c.store().addViewpoint(judgement, user.id, side, content);
        JsonObject data = new JsonObject();
        data.addProperty("id", viewpoint.id);
        JsonObject json = Call.state(true);
        json.add("data", data);
        return json;
    }

    private Object viewpointDetail(Call c) {
        JsonObject json = viewpointJson(c.store(), viewpoint(c), c.user());
        JsonObject answer = Call.ok();
        json.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
        return answer;
    }

    /** Supports (1) or opposes (-1) a viewpoint once: status 1, or 0 when the user had already. */
    private Object support(Call c, int value) {
        Store.User user = c.requireUser();
        return Call.state(c.store().supportViewpoint(viewpoint(c), user.id, value));
    }
}
