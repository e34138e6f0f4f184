// Part of the API stand-in (see ApiServer): the paths of the user module (user.api.UserApi): login by
// phone with the code sent by /user/verify/code (a new phone registers) or with a password,
// register, reset and change the password, change the phone after proving the old one.
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class UserHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        server.on("POST", "/user/login", this::login);
        server.on("POST", "/user/register", this::register);
        server.on("POST", "/user/forget/pwd", this::resetPassword);
        server.on("POST", "/user/change/pwd", this::resetPassword);
        server.on("POST", "/user/verify/old_phone", this::verifyOldPhone);
        server.on("POST", "/user/change/phone", this::changePhone);
    }

    /** The signed-in user as the login answer (UserInfo): the profile with its tokens and switches. */
    static JsonObject loginJson(Store store, Store.User user) {
        JsonObject json = BaseHandler.userJson(store, user, true);
        json.addProperty("token", user.token);
        json.addProperty("im_token", user.token);
        JsonObject switches = new JsonObject();
        switches.addProperty("is_register", user.newlyRegistered ? 1 : 0);
        switches.addProperty("is_follow_sug", 0);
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

    private static void checkCode(Call c, String phone, String code) {
        if (!c.store().useVerifyCode(phone, code)) {
            throw Call.fail(400, "验证码错误");
        }
    }

    private static String checkPassword(String password) {
        if (password.length() < 6 || password.length() > 16) {
            throw Call.fail(400, "密码为6-16位");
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
