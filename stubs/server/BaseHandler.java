// Part of the API stand-in (see ApiServer): the paths of the base layer (base.http.HttpApi,
// base.core.api.RemoteApi, the service helpers): user look-up and profile, device accounts,
// verification codes, black list and private-letter permission, follow, collect, praise, report,
// share, file upload (served back under /files/), the ad slots and the coin balance.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/user/user_info", this::userInfo);
        server.on("POST", "/user/info", this::updateUserInfo);
        server.on("PATCH", "/user/device/account", this::bindDeviceAccount);
        server.on("POST", "/user/verify/code", this::sendVerifyCode);
        server.on("POST", "/user/black", c -> setBlack(c, true));
        server.on("POST", "/user/black/cancel", c -> setBlack(c, false));
        server.on("GET", "/user/black/status", c -> Call.state(c.store().isBlack(c.required("user_id"), c.required("black_uid"))));
        server.on("GET", "/user/privacy/letter", this::letterAllowed);
        server.on("POST", "/interaction/follow", this::follow);
        server.on("GET", "/interaction/follow/status/one", c -> Call.state(c.store().isFollowing(c.requireUser().id, c.required("follow_uid"))));
        server.on("POST", "/interaction/collect", this::collect);
        server.on("GET", "/interaction/collect/status", c -> Call.state(c.store().isCollected(c.requireUser().id, c.intParam("obj_type", 0), c.required("obj_id"))));
        server.on("POST", "/interaction/praise", c -> Call.state(c.store().togglePraise(c.requireUser().id, c.intParam("obj_type", 0), c.required("obj_id"))));
        server.on("POST", "/interaction/report", this::report);
        server.on("POST", "/interaction/share", this::share);
        server.on("POST", "/upload/file", this::upload);
        server.on("GET", "/files/*", this::download);
        server.on("GET", "/index/v3/ads", this::ads);
        server.on("GET", "/ncoin/balance", this::balance);
    }

    /** A user as UserInfo reads it; with extension the counts of the Me page. */
    public static JsonObject userJson(Store store, Store.User user, boolean extension) {
        JsonObject json = Call.ok();
        json.addProperty("id", user.id);
        json.addProperty("wf_id", user.wfId);
        json.addProperty("user_name", user.name);
        json.addProperty("phone", user.phone);
        json.addProperty("gender", user.gender);
        json.addProperty("avatar", user.avatar);
        json.addProperty("birthday", user.birthday);
        json.addProperty("signature", user.signature);
        json.addProperty("description", user.description);
        json.addProperty("address", user.address);
        json.addProperty("created_at", user.registeredAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        json.addProperty("remain_day", store.remainDays(user));
        json.addProperty("type", user.type);
        JsonObject label = new JsonObject();
        label.addProperty("wealth_grade", user.wealthGrade);
        label.addProperty("is_accompany", store.companion(user.id) != null ? 1 : 0);
        json.add("label", label);
        MineHandler.userFields(store, user, json, label);
        if (extension) {
            JsonObject ext = new JsonObject();
            ext.addProperty("follow_num", store.followCount(user.id));
            ext.addProperty("fans_num", store.fansCount(user.id));
            ext.addProperty("collect_num", store.collectCount(user.id));
            ext.addProperty("praise_num", store.praiseCount(user.id));
            ext.addProperty("is_admin", user.admin ? 1 : 0);
            json.add("extension", ext);
        }
        return json;
    }

    private Object userInfo(Call c) {
        Store.User user = c.store().user(c.required("user_id"));
        if (user == null) {
            throw Call.fail(404, "用户不存在");
        }
        if (user == c.user()) {
            UserHandler.signInToday(c.store(), user);
        }
        return userJson(c.store(), user, c.intParam("is_extension", 0) == 1);
    }

    private Object updateUserInfo(Call c) {
        Store.User user = c.requireUser();
        user.avatar = c.param("avatar", user.avatar);
        user.name = c.param("user_name", user.name);
        user.gender = c.intParam("gender", user.gender);
        user.address = c.param("address", user.address);
        user.birthday = Long.parseLong(c.param("birthday", String.valueOf(user.birthday)));
        user.signature = c.param("signature", user.signature);
        user.description = c.param("description", user.description);
        JsonObject json = new JsonObject(); // the profile page takes code 1 as saved
        json.addProperty("code", 1);
        json.addProperty("msg", "修改成功");
        return json;
    }

    /** A push or device id bound to the signed-in user, or to the device (device_sn) before login. */
    private Object bindDeviceAccount(Call c) {
        Store.User user = c.user();
        String owner = user != null ? user.id : c.header("device_sn");
        if (owner == null) {
            throw Call.fail(400, "缺少设备号");
        }
        c.store().bindDeviceAccount(owner, c.required("type"), c.required("value"));
        return Call.state(true);
    }

    private Object sendVerifyCode(Call c) {
        String phone = c.required("phone");
        if (!phone.matches("1\\d{10}")) {
            throw Call.fail(400, "手机号格式不正确");
        }
        c.store().issueVerifyCode(phone);
        return Call.state(true);
    }

    private Object setBlack(Call c, boolean black) {
        Store.User user = c.requireUser();
        String other = c.required("black_uid");
        c.store().setBlack(user.id, other, black);
        Store.User blocked = c.store().user(other);
        if (black && blocked != null) { // the app server puts the block on the IM side too; the app takes it off there itself
            com.netease.nimlib.standin.NimBus.hostAddToBlackList(String.valueOf(user.wfId), String.valueOf(blocked.wfId));
        }
        if (black && c.store().isFollowing(user.id, other)) {
            c.store().toggleFollow(user.id, other);
        }
        return Call.state(true);
    }

    /** Whether the caller may send obj_uid a private letter: obj_uid takes letters (from whom obj_uid follows, if so set) and has not blacked the caller. */
    private Object letterAllowed(Call c) {
        Store.User user = c.requireUser();
        if (c.param("obj_uid") == null) { // the caller's own setting: 1 everyone, 0 nobody, -1 only whom the caller follows
            JsonObject json = Call.ok();
            json.addProperty("status", c.store().letterPrivacy(user));
            return json;
        }
        Store.User other = c.store().user(c.required("obj_uid"));
        if (other == null) {
            throw Call.fail(404, "用户不存在");
        }
        boolean allowed = other.acceptsLetters && !c.store().isBlack(other.id, user.id)
                && (c.store().letterPrivacy(other) != -1 || c.store().isFollowing(other.id, user.id));
        JsonObject json = Call.state(allowed);
        if (!allowed) { // the chat shows the answer's msg
            json.addProperty("msg", other.acceptsLetters && !c.store().isBlack(other.id, user.id) ? "对方只接收关注的人的私信"
                    : other.acceptsLetters ? "对方已将你拉黑" : "对方设置了不接收私信");
        }
        return json;
    }

    private Object follow(Call c) {
        Store.User user = c.requireUser();
        String other = c.required("follow_uid");
        if (other.equals(user.id)) {
            throw Call.fail(400, "不能关注自己");
        }
        if (c.store().user(other) == null) {
            throw Call.fail(404, "用户不存在");
        }
        if (c.store().isBlack(other, user.id)) {
            throw Call.fail(403, "对方已将你拉黑");
        }
        return Call.state(c.store().toggleFollow(user.id, other));
    }

    /** Collects, or with is_cancel=1 takes it back; without is_cancel it toggles. */
    private Object collect(Call c) {
        Store.User user = c.requireUser();
        String cancel = c.param("is_cancel");
        Boolean collect = cancel == null ? null : !"1".equals(cancel);
        return Call.state(c.store().setCollect(user.id, c.intParam("obj_type", 0), c.required("obj_id"), collect));
    }

    private Object report(Call c) {
        Store.User user = c.requireUser();
        Map<String, String> report = new HashMap<>();
        report.put("user_id", user.id);
        for (String key : new String[]{"obj_type", "obj_id", "obj_uid", "reason_type", "reason", "images"}) {
            report.put(key, c.param(key));
        }
        if (report.get("obj_id") == null && report.get("obj_uid") == null) {
            throw Call.fail(400, "缺少举报对象");
        }
        c.store().addReport(report);
        return Call.state(true);
    }

    private Object share(Call c) {
        JsonObject json = Call.ok();
        json.addProperty("status", 1);
        json.addProperty("share_num", c.store().addShare(c.intParam("obj_type", 0), c.required("obj_id")));
        return json;
    }

    private Object upload(Call c) {
        c.requireUser();
        Call.Upload file = c.file("file");
        if (file == null || file.bytes.length == 0) {
            throw Call.fail(400, "缺少文件");
        }
        String id = c.store().saveUpload(file.fileName, file.contentType, file.bytes);
        JsonObject json = Call.ok();
        json.addProperty("url", c.serverUrl() + "/files/" + id);
        json.addProperty("scene", c.param("scene", ""));
        return json;
    }

    private Object download(Call c) {
        Store.Stored stored = c.store().upload(c.rest());
        if (stored == null) {
            throw Call.fail(404, "文件不存在");
        }
        return new Call.Reply(200, stored.contentType == null ? "application/octet-stream" : stored.contentType, stored.bytes);
    }

    /** The ad slots as AdvertisementData reads them: launch and live single, the rest lists. */
    private Object ads(Call c) {
        JsonObject json = Call.ok();
        for (String slot : new String[]{"launch", "live"}) {
            List<Store.Ad> ads = c.store().ads(slot);
            if (!ads.isEmpty()) {
                json.add(slot, adJson(ads.get(ads.size() - 1)));
            }
        }
        for (String slot : new String[]{"company_page", "discovery", "judgement", "hear", "not_single_zone", "dynamic"}) {
            JsonArray list = new JsonArray();
            for (Store.Ad ad : c.store().ads(slot)) {
                list.add(adJson(ad));
            }
            json.add(slot, list);
        }
        return json;
    }

    private static JsonObject adJson(Store.Ad ad) {
        JsonObject json = new JsonObject();
        json.addProperty("origin_url", ad.imageUrl);
        json.addProperty("system_type", ad.type);
        json.addProperty("obj_id", ad.objId);
        json.addProperty("link", ad.link);
        return json;
    }

    private Object balance(Call c) {
        Store.User user = c.requireUser();
        JsonObject json = Call.ok();
        json.addProperty("coin", user.coin);
        json.addProperty("income_coin", user.incomeCoin);
        return json;
    }
}
