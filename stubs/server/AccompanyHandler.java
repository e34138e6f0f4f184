// Part of the API stand-in (see ApiServer): the paths of the companion module (accompany.*, the
// companion room's ConversationApi, the live room's LinkMicRepository): the companion list, skills and
// cards, booking and paying from the balance, the call (dialing, accepting, cancelling: the other side
// is told by an IM push as the app server does), the companion room (time, reorder switch, close), red
// packets, rating and complaints, the offers companions make in live rooms, applying to become a
// companion and managing skills and profile.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.NimBus;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccompanyHandler implements ApiServer.Handler {

    private static final int PER_PAGE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The IM account the app server sends its notifications from (ImMessageReceiver takes only these). */
    private static final String SYSTEM_ACCOUNT = "20000000";
    /** The assistant (暖心助手) account its messages to users come from. */
    private static final String ASSISTANT_ACCOUNT = "10000000";
    /** The form fields of an application to become a companion. */
    private static final String[] APPLY_FIELDS = {"skill_id", "age", "voice", "price", "city", "signature", "introduction",
            "name", "id_number", "front_img", "back_img", "hand_img", "picture", "certificate", "skill_attribute"};

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/company/v2/index", this::companions);
        server.on("GET", "/company/index/skill", this::skills);
        server.on("GET", "/company/order/count", this::openOrderCount);
        server.on("GET", "/company/teacher/v2/*", this::teacher);
        server.on("GET", "/company/teacher/viewinfo/*", this::viewInfo);
        server.on("POST", "/company/teacher/v3/order", this::order);
        server.on("POST", "/company/teacher/v3/apply", this::apply);
        server.on("POST", "/company/teacher/accompany/end", this::endAll);
        server.on("GET", "/company/teacher/order/count", c -> count(c.store().openOrderCount(c.requireUser().id, true)));
        server.on("GET", "/company/teacher/recommend", this::recommend);
        server.on("PATCH", "/company/teacher/*", this::editTeacher);
        server.on("GET", "/company/skill/v2/setting", this::skillSettings);
        server.on("POST", "/company/skill/apply", this::applySkill);
        server.on("GET", "/company/conversation/v2/byuser", this::byUser);
        server.on("GET", "/company/conversation/v2/*", c -> conversationJson(c.store(), party(c, intOf(c.rest()))));
        server.on("POST", "/company/conversation/dialing", this::dialing);
        server.on("POST", "/company/conversation/start", this::start);
        server.on("POST", "/company/conversation/cancel", this::cancel);
        server.on("PATCH", "/company/conversation/reorderbutton", this::reorder);
        server.on("POST", "/company/conversation/v2/close", this::close);
        server.on("POST", "/company/conversation/v2/evaluate", this::evaluate);
        server.on("POST", "/company/conversation/complaint", this::complain);
        server.on("GET", "/company/linkmic/config", this::linkMicConfig);
        server.on("POST", "/company/linkmic/v2/sponsor", this::sponsor);
        server.on("GET", "/company/linkmic/sponsor", this::openLinkMic);
        server.on("GET", "/company/linkmic/sponsor/*", this::linkMic);
        server.on("POST", "/company/linkmic/join", this::joinLinkMic);
        server.on("POST", "/company/linkmic/cancel", this::cancelLinkMic);
        server.on("GET", "/ncoin/packet", this::packet);
        server.on("PUT", "/ncoin/packet/give/exclusive", this::givePacket);
        server.on("POST", "/ncoin/packet/receive/exclusive", this::receivePacket);
        server.on("GET", "/company/teacher/visit/history", MessageHandler::visits);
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
            addRatings(c.store(), row, companion.userId);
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

    /** happy_num (conversations rated happy) and happy_rate (their share of the rated ones, e.g. "98%"). */
    private static void addRatings(Store store, JsonObject json, String teacherId) {
        int[] ratings = store.ratings(teacherId);
        json.addProperty("happy_num", ratings[0]);
        json.addProperty("happy_rate", (ratings[1] == 0 ? 0 : Math.round(100f * ratings[0] / ratings[1])) + "%");
    }

    /** The skill categories the operator offers with their attributes, as AccompanyTypeModel and CategoryLabelModel. */
    private Object skills(Call c) {
        JsonArray list = new JsonArray();
        for (Store.Skill skill : c.store().skills()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", skill.id);
            row.addProperty("name", skill.name);
            row.addProperty("iconUrl", skill.iconUrl);
            row.addProperty("color", skill.color);
            row.add("attribute", attributesJson(c.store(), skill, null, false));
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        return json;
    }

    /** A skill's attributes as AttributeModel reads them: all (chosen null), or those a companion chose (is_select yes). */
    private static JsonArray attributesJson(Store store, Store.Skill skill, Store.TeacherSkill chosen, boolean onlyChosen) {
        JsonArray list = new JsonArray();
        for (Store.SkillAttribute attribute : store.skillAttributes(skill.id)) {
            if (onlyChosen && (chosen == null || !chosen.attributes.contains(attribute.id))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", attribute.id);
            row.addProperty("name", attribute.name);
            row.addProperty("is_select", chosen != null && chosen.attributes.contains(attribute.id) ? "yes" : "no");
            list.add(row);
        }
        return list;
    }

    /** Orders not started yet: those the user sells (action=seller) or bought (buyer), as TeacherOrderCountModel. */
    private Object openOrderCount(Call c) {
        Store.User user = c.requireUser();
        String action = c.required("action");
        if (!action.equals("seller") && !action.equals("buyer")) {
            throw Call.fail(400, "参数错误: action");
        }
        return count(c.store().openOrderCount(user.id, action.equals("seller")));
    }

    private static JsonObject count(int count) {
        JsonObject json = Call.ok();
        json.addProperty("count", count);
        return json;
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw Call.fail(400, "参数错误: " + s);
        }
    }

    private static Store.Companion companionOf(Call c, String userId) {
        Store.Companion companion = c.store().companion(userId);
        if (companion == null) {
            throw Call.fail(404, "该用户不是陪伴师");
        }
        return companion;
    }

    // ---- the companion's card --------------------------------------------------------------------------

    /** A companion's card as TeacherInfoModel (and AccompanyInfoModel) reads it. */
    private Object teacher(Call c) {
        Store.Companion companion = companionOf(c, c.rest());
        Store.User viewer = c.user();
        if ("homepage".equals(c.param("action")) && viewer != null && !viewer.id.equals(companion.userId)) {
            MessageHandler.visited(c.store(), viewer, c.store().user(companion.userId));
        }
        return teacherJson(c.store(), companion);
    }

    static JsonObject teacherJson(Store store, Store.Companion companion) {
        Store.User user = store.user(companion.userId);
        Store.TeacherProfile profile = store.teacherProfile(companion.userId);
        JsonObject json = Call.ok();
        json.addProperty("id", Integer.parseInt(user.id));
        json.addProperty("user_id", user.id);
        json.addProperty("wf_id", user.wfId);
        json.addProperty("user_name", user.name);
        json.addProperty("avatar", user.avatar);
        json.addProperty("gender", user.gender);
        json.addProperty("signature", user.signature);
        json.addProperty("age", companion.age);
        json.addProperty("city", companion.city);
        json.addProperty("voice", companion.voiceUrl);
        json.addProperty("price", companion.price);
        json.addProperty("introduction", profile.introduction);
        json.addProperty("server_status", companion.online ? "normal" : "rest");
        addRatings(store, json, companion.userId);
        int served = 0;
        for (Store.Conversation conversation : store.conversationsOf(companion.userId)) {
            if (conversation.teacherId.equals(companion.userId) && "over".equals(conversation.status)) {
                served++;
            }
        }
        json.addProperty("service_num", served);
        JsonArray pictures = new JsonArray();
        for (String url : profile.pictures.isEmpty() && !companion.picUrl.isEmpty() ? java.util.Collections.singletonList(companion.picUrl) : profile.pictures) {
            JsonObject picture = new JsonObject();
            picture.addProperty("url", url);
            pictures.add(picture);
        }
        json.add("picture", pictures);
        JsonArray classify = new JsonArray();
        for (Store.TeacherSkill skill : store.teacherSkills(companion.userId)) {
            if (!"open".equals(skill.status)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("skill_id", skill.skill.id);
            row.addProperty("skill_name", skill.skill.name);
            row.addProperty("color", skill.skill.color);
            row.addProperty("introduce", skill.introduce);
            row.addProperty("is_recommend", skill.recommended ? "yes" : "no");
            JsonArray attributes = new JsonArray();
            for (Store.SkillAttribute attribute : store.skillAttributes(skill.skill.id)) {
                if (skill.attributes.contains(attribute.id)) {
                    if (attributes.size() == 0) {
                        row.addProperty("attribute_name", attribute.name);
                    }
                    JsonObject a = new JsonObject();
                    a.addProperty("attribute_id", attribute.id);
                    a.addProperty("attribute_name", attribute.name);
                    attributes.add(a);
                }
            }
            row.add("attribute", attributes);
            classify.add(row);
        }
        json.add("teacherClassify", classify);
        return json;
    }

    /** What the booking dialog shows (AccompanyViewInfoModel): the offer, whether the user still has it, the price. */
    private Object viewInfo(Call c) {
        Store.User user = c.requireUser();
        Store.Companion companion = companionOf(c, c.rest());
        int offers = hasOffer(c.store(), user.id) ? 1 : 0;
        JsonObject json = Call.ok();
        json.addProperty("first_price", c.store().offerPrice);
        json.addProperty("total_try_num", offers);
        json.addProperty("exclusive_try_num", offers);
        json.addProperty("free_minutes", 0);
        json.addProperty("price", companion.price);
        json.addProperty("server_status", companion.online ? "normal" : "rest");
        json.addProperty("word", c.store().user(companion.userId).signature);
        return json;
    }

    /** A user has the first-order offer until they have ordered once. */
    private static boolean hasOffer(Store store, String userId) {
        for (Store.Conversation conversation : store.conversationsOf(userId)) {
            if (conversation.userId.equals(userId)) {
                return false;
            }
        }
        return true;
    }

    // ---- booking ---------------------------------------------------------------------------------------

    /**
     * Orders time of a companion, paid from the balance: duration 2 is the first-order offer (15 minutes at
     * the offer price), 15 one price, 30 twice the price. With conversation_id it adds the time to that
     * conversation (the extension in the room).
     */
    private Object order(Call c) {
        Store.User user = c.requireUser();
        Store.Companion companion = companionOf(c, c.required("teacher_user_id"));
        if (companion.userId.equals(user.id)) {
            throw Call.fail(400, "不能向自己下单");
        }
        String duration = c.required("duration");
        int minutes;
        int cost;
        boolean offer = false;
        switch (duration) {
            case "2":
                if (!hasOffer(c.store(), user.id)) {
                    throw Call.fail(400, "已试聊过");
                }
                offer = true;
                minutes = 15;
                cost = c.store().offerPrice;
                break;
            case "15":
                minutes = 15;
                cost = companion.price;
                break;
            case "30":
                minutes = 30;
                cost = 2 * companion.price;
                break;
            default:
                throw Call.fail(400, "参数错误: duration");
        }
        String extend = c.param("conversation_id");
        Store.Conversation conversation = extend == null ? null : party(c, intOf(extend));
        if (conversation != null && (!conversation.userId.equals(user.id) || !"starting".equals(conversation.status))) {
            throw Call.fail(400, "只能为进行中的陪伴续时");
        }
        if (!c.store().moveCoins(user.id, -cost, 0, "company", (conversation == null ? "陪伴订单-" : "陪伴续时-") + c.store().user(companion.userId).name)) {
            throw Call.fail(400, "N币余额不足，请先充值");
        }
        synchronized (c.store()) {
            if (conversation == null) {
                conversation = c.store().addConversation(user.id, companion.userId, minutes, companion.price);
                conversation.offer = offer;
            } else {
                conversation.minutes += minutes;
            }
            conversation.paid += cost;
        }
        JsonObject json = Call.ok();
        json.add("conversation", conversationJson(c.store(), conversation));
        return json;
    }

    // ---- conversations -----------------------------------------------------------------------------------

    /** The conversation of that id when the caller is its user or companion. */
    private static Store.Conversation party(Call c, int id) {
        Store.User user = c.requireUser();
        Store.Conversation conversation = c.store().conversation(id);
        if (conversation == null) {
            throw Call.fail(404, "订单不存在");
        }
        if (!conversation.userId.equals(user.id) && !conversation.teacherId.equals(user.id)) {
            throw Call.fail(403, "不是你的订单");
        }
        return conversation;
    }

    /** A conversation as ConversationBean reads it, its rooms named after it. */
    static JsonObject conversationJson(Store store, Store.Conversation conversation) {
        Store.User user = store.user(conversation.userId);
        Store.User teacher = store.user(conversation.teacherId);
        Store.Companion companion = store.companion(conversation.teacherId);
        Store.TeacherProfile profile = store.teacherProfile(conversation.teacherId);
        JsonObject json = Call.ok();
        json.addProperty("id", String.valueOf(conversation.id));
        json.addProperty("conversation_id", String.valueOf(conversation.id));
        json.addProperty("status", conversation.status);
        json.addProperty("is_free", 0);
        json.addProperty("is_reorder", conversation.reorder ? "yes" : "no");
        json.addProperty("surplus_duration", store.secondsLeft(conversation));
        json.addProperty("total_duration", conversation.minutes * 60);
        json.addProperty("created_at", conversation.createdAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        json.addProperty("price", conversation.price);
        json.addProperty("user_id", user.id);
        json.addProperty("wf_id", String.valueOf(user.wfId));
        json.addProperty("user_name", user.name);
        json.addProperty("avatar", user.avatar);
        json.addProperty("teacher_user_id", teacher.id);
        json.addProperty("teacher_user_name", teacher.name);
        json.addProperty("teacher_user_avatar", teacher.avatar);
        json.addProperty("introduction", profile == null ? "" : profile.introduction);
        json.addProperty("voice", companion == null ? "" : companion.voiceUrl);
        // the RTC/RTM channel and the IM chat room of the conversation, unique to this server's store
        String room = "company-" + Integer.toHexString(System.identityHashCode(store)) + "-" + conversation.id;
        json.addProperty("agora_room_id", room);
        json.addProperty("chatroom_id", room);
        return json;
    }

    /** The conversation under way the user is in (as user or companion), as AccompanyByuserModel; 0 when none. */
    private Object byUser(Call c) {
        Store.User user = c.requireUser();
        JsonObject json = Call.ok();
        int id = 0;
        for (Store.Conversation conversation : c.store().conversationsOf(user.id)) {
            if ("starting".equals(conversation.status) && c.store().secondsLeft(conversation) > 0) {
                id = conversation.id;
                break;
            }
        }
        json.addProperty("conversation_id", id);
        return json;
    }

    /** The other side of the conversation from the caller. */
    private static Store.User other(Call c, Store.Conversation conversation) {
        String me = c.requireUser().id;
        return c.store().user(conversation.userId.equals(me) ? conversation.teacherId : conversation.userId);
    }

    /** What the app server pushes through IM (ImMessageReceiver → ActionRouter.dealAccompanyAction). */
    private static void push(Store store, Store.User to, String action, Store.Conversation conversation) {
        Store.User teacher = store.user(conversation.teacherId);
        JsonObject content = new JsonObject();
        content.addProperty("systemType", "company");
        content.addProperty("actionType", action);
        content.addProperty("conversation_id", String.valueOf(conversation.id));
        content.addProperty("teacher_avatar", teacher.avatar);
        content.addProperty("teacher_user_name", teacher.name);
        content.addProperty("teacher_wf_id", String.valueOf(teacher.wfId));
        CustomNotification notification = new CustomNotification();
        notification.setFromAccount(SYSTEM_ACCOUNT);
        notification.setSessionId(String.valueOf(to.wfId));
        notification.setContent(content.toString());
        NimBus.hostSendCustomNotification(notification);
    }

    /** A Void answer: no data (JsonCallback reads "[]" as none). */
    private static JsonArray none() {
        return new JsonArray();
    }

    /** action=start: the caller rings the other side (pushed acc_order_start_dialing); stop: hangs up (acc_order_stop_dialing). */
    private Object dialing(Call c) {
        Store.Conversation conversation = party(c, intOf(c.required("conversation_id")));
        String action = c.required("action");
        Store.User other = other(c, conversation);
        if (action.equals("start")) {
            if (!"not_started".equals(conversation.status)) {
                throw Call.fail(400, "该订单已开始或已结束");
            }
            conversation.dialer = c.requireUser().id;
            push(c.store(), other, "acc_order_start_dialing", conversation);
        } else if (action.equals("stop")) {
            if (conversation.dialer != null) {
                conversation.dialer = null;
                push(c.store(), other, "acc_order_stop_dialing", conversation);
            }
        } else {
            throw Call.fail(400, "参数错误: action");
        }
        return none();
    }

    /**
     * The one called accepts (the caller is told: acc_order_answer_dialing), or a side starts an order
     * nobody is calling about (a room's invitation): the conversation counts from now.
     */
    private Object start(Call c) {
        Store.Conversation conversation = party(c, intOf(c.required("conversation_id")));
        if (!"not_started".equals(conversation.status)) {
            throw Call.fail(400, "该订单已开始或已结束");
        }
        String dialer = conversation.dialer;
        if (c.requireUser().id.equals(dialer)) {
            throw Call.fail(400, "等待对方接听");
        }
        c.store().startConversation(conversation);
        if (dialer != null) {
            push(c.store(), c.store().user(dialer), "acc_order_answer_dialing", conversation);
        }
        return Call.ok();
    }

    /** The companion turns the order down: the user gets the coins back and is told (acc_order_teacher_cancel). */
    private Object cancel(Call c) {
        Store.Conversation conversation = party(c, intOf(c.required("conversation_id")));
        if (!"teacher_cancel".equals(c.param("action")) || !conversation.teacherId.equals(c.requireUser().id)) {
            throw Call.fail(403, "只有陪伴师可以取消订单");
        }
        if (!"not_started".equals(conversation.status)) {
            throw Call.fail(400, "该订单已开始或已结束");
        }
        conversation.status = "cancelled";
        conversation.dialer = null;
        c.store().moveCoins(conversation.userId, conversation.paid, 0, "company", "陪伴退款");
        push(c.store(), c.store().user(conversation.userId), "acc_order_teacher_cancel", conversation);
        return Call.ok();
    }

    /** The companion's switch: whether the user may extend the time. */
    private Object reorder(Call c) {
        Store.Conversation conversation = party(c, intOf(c.required("conversation_id")));
        if (!conversation.teacherId.equals(c.requireUser().id)) {
            throw Call.fail(403, "只有陪伴师可以设置续单");
        }
        conversation.reorder = "yes".equals(c.required("is_reorder"));
        return none();
    }

    /** The guest or the clock ends the conversation; the user's assistant then asks for a rating (company_evaluate). */
    private Object close(Call c) {
        Store.Conversation conversation = party(c, intOf(c.required("conversation_id")));
        boolean ended = "starting".equals(conversation.status);
        c.store().closeConversation(conversation);
        if (ended) {
            askRating(c.store(), conversation);
        }
        return none();
    }

    /** The assistant account's message (AssistantModel; ActionRouter.dealMessage shows it as a notification whose id is the conversation). */
    private static void askRating(Store store, Store.Conversation conversation) {
        Store.User user = store.user(conversation.userId);
        Store.User teacher = store.user(conversation.teacherId);
        IMMessage message = MessageBuilder.createTextMessage(String.valueOf(user.wfId), SessionTypeEnum.P2P, "为本次陪伴评价");
        message.setFromAccount(ASSISTANT_ACCOUNT);
        Map<String, Object> extension = new LinkedHashMap<>();
        extension.put("systemType", "company_evaluate");
        extension.put("show_type", "notice");
        extension.put("title", "为本次陪伴评价");
        extension.put("sub_title", "你和" + teacher.name + "的陪伴已结束，说说你的感受吧");
        extension.put("image_url", teacher.avatar);
        extension.put("skip_url", "");
        extension.put("id", String.valueOf(conversation.id));
        message.setRemoteExtension(extension);
        NimBus.hostSend(message);
    }

    /** The user ends every conversation under way (logging out during one). */
    private Object endAll(Call c) {
        Store.User user = c.requireUser();
        for (Store.Conversation conversation : c.store().conversationsOf(user.id)) {
            if ("starting".equals(conversation.status)) {
                c.store().closeConversation(conversation);
            }
        }
        return Call.ok();
    }

    /** The user rates a finished conversation once: happy or common. */
    private Object evaluate(Call c) {
        Store.Conversation conversation = party(c, intOf(c.required("conversation_id")));
        String type = c.required("type");
        if (!conversation.userId.equals(c.requireUser().id)) {
            throw Call.fail(403, "只有下单用户可以评价");
        }
        if (!type.equals("happy") && !type.equals("common")) {
            throw Call.fail(400, "参数错误: type");
        }
        synchronized (c.store()) {
            if (!"over".equals(conversation.status)) {
                throw Call.fail(400, "陪伴尚未结束");
            }
            if (conversation.rating != null) {
                throw Call.fail(400, "已评价过");
            }
            conversation.rating = type;
        }
        return Call.ok();
    }

    private Object complain(Call c) {
        Store.Conversation conversation = party(c, intOf(c.required("conversation_id")));
        Map<String, String> complaint = new HashMap<>();
        complaint.put("user_id", c.requireUser().id);
        complaint.put("details", c.required("details"));
        complaint.put("is_anonymity", c.param("is_anonymity", "no"));
        synchronized (c.store()) {
            conversation.complaints.add(complaint);
        }
        return Call.ok();
    }

    // ---- red packets ---------------------------------------------------------------------------------------

    /** A packet as SendRedPacketModel reads it. */
    private static JsonObject packetJson(Store.Packet packet) {
        JsonObject json = Call.ok();
        json.addProperty("id", String.valueOf(packet.id));
        json.addProperty("packet_id", String.valueOf(packet.id));
        json.addProperty("obj_id", packet.conversationId);
        json.addProperty("obj_type", "12");
        json.addProperty("user_id", packet.fromId);
        json.addProperty("to_user_id", packet.toId);
        json.addProperty("coin", String.valueOf(packet.coin));
        json.addProperty("word", packet.word);
        json.addProperty("packet_type", "exclusive");
        json.addProperty("number", 1);
        json.addProperty("status", packet.receivedAt == null ? "unreceived" : "received");
        json.addProperty("created_at", packet.createdAt.format(TIME));
        json.addProperty("received_at", packet.receivedAt == null ? "" : packet.receivedAt.format(TIME));
        return json;
    }

    private static Store.Packet packetOf(Call c) {
        Store.Packet packet = c.store().packet(intOf(c.required("packet_id")));
        if (packet == null) {
            throw Call.fail(404, "红包不存在");
        }
        return packet;
    }

    private Object packet(Call c) {
        Store.User user = c.requireUser();
        Store.Packet packet = packetOf(c);
        if (!packet.fromId.equals(user.id) && !packet.toId.equals(user.id)) {
            throw Call.fail(403, "不是你的红包");
        }
        return packetJson(packet);
    }

    /** One side of a conversation gives the other a packet of coins from the balance (obj_id: the conversation). */
    private Object givePacket(Call c) {
        Store.User user = c.requireUser();
        Store.Conversation conversation = party(c, intOf(c.required("obj_id")));
        int coin = c.intParam("coin", 0);
        if (coin <= 0) {
            throw Call.fail(400, "红包金额不能为空");
        }
        Store.User to = other(c, conversation);
        if (!to.id.equals(c.required("to_user_id"))) {
            throw Call.fail(400, "只能给本次陪伴的对方发红包");
        }
        if (!c.store().moveCoins(user.id, -coin, 0, "packet", "陪伴红包-" + to.name)) {
            throw Call.fail(400, "N币余额不足，请先充值");
        }
        return packetJson(c.store().addPacket(user.id, to.id, conversation.id, coin, c.param("word", "")));
    }

    /** The receiver opens the packet once: its coins go to their balance. */
    private Object receivePacket(Call c) {
        Store.User user = c.requireUser();
        Store.Packet packet = packetOf(c);
        if (!packet.toId.equals(user.id)) {
            throw Call.fail(403, "这个红包不是给你的");
        }
        JsonObject json = Call.ok();
        synchronized (c.store()) {
            if (packet.receivedAt != null) {
                json.addProperty("status", "already");
                json.addProperty("msg", "红包已领取过了");
                return json;
            }
            packet.receivedAt = LocalDateTime.now().withNano(0);
            c.store().moveCoins(user.id, packet.coin, 0, "packet", "领取陪伴红包");
        }
        json.addProperty("status", "received");
        json.addProperty("coin", String.valueOf(packet.coin));
        return json;
    }

    // ---- offers in live rooms ------------------------------------------------------------------------------

    private Object linkMicConfig(Call c) {
        Store store = c.store();
        JsonObject json = Call.ok();
        json.addProperty("min_duration", store.linkMicMinMinutes);
        json.addProperty("max_duration", store.linkMicMaxMinutes);
        json.addProperty("min_price", store.linkMicMinPrice);
        json.addProperty("max_price", store.linkMicMaxPrice);
        return json;
    }

    /** A companion offers time in a room (obj_type/obj_id) within the operator's bounds, as ChatRoomModel. */
    private Object sponsor(Call c) {
        Store.User user = c.requireUser();
        companionOf(c, user.id);
        Store store = c.store();
        int minutes = c.intParam("company_duration", 0);
        int price = c.intParam("company_price", 0);
        if (minutes < store.linkMicMinMinutes || minutes > store.linkMicMaxMinutes) {
            throw Call.fail(400, "陪伴时长应在" + store.linkMicMinMinutes + "-" + store.linkMicMaxMinutes + "分钟");
        }
        if (price < store.linkMicMinPrice || price > store.linkMicMaxPrice) {
            throw Call.fail(400, "陪伴价格应在" + store.linkMicMinPrice + "-" + store.linkMicMaxPrice + "N币");
        }
        String objType = c.required("obj_type");
        String objId = c.required("obj_id");
        Store.LinkMic link;
        synchronized (store) {
            if (store.openLinkMic(objType, objId) != null) {
                throw Call.fail(400, "房间里已有等待接通的陪聊");
            }
            link = store.addLinkMic(user.id, objType, objId, minutes, price, c.required("serve_introduction"));
            link.showMinutes = c.intParam("show_duration", link.showMinutes);
        }
        JsonObject json = Call.ok();
        json.addProperty("id", link.id);
        json.addProperty("user_id", user.id);
        json.addProperty("obj_id", link.objId);
        json.addProperty("obj_type", link.objType);
        json.addProperty("company_duration", link.minutes);
        json.addProperty("company_price", link.price);
        json.addProperty("introduction", store.teacherProfile(user.id).introduction);
        json.addProperty("serve_introduction", link.introduction);
        json.addProperty("show_duration", link.showMinutes);
        json.addProperty("created_at", link.createdAt.format(TIME));
        json.addProperty("updated_at", link.createdAt.format(TIME));
        json.addProperty("past_time", 0);
        json.addProperty("server_time", link.createdAt.plusMinutes(link.showMinutes).format(TIME));
        return json;
    }

    /** The offer waiting in a room, as SimpleChatRoomModel; none: no data. */
    private Object openLinkMic(Call c) {
        Store.LinkMic link = c.store().openLinkMic(c.required("obj_type"), c.required("obj_id"));
        if (link == null) {
            return none();
        }
        Store.User teacher = c.store().user(link.teacherId);
        JsonObject json = Call.ok();
        json.addProperty("id", link.id);
        json.addProperty("wfId", teacher.wfId);
        json.addProperty("user_id", teacher.id);
        json.addProperty("user_name", teacher.name);
        json.addProperty("gender", teacher.gender);
        json.addProperty("avatar", teacher.avatar);
        json.addProperty("past_time", Duration.between(link.createdAt, LocalDateTime.now()).getSeconds());
        json.addProperty("server_time", link.createdAt.plusMinutes(link.showMinutes).format(TIME));
        return json;
    }

    private static Store.LinkMic openLinkOf(Call c, int id) {
        Store.LinkMic link = c.store().linkMic(id);
        if (link == null || !link.open) {
            throw Call.fail(404, "陪聊邀请已结束");
        }
        return link;
    }

    /** An offer with its companion's card (TeacherInfoModel: id is the offer's). */
    private Object linkMic(Call c) {
        Store.LinkMic link = openLinkOf(c, intOf(c.rest()));
        JsonObject json = teacherJson(c.store(), companionOf(c, link.teacherId));
        json.addProperty("id", link.id);
        json.addProperty("company_price", link.price);
        json.addProperty("company_duration", link.minutes);
        json.addProperty("serve_introduction", link.introduction);
        json.addProperty("past_time", Duration.between(link.createdAt, LocalDateTime.now()).getSeconds());
        json.addProperty("server_time", link.createdAt.plusMinutes(link.showMinutes).format(TIME));
        return json;
    }

    /** A member takes the offer: pays its price, and the conversation starts at once (the companion is told). */
    private Object joinLinkMic(Call c) {
        Store.User user = c.requireUser();
        Store store = c.store();
        Store.Conversation conversation;
        synchronized (store) {
            Store.LinkMic link = openLinkOf(c, c.intParam("id", 0));
            if (link.teacherId.equals(user.id)) {
                throw Call.fail(400, "不能接通自己的陪聊");
            }
            if (!store.moveCoins(user.id, -link.price, 0, "company", "连麦陪伴-" + store.user(link.teacherId).name)) {
                throw Call.fail(400, "N币余额不足，请先充值");
            }
            link.open = false;
            conversation = store.addConversation(user.id, link.teacherId, link.minutes, link.price);
            conversation.paid = link.price;
            store.startConversation(conversation);
        }
        push(store, store.user(conversation.teacherId), "acc_order_link_mic", conversation);
        JsonObject json = Call.ok();
        json.add("conversation", conversationJson(store, conversation));
        return json;
    }

    /** The companion takes the offer back (a Boolean answer). */
    private Object cancelLinkMic(Call c) {
        Store.User user = c.requireUser();
        Store.LinkMic link = openLinkOf(c, c.intParam("id", 0));
        if (!link.teacherId.equals(user.id)) {
            throw Call.fail(403, "只有发起人可以取消");
        }
        link.open = false;
        return true;
    }

    // ---- becoming a companion, skills, profile ---------------------------------------------------------------

    /** The application form of a user who is not a companion yet; the operator reviews it (Store.approveApplication). */
    private Object apply(Call c) {
        Store.User user = c.requireUser();
        if (c.store().companion(user.id) != null) {
            throw Call.fail(400, "你已经是陪伴师了");
        }
        if (c.store().skill(c.intParam("skill_id", 0)) == null) {
            throw Call.fail(400, "请选择技能");
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String field : APPLY_FIELDS) {
            if (c.param(field) != null) {
                form.put(field, c.param(field));
            }
        }
        c.store().apply(user.id, form);
        return Call.ok();
    }

    /** Every skill the operator offers as SkillModel: the user's status in it and which attributes they chose. */
    private Object skillSettings(Call c) {
        Store.User user = c.requireUser();
        Map<Integer, Store.TeacherSkill> mine = new HashMap<>();
        for (Store.TeacherSkill skill : c.store().teacherSkills(user.id)) {
            mine.put(skill.skill.id, skill);
        }
        JsonArray list = new JsonArray();
        for (Store.Skill skill : c.store().skills()) {
            Store.TeacherSkill held = mine.get(skill.id);
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(skill.id));
            row.addProperty("name", skill.name);
            row.addProperty("introduction", held == null ? "" : held.introduce);
            row.addProperty("color", skill.color);
            row.addProperty("bg", skill.iconUrl);
            row.addProperty("status", held == null ? "no_open" : held.status);
            row.addProperty("need_check", c.store().skillNeedsCheck(skill.id) ? "yes" : "no");
            row.addProperty("is_recommend", held != null && held.recommended ? "yes" : "no");
            row.add("attribute", attributesJson(c.store(), skill, held, true));
            list.add(row);
        }
        return list;
    }

    /** A companion asks for another skill (granted at once when the operator checks none). */
    private Object applySkill(Call c) {
        Store.User user = c.requireUser();
        companionOf(c, user.id);
        Store.Skill skill = c.store().skill(c.intParam("skill_id", 0));
        if (skill == null) {
            throw Call.fail(400, "请选择技能");
        }
        List<Integer> attributes = new ArrayList<>();
        String ids = c.param("attribute_id");
        if (ids != null && !ids.isEmpty()) {
            JsonParser.parseString(ids).getAsJsonArray().forEach(e -> attributes.add(e.getAsInt()));
        }
        synchronized (c.store()) {
            c.store().applySkill(user.id, skill, attributes);
            if (!c.store().skillNeedsCheck(skill.id)) {
                c.store().grantSkill(user.id, skill);
            }
        }
        return Call.ok();
    }

    /**
     * A companion edits the card: price, age, city, voice, signature, introduction, pictures ([{"url"}]), and
     * skill_attribute ([{skill_id, attribute_id, is_recommend, introduce}]): the entries of one skill are its
     * attributes (and introduction); a save of several skills at once sets only which one is recommended.
     */
    private Object editTeacher(Call c) {
        Store.User user = c.requireUser();
        if (!c.rest().equals(user.id)) {
            throw Call.fail(403, "只能修改自己的资料");
        }
        Store.Companion companion = companionOf(c, user.id);
        Store store = c.store();
        synchronized (store) {
            Store.TeacherProfile profile = store.teacherProfile(user.id);
            companion.price = c.intParam("price", companion.price);
            companion.age = c.param("age", companion.age);
            companion.city = c.param("city", companion.city);
            companion.voiceUrl = c.param("voice", companion.voiceUrl);
            user.signature = c.param("signature", user.signature);
            profile.introduction = c.param("introduction", profile.introduction);
            if (c.param("picture") != null) {
                profile.pictures.clear();
                for (JsonElement picture : JsonParser.parseString(c.param("picture")).getAsJsonArray()) {
                    profile.pictures.add(picture.getAsJsonObject().get("url").getAsString());
                }
            }
            if (c.param("skill_attribute") != null) {
                Map<Integer, List<JsonObject>> bySkill = new LinkedHashMap<>();
                for (JsonElement entry : JsonParser.parseString(c.param("skill_attribute")).getAsJsonArray()) {
                    bySkill.computeIfAbsent(entry.getAsJsonObject().get("skill_id").getAsInt(), k -> new ArrayList<>()).add(entry.getAsJsonObject());
                }
                for (Map.Entry<Integer, List<JsonObject>> skill : bySkill.entrySet()) {
                    Store.TeacherSkill held = profile.skills.get(skill.getKey());
                    if (held == null || !"open".equals(held.status)) {
                        throw Call.fail(400, "技能未开通");
                    }
                    JsonObject first = skill.getValue().get(0);
                    if (first.has("is_recommend") && "yes".equals(first.get("is_recommend").getAsString())) {
                        for (Store.TeacherSkill other : profile.skills.values()) {
                            other.recommended = other == held;
                        }
                    }
                    if (bySkill.size() == 1) {
                        held.attributes.clear();
                        for (JsonObject entry : skill.getValue()) {
                            held.attributes.add(entry.get("attribute_id").getAsInt());
                        }
                        if (first.has("introduce")) {
                            held.introduce = first.get("introduce").getAsString();
                        }
                    }
                }
            }
        }
        return Call.ok();
    }

    /** Companions online to recommend (CompanyPersonModel), the caller left out. */
    private Object recommend(Call c) {
        Store.User me = c.user();
        JsonArray list = new JsonArray();
        for (Store.Companion companion : c.store().companions(0)) {
            if (!companion.online || (me != null && me.id.equals(companion.userId))) {
                continue;
            }
            Store.User user = c.store().user(companion.userId);
            JsonObject row = new JsonObject();
            row.addProperty("id", user.id);
            row.addProperty("user_id", user.id);
            row.addProperty("user_name", user.name);
            row.addProperty("avatar", user.avatar);
            row.addProperty("content", user.signature);
            row.addProperty("gender", user.gender);
            row.addProperty("age", companion.age.matches("\\d+") ? Integer.parseInt(companion.age) : 0);
            list.add(row);
        }
        return list;
    }
}
