// Part of the API stand-in (see ApiServer): the paths of the main screen's start-up (main.dialog,
// main.MainActivity, update.UpdateChecker): the launch alert, the first-recharge offer, the wealth
// level notice setting, the app config page, the new-user badge and the update check; and the two
// answers the start-up chain's live-recover check waits on (an unfinished companion session, an
// unfinished live); the plain pages of the sign-in dialog's task page and the privacy dialog's policy page.
package server;

import com.google.gson.JsonObject;

import java.time.LocalDate;

public class MainHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/index/ads/v2/launch_alert", this::launchAlert);
        server.on("GET", "/ncoin/recharge/today/first", this::firstRechargeToday);
        server.on("PATCH", "/user/notice/setup", this::noticeSetup);
        server.on("GET", "/html/config/app.html", this::config);
        server.on("GET", "/html/config/app_test.html", this::config);
        server.on("GET", "/app/version", this::version);
        server.on("GET", "/image/app/base_ic_mx.png", this::baseIcon);

        // start-up chain answers (main.dialog.LiveRecoverCondition): only these two of /company
        // and /live are answered here; the companion and live handlers own the rest.
        server.on("GET", "/live/userlive", this::userLive);
        // the H5 task page the daily sign-in dialog opens
        server.on("GET", "/myTask", this::taskPage);
        // the H5 privacy policy page the main screen's privacy dialog opens
        server.on("GET", "/privacyProtocol", this::privacyPage);
    }

    /** The new-user badge on the static host (HttpApi.getBaseIconUrl) can't be had: a plain pink dot, 16dp at xxhdpi. */
    private Object baseIcon(Call c) throws java.io.IOException {
        java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 48 * 48; i++) {
            int x = i % 48 - 24, y = i / 48 - 24;
            icon.setRGB(i % 48, i / 48, x * x + y * y < 24 * 24 ? 0xFFFF7A9A : 0);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(icon, "png", png);
        return new Call.Reply(200, "image/png", png.toByteArray());
    }

    /** The maker's H5 task page can't be had: a plain page that says which page was asked, for whom. */
    private Object taskPage(Call c) {
        Store.User user = c.user();
        String html = "<html><body><h3>我的任务 (H5 " + c.path() + ")</h3><p>"
                + (user == null ? "未登录" : "用户 " + user.name) + "</p></body></html>";
        return new Call.Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The maker's H5 privacy policy page can't be had: a plain page that says which page was asked. */
    private Object privacyPage(Call c) {
        String html = "<html><body><h3>隐私政策 (H5 " + c.path() + ")</h3></body></html>";
        return new Call.Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The live obj_uid hosts now, else their scheduled live not called off, as LiveModel; id 0 when none. */
    private Object userLive(Call c) {
        c.requireUser();
        String uid = c.required("obj_uid");
        Store.Room room = c.store().liveOf(uid);
        String type = room == null ? "foreshow" : "live";
        for (Store.Room r : c.store().rooms()) {
            Store.Live live = r.live && r.hostId.equals(uid) ? c.store().live(r.id) : null;
            if (room == null && live != null && "foreshow".equals(live.state) && !live.canceled) {
                room = r;
            }
        }
        JsonObject json = Call.ok();
        json.addProperty("id", room == null ? 0 : room.id);
        if (room != null) {
            json.addProperty("user_id", room.hostId);
            json.addProperty("wf_id", String.valueOf(c.store().user(room.hostId).wfId));
            json.addProperty("theme", room.theme);
            json.addProperty("image_url", room.imageUrl);
            json.addProperty("type", type);
            json.addProperty("channel", room.channel);
        }
        return json;
    }

    /** The newest alert after the last one the app showed (last_id), as LaunchAlertModel: data null when none. */
    private Object launchAlert(Call c) {
        Store.LaunchAlert alert = c.store().launchAlertAfter(c.intParam("last_id", 0));
        JsonObject json = Call.ok();
        if (alert == null) {
            json.add("data", null);
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("id", String.valueOf(alert.id));
            data.addProperty("img_url", alert.imageUrl);
            data.addProperty("skip_url", alert.skipUrl);
            json.add("data", data);
        }
        return json;
    }

    /** is_first 1 while the user has not recharged today (the offer of the day's first recharge). */
    private Object firstRechargeToday(Call c) {
        Store.User user = c.requireUser();
        JsonObject json = Call.ok();
        json.addProperty("is_first", c.store().hasRechargedOn(user.id, LocalDate.now()) ? 0 : 1);
        return json;
    }

    /**
     * Stores the user's notice option; status answers whether it had been set before (0: first
     * time, so the app shows the wealth level dialog).
     */
    private Object noticeSetup(Call c) {
        Store.User user = c.requireUser();
        if (!user.id.equals(c.param("user_id", user.id))) {
            throw Call.fail(403, "只能设置自己的通知");
        }
        if (c.param("status") == null) { // the message settings turn an option over: the answer is its new state
            int now = 1 - c.store().noticeStatus(user.id, c.required("option"));
            c.store().setNotice(user.id, c.required("option"), now);
            return Call.state(now == 1);
        }
        Integer before = c.store().setNotice(user.id, c.required("option"), c.intParam("status", 1));
        return Call.state(before != null);
    }

    /** The app's remote config (AppConfigBean) as the operator set it. */
    private Object config(Call c) {
        JsonObject json = Call.ok();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : c.store().config().entrySet()) {
            json.add(e.getKey(), e.getValue());
        }
        return json;
    }

    /** isUpdate 1 with the release's details when the app (appid) has a release newer than version. */
    private Object version(Call c) {
        Store.Release release = c.store().release(c.required("appid"));
        JsonObject json = new JsonObject();
        if (release == null || compareVersions(release.version, c.param("version", "0")) <= 0) {
            json.addProperty("isUpdate", 0);
            return json;
        }
        json.addProperty("isUpdate", 1);
        json.addProperty("isMyself", 1);
        json.addProperty("guideType", release.guideType);
        json.addProperty("appVerion", release.version);
        json.addProperty("appTitle", release.title);
        json.addProperty("appContent", release.content);
        json.addProperty("appUrl", c.serverUrl() + "/files/" + release.apkUploadId);
        json.addProperty("appBundle", release.bundle);
        return json;
    }

    /** Compares dotted versions number by number: 1.1.10 is newer than 1.1.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
