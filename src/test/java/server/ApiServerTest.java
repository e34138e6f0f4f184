package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules of the API stand-in that the start-up rests on, asked over HTTP as the app asks. */
public class ApiServerTest {

    private ApiServer server;
    private Store.User user;

    @Before
    public void start() throws Exception {
        server = ApiServer.start();
        user = server.store().createUser("13800000001", "小暖", 2);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void followTogglesAndCountsShowInTheUserInfo() throws Exception {
        Store.User other = server.store().createUser("13800000002", "小流", 1);
        assertEquals(1, call("POST", "/interaction/follow", "follow_uid=" + other.id, user).get("status").getAsInt());
        assertEquals(1, call("GET", "/interaction/follow/status/one?follow_uid=" + other.id, null, user).get("status").getAsInt());
        JsonObject info = call("GET", "/user/user_info?user_id=" + other.id + "&is_extension=1", null, user);
        assertEquals(1, info.getAsJsonObject("extension").get("fans_num").getAsInt());
        assertEquals(0, call("POST", "/interaction/follow", "follow_uid=" + other.id, user).get("status").getAsInt());
        assertEquals(400, call("POST", "/interaction/follow", "follow_uid=" + user.id, user).get("code").getAsInt());
        assertEquals(401, call("POST", "/interaction/follow", "follow_uid=" + other.id, null).get("code").getAsInt());
    }

    @Test
    public void launchAlertIsTheNewestNotYetShownAndTheRechargeOfferEndsWithTodaysRecharge() throws Exception {
        assertTrue(call("GET", "/index/ads/v2/launch_alert?last_id=0", null, user).get("data").isJsonNull());
        server.store().addLaunchAlert("http://img/1.png", "http://h5/1");
        Store.LaunchAlert second = server.store().addLaunchAlert("http://img/2.png", "http://h5/2");
        JsonObject data = call("GET", "/index/ads/v2/launch_alert?last_id=0", null, user).getAsJsonObject("data");
        assertEquals(String.valueOf(second.id), data.get("id").getAsString());
        assertTrue(call("GET", "/index/ads/v2/launch_alert?last_id=" + second.id, null, user).get("data").isJsonNull());

        assertEquals(1, call("GET", "/ncoin/recharge/today/first", null, user).get("is_first").getAsInt());
        server.store().addRecharge(user.id, 60, LocalDate.now());
        assertEquals(0, call("GET", "/ncoin/recharge/today/first", null, user).get("is_first").getAsInt());
    }

    @Test
    public void noticeSetupAnswersWhetherTheOptionWasSetBefore() throws Exception {
        String form = "user_id=" + user.id + "&option=show_level&status=1";
        assertEquals(0, call("PATCH", "/user/notice/setup", form, user).get("status").getAsInt());
        assertEquals(1, call("PATCH", "/user/notice/setup", form, user).get("status").getAsInt());
    }

    @Test
    public void updateCheckOffersOnlyANewerRelease() throws Exception {
        server.store().publishRelease("nl20181218", "1.1.10", "暖心", "修复问题", 2, "com.velviria.feelsowarm", new byte[]{1, 2, 3});
        JsonObject newer = call("GET", "/app/version?appid=nl20181218&version=1.1.9", null, null);
        assertEquals(1, newer.get("isUpdate").getAsInt());
        assertEquals("1.1.10", newer.get("appVerion").getAsString());
        assertTrue(newer.get("appUrl").getAsString().startsWith(server.url() + "/files/"));
        assertEquals(0, call("GET", "/app/version?appid=nl20181218&version=1.1.10", null, null).get("isUpdate").getAsInt());
        assertEquals(0, call("GET", "/app/version?appid=other&version=1.0", null, null).get("isUpdate").getAsInt());
    }

    @Test
    public void codeLoginRegistersANewPhoneAndACodeIsGoodOnce() throws Exception {
        assertEquals(400, call("POST", "/user/verify/code", "phone=123", null).get("code").getAsInt());
        call("POST", "/user/verify/code", "phone=13900000009", null);
        String code = server.store().verifyCode("13900000009");
        assertEquals(400, call("POST", "/user/login", "phone=13900000009&code=000000x", null).get("code").getAsInt());
        JsonObject login = call("POST", "/user/login", "phone=13900000009&code=" + code, null);
        assertEquals(server.store().userByPhone("13900000009").token, login.get("token").getAsString());
        assertEquals(1, login.getAsJsonObject("switch").get("is_register").getAsInt());
        assertEquals(400, call("POST", "/user/login", "phone=13900000009&code=" + code, null).get("code").getAsInt());
    }

    private JsonObject call(String method, String pathAndQuery, String form, Store.User as) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + pathAndQuery)
                .method(method, form == null ? null : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form));
        if (as != null) {
            request.header("token", as.token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
