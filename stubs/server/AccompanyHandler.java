// Part of the API stand-in (see ApiServer): the paths of the companion tab (accompany.presenter.
// AccompanyHomePresenter, accompany.widget.AccompanyTopView, AccompanyServiceImpl): the companions
// of a skill page by page, the skill categories, and the count of orders not started yet.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class AccompanyHandler implements ApiServer.Handler {

    private static final int PER_PAGE = 10;

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/company/v2/index", this::companions);
        server.on("GET", "/company/index/skill", this::skills);
        server.on("GET", "/company/order/count", this::openOrderCount);
        // for job 130 (until merged): the start-up chain's live-recover check asks for the user's
        // open companion session (a started order) before the constellation test popup
        server.on("GET", "/company/conversation/v2/byuser", c -> {
            Store.Order order = c.store().startedOrderOf(c.requireUser().id);
            JsonObject json = Call.ok();
            json.addProperty("conversation_id", order == null ? 0 : order.id);
            return json;
        });
    }

    /** A page of the companions of skill_id (0: every skill) as AccompanyListV2Model, online ones first. */
    private Object companions(Call c) {
        List<Store.Companion> all = c.store().companions(c.intParam("skill_id", 0));
        JsonArray list = new JsonArray();
        for (Store.Companion companion : c.page(all, PER_PAGE)) {
            Store.User user = c.store().user(companion.userId);
            JsonObject row = new JsonObject();
            row.addProperty("user_id", user.id);
            row.addProperty("user_name", user.name);
            row.addProperty("avatar", user.avatar);
            row.addProperty("signature", user.signature);
            row.addProperty("gender", user.gender);
            row.addProperty("age", companion.age);
            row.addProperty("city", companion.city);
            row.addProperty("pic_url", companion.picUrl);
            row.addProperty("voice", companion.voiceUrl);
            row.addProperty("price", companion.price);
            row.addProperty("server_status", companion.online ? "normal" : "rest");
            JsonArray classify = new JsonArray();
            classify.add(classifyJson(companion));
            row.add("teacherClassify", classify);
            list.add(row);
        }
        JsonObject page = new JsonObject();
        page.addProperty("current", c.intParam("page", 1));
        page.addProperty("total_page", Call.pageCount(all.size(), PER_PAGE));
        JsonObject meta = new JsonObject();
        meta.add("page", page);
        JsonObject json = Call.ok();
        json.add("list", list);
        json.add("meta", meta);
        return json;
    }

    /** The companion's skill as TeacherClassifyModel reads it. */
    static JsonObject classifyJson(Store.Companion companion) {
        JsonObject json = new JsonObject();
        json.addProperty("skill_id", companion.skill.id);
        json.addProperty("skill_name", companion.skill.name);
        json.addProperty("attribute_name", companion.attribute);
        json.addProperty("color", companion.skill.color);
        JsonObject attribute = new JsonObject();
        attribute.addProperty("attribute_name", companion.attribute);
        JsonArray attributes = new JsonArray();
        attributes.add(attribute);
        json.add("attribute", attributes);
        return json;
    }

    /** The skill categories the operator offers, as AccompanyTypeModel. */
    private Object skills(Call c) {
        JsonArray list = new JsonArray();
        for (Store.Skill skill : c.store().skills()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", skill.id);
            row.addProperty("name", skill.name);
            row.addProperty("iconUrl", skill.iconUrl);
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** Orders not started yet: those the user sells (action=seller) or bought (buyer), as TeacherOrderCountModel. */
    private Object openOrderCount(Call c) {
        Store.User user = c.requireUser();
        String action = c.required("action");
        if (!action.equals("seller") && !action.equals("buyer")) {
            throw Call.fail(400, "参数错误: action");
        }
        JsonObject json = Call.ok();
        json.addProperty("count", c.store().openOrderCount(user.id, action.equals("seller")));
        return json;
    }
}
