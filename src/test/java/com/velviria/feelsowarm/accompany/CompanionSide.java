package com.velviria.feelsowarm.accompany;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.Leftovers;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.accompany.util.AccompanyTimeoutManager;
import com.velviria.feelsowarm.accompany.util.SkillAuthUploader;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.AudioPlayer;
import com.velviria.feelsowarm.listen_component.util.ImMessageManager;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import server.Store;

/**
 * The other side of a companion job, as it reaches the app: another user's app calling the API
 * stand-in with that user's token (the stand-in pushes what it tells the app through the IM
 * stand-in), and that user's messages in a companion room's IM chat room. Also what the companion
 * tests leave behind in the process (IM login and observers, the room's shared state).
 */
public final class CompanionSide {

    private CompanionSide() {
    }

    /** A companion of the operator's skill 情感倾听 (attributes 失恋倾诉, 情绪疏导) at price 30. */
    public static Store.User companion(Store store, String phone, String name) {
        Store.Skill listen = store.skills().isEmpty() ? store.addSkill("情感倾听", "", "#FF8AA8") : store.skills().get(0);
        if (store.skillAttributes(listen.id).isEmpty()) {
            store.addSkillAttribute(listen, "失恋倾诉");
            store.addSkillAttribute(listen, "情绪疏导");
        }
        Store.User user = store.createUser(phone, name, 2);
        user.signature = "愿意听你说说心事";
        Store.Companion companion = store.makeCompanion(user.id, listen, "失恋倾诉");
        companion.price = 30;
        companion.age = "95";
        companion.city = "杭州";
        companion.voiceUrl = "https://voice.example/" + user.id + ".aac?duration=12";
        store.teacherProfile(user.id).introduction = "陪你聊聊天";
        return user;
    }

    /** What the user's app sends: a request to the stand-in with the user's token; the JSON it answers. */
    public static JsonElement call(AppRun run, Store.User as, String method, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        boolean query = method.equals("GET");
        HttpURLConnection http = (HttpURLConnection) new URL(run.server.url() + path + (query && form.length() > 0 ? "?" + form : "")).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("token", as.token);
        if (!query) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = http.getResponseCode();
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if (status >= 400) {
                throw new AssertionError(method + " " + path + ": " + body.toString("UTF-8"));
            }
            return JsonParser.parseString(body.toString("UTF-8"));
        }
    }

    /** A message of the user in a chat room, as their app sends it (ImHelper's extension keys). */
    static void say(Store.User from, String roomId, String text, Map<String, Object> action) {
        ChatRoomMessage message = action == null ? ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text)
                : ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, null);
        Map<String, Object> extension = new HashMap<>();
        extension.put("userId", from.id);
        extension.put("wf_id", from.wfId);
        extension.put("userName", from.name);
        extension.put("avatar", from.avatar);
        extension.put("actionType", "normal");
        if (action != null) {
            extension.putAll(action);
        }
        message.setRemoteExtension(extension);
        message.setFromAccount(String.valueOf(from.wfId));
        NimBus.hostSend(message);
    }

    /** With -Dcompanion.shots=true, draws the screen (or a dialog's window) to target/screens/companion-NAME.png. */
    static void look(android.view.View root, String name) throws java.io.IOException {
        if (Boolean.getBoolean("companion.shots")) {
            AppRun.shot(root, true, "companion-" + name);
        }
    }

    static void look(android.app.Activity screen, String name) throws java.io.IOException {
        look(screen.getWindow().getDecorView(), name);
    }

    /** The main screen, opened by the app's route, with its 陪聊 tab tapped. */
    static android.support.v4.app.FragmentActivity companionTab(AppRun run) {
        android.support.v4.app.FragmentActivity main = run.open("NL://main/main");
        com.velviria.feelsowarm.base.tablayout.TabLayout tabs = main.findViewById(com.velviria.feelsowarm.R.id.mian_layout_tab);
        tabs.getTabAt(0).getCustomView().performClick();
        AppRun.settle();
        return main;
    }

    /** The dialog fragment of that type the screen shows, or null. */
    static <T extends DialogFragment> T shown(FragmentActivity screen, Class<T> type) {
        AppRun.settle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * A process as a new install finds it: no user kept by an earlier test (the user store is a
     * process-wide database, and the app logs that user into IM at its start).
     */
    static void freshInstall(AppRun run) {
        com.velviria.feelsowarm.base.init.UserInfoStore.clearUserInfo(run.app);
        NIMClient.getService(AuthService.class).logout();
    }

    /** Drops what a companion test leaves in the process: the stored user, the room's state, timers, the IM login and the app's IM receiver. */
    @SuppressWarnings("unchecked")
    public static void cleanUp() throws Exception {
        com.velviria.feelsowarm.base.init.UserInfoStore.clearUserInfo(org.robolectric.RuntimeEnvironment.getApplication());
        // the user the main screen fetched at its start (a process-wide static the next user would be merged with)
        com.velviria.feelsowarm.base.util.ServiceRouter.getService(com.velviria.feelsowarm.service.user.UserService.class).setInitUserInfoData(null);
        AccompanyTimeoutManager.getInstance().cancelTimeout(777);
        AudioPlayer.getInstance().stop();
        AccompanyLiveData.getInstance().detachView();
        AccompanyLiveData.getInstance().resetState();
        AccompanyLiveData.getInstance().clearConversation();
        MiniFloatManager.getInstance().hide();
        SkillAuthUploader.reset();
        ImMessageManager.getInstance().release();
        NIMClient.getService(AuthService.class).logout();
        BaseApplication.MAIN_ACTIVITY_IS_RESUME = false;
        Leftovers.dropImReceiver();
    }
}
