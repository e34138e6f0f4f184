// Part of the API stand-in (see ApiServer): the paths of the user module (user.api.UserApi): login by
// phone with the code sent by /user/verify/code (a new phone registers) or with a password,
// register, reset and change the password, change the phone after proving the old one, and the
// app report sent before one-click login, whom to follow after the first login and following them;
// the daily sign-in notice (sent through the IM stand-in), the new-user award and the live pushed
// to a new user who leaves the app.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.standin.NimBus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class UserHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        server.on("POST", "/user/login", this::login);
        server.on("POST", "/user/register", this::register);
        server.on("POST", "/user/forget/pwd", this::resetPassword);
        server.on("POST", "/user/change/pwd", this::resetPassword);
        server.on("POST", "/user/verify/old_phone", this::verifyOldPhone);
        server.on("POST", "/user/change/phone", this::changePhone);
        server.on("PATCH", "/admin/operation/app/report", this::appReport);
        server.on("GET", "/user/follow/sug/list", this::followSuggestions);
        server.on("POST", "/user/batch/follow", this::batchFollow);
        server.on("GET", "/ncoin/award/new/user", this::newUserAward);
        server.on("POST", "/ncoin/award/new/user", this::claimNewUserAward);
        server.on("GET", "/interaction/live/one", this::newUserLivePush);
        // who may send the caller letters (1 everyone, 0 nobody, -1 only whom the caller follows)
        server.on("PATCH", "/user/privacy/letter", c -> {
            int status = c.intParam("status", 1);
            if (status < -1 || status > 1) {
                throw Call.fail(400, "参数错误: status");
            }
            c.store().setLetterPrivacy(c.requireUser(), status);
            return Call.state(true);
        });
    }

    /**
     * The day's sign-in, on the user's first entry of the day (the app fetches its own profile
     * at each start of the main screen, a fresh login included): the system account (20000000)
     * sends the user's IM account the notice user_daily_sign_in with the run of days.
     */
    static void signInToday(Store store, Store.User user) {
        Store.SignIn signIn = store.signIn(user.id, LocalDate.now());
        if (signIn == null) {
            return;
        }
        JsonObject options = new JsonObject();
        options.addProperty("award_warm", signIn.award);
        options.addProperty("continuous_day", signIn.continuousDays);
        options.addProperty("remain_day", Store.SIGN_IN_ROUND - signIn.continuousDays);
        options.addProperty("is_award_gift", signIn.continuousDays == Store.SIGN_IN_ROUND ? 1 : 0);
        options.addProperty("gift_url", store.signInGiftUrl);
        options.addProperty("gift_name", store.signInGiftName);
        JsonObject content = new JsonObject();
        content.addProperty("systemType", "user_daily_sign_in");
        content.add("options", options);
        CustomNotification notice = new CustomNotification();
        notice.setFromAccount("20000000");
        notice.setSessionId(String.valueOf(user.wfId));
        notice.setContent(content.toString());
        NimBus.hostSendCustomNotification(notice);
    }

    /** The N-coins the user may claim as a new user (AwardModel); refused when not new or claimed. */
    private Object newUserAward(Call c) {
        Store.User user = c.requireUser();
        if (!c.store().mayClaimNewUserAward(user)) {
            throw Call.fail(500, ""); // nothing to claim: the app shows nothing (a msg would be toasted in every room)
        }
        JsonObject json = Call.ok();
        json.addProperty("coin", c.store().newUserAwardCoins);
        return json;
    }

    /** Claims the award where it was offered (type live with obj_id, else channel): the coins go to the balance. */
    private Object claimNewUserAward(Call c) {
        Store.User user = c.requireUser();
        int coins = c.store().newUserAwardCoins;
        if (!c.store().claimNewUserAward(user)) {
            throw Call.fail(400, "新人大礼包已领取");
        }
        JsonObject json = Call.ok();
        json.addProperty("coin", coins);
        return json;
    }

    /** A new user (in the first week) leaving the app is pushed the fullest live of another host; status 1 when one was pushed. */
    private Object newUserLivePush(Call c) {
        Store.User user = c.requireUser();
        if (c.store().remainDays(user) == 0) {
            return Call.state(false);
        }
        for (Store.Room room : c.store().rooms()) {
            if (room.live && !room.hostId.equals(user.id)) {
                c.store().addNewUserLivePush(user.id, room.id);
                return Call.state(true);
            }
        }
        return Call.state(false);
    }

    /** The signed-in user as the login answer (UserInfo): the profile with its tokens and switches. */
    static JsonObject loginJson(Store store, Store.User user) {
        JsonObject json = BaseHandler.userJson(store, user, true);
        json.addProperty("token", user.token);
        json.addProperty("im_token", user.token);
        JsonObject switches = new JsonObject();
        switches.addProperty("is_register", user.newlyRegistered ? 1 : 0);
        // 0: the app shows whom to follow next (once, after the first login).
        switches.addProperty("is_follow_sug", user.followSuggested ? 1 : 0);
        json.add("switch", switches);
        user.newlyRegistered = false;
        return json;
    }

    private Object login(Call c) {
        String phone = c.required("phone");
        String code = c.param("code");
        String password = c.param("password");
        Store.User user = c.store().userByPhone(phone);
        if (code != null && !code.isEmpty()) {
            checkCode(c, phone, code);
            if (user == null) {
                user = c.store().createUser(phone, "暖心用户" + phone.substring(phone.length() - 4), 0);
            }
        } else if (password != null && !password.isEmpty()) {
            if (user == null || user.passwordHash == null || !user.passwordHash.equals(hash(password))) {
                throw Call.fail(400, "手机号或密码错误");
            }
        } else {
            throw Call.fail(400, "请输入验证码或密码");
        }
        return loginJson(c.store(), user);
    }

    private Object register(Call c) {
        String phone = c.required("phone");
        checkCode(c, phone, c.required("code"));
        if (c.store().userByPhone(phone) != null) {
            throw Call.fail(400, "该手机号已注册");
        }
        Store.User user = c.store().createUser(phone, "暖心用户" + phone.substring(phone.length() - 4), 0);
        user.passwordHash = hash(checkPassword(c.required("password")));
        return loginJson(c.store(), user);
    }

    private Object resetPassword(Call c) {
        String phone = c.required("phone");
        checkCode(c, phone, c.required("code"));
        Store.User user = c.store().userByPhone(phone);
        if (user == null) {
            throw Call.fail(404, "该手机号未注册");
        }
        user.passwordHash = hash(checkPassword(c.required("password")));
        return Call.state(true);
    }

    private Object verifyOldPhone(Call c) {
        Store.User user = c.requireUser();
        checkCode(c, user.phone, c.required("code"));
        user.phoneProven = true;
        return Call.state(true);
    }

    private Object changePhone(Call c) {
        Store.User user = c.requireUser();
        if (!user.phoneProven) {
            throw Call.fail(403, "请先验证原手机号");
        }
        String phone = c.required("phone");
        checkCode(c, phone, c.required("code"));
        if (c.store().userByPhone(phone) != null) {
            throw Call.fail(400, "该手机号已绑定其他账号");
        }
        user.phone = phone;
        user.phoneProven = false;
        return Call.state(true);
    }

    /** Up to nine others the user neither follows nor is blacked by, as UserFollowModel; with the live (obj_type 6) of the first on air. */
    private Object followSuggestions(Call c) {
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        Store.Room live = null;
        for (Store.User other : c.store().users()) {
            if (list.size() < 9 && !other.id.equals(user.id) && !c.store().isFollowing(user.id, other.id)
                    && !c.store().isBlack(other.id, user.id) && !c.store().isBlack(user.id, other.id)) {
                list.add(BaseHandler.userJson(c.store(), other, false));
                live = live != null ? live : c.store().liveOf(other.id);
            }
        }
        user.followSuggested = true;
        JsonObject json = Call.ok();
        json.add("list", list);
        json.addProperty("obj_type", live == null ? 0 : 6);
        json.addProperty("obj_id", live == null ? 0 : live.id);
        json.addProperty("live_id", live == null ? 0 : live.id);
        return json;
    }

    /** Follows every user of user_ids (a JSON array); the app takes code 1 as done. */
    private Object batchFollow(Call c) {
        Store.User user = c.requireUser();
        JsonArray ids = JsonParser.parseString(c.required("user_ids")).getAsJsonArray();
        for (JsonElement id : ids) {
            if (c.store().user(id.getAsString()) == null || id.getAsString().equals(user.id)) {
                throw Call.fail(400, "用户不存在: " + id.getAsString());
            }
        }
        for (JsonElement id : ids) {
            c.store().follow(user.id, id.getAsString());
        }
        JsonObject json = new JsonObject();
        json.addProperty("code", 1);
        json.addProperty("msg", "关注成功");
        return json;
    }

    private Object appReport(Call c) {
        Map<String, String> report = new HashMap<>();
        for (String key : new String[]{"app_id", "app_name", "app_version", "channel", "imei", "device_sn"}) {
            report.put(key, c.param(key));
        }
        if (report.get("device_sn") == null) {
            throw Call.fail(400, "缺少参数: device_sn");
        }
        c.store().addAppReport(report);
        return Call.state(true);
    }

    private static void checkCode(Call c, String phone, String code) {
        if (!c.store().useVerifyCode(phone, code)) {
            throw Call.fail(400, "验证码错误");
        }
    }

    private static String checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw Call.fail(400, "密码为6-20位");
        }
        return password;
    }

    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
