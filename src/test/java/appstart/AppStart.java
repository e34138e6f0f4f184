package appstart;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.tablayout.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.Store;

/**
 * Starts the app as Android would and writes a PNG of each screen it shows to target/screens
 * (-Dscreens.dir), printing each path. The API stand-in runs on loopback and every host of the app
 * points at it. Robolectric has created the manifest's Application; the first screen is the
 * manifest's MAIN/LAUNCHER activity. From there it goes the way a new user goes, through the app's
 * own navigation: the guide pages, the start button, login with a phone number and the code the
 * stand-in sent to it (the user allows what the app asks for), whom to follow (which takes the user
 * into the live of one suggested on air; the user leaves it), and the main screen
 * with the dialogs it opens over itself (the user agrees to the privacy policy) and its three tabs,
 * which show what the others put on the app (companions, rooms, posts; seeded in the stand-in).
 * Not a test of the app: run it with  ./build.sh start  (mvn -B test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)              // real Skia drawing; the default (LEGACY) draws no text
@Config(qualifiers = "w360dp-h640dp-xxhdpi")         // a phone of 1080 x 1920 px
public class AppStart {
    private static final String PHONE = "13800138000";
    private final Set<Object> shown = new HashSet<>();
    private int shots;
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start().pointAppHere();
        System.out.println("API stand-in: " + server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        AppRun.hostAsADevice(app);

        seedOtherUsers();
        seedContent();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Activity screen = show(launch);

        // A first run: the guide pages, then the start button on the last one.
        ViewPager guide = find(screen, "app_welcome_viewpager");
        for (int page = 1; guide.isShown() && page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page, false);
            settle();
            shot(screen, "page" + (page + 1));
        }
        screen = tap(screen, "app_welcome_start");

        // Login: "登录/注册", then code login with the phone number and the code sent to it.
        if (screen != null && find(screen, "user_fragment_login_prompt_user_login") != null) {
            Activity login = screen;
            tap(login, "user_fragment_login_prompt_user_login");
            shot(login, "code-login");
            EditText phone = find(login, "code_login_phone");
            phone.setText(PHONE);
            tap(login, "code_login_getcode");
            shot(login, "code-input");
            View codeInput = find(login, "code_input_view");
            String code = server.store().verifyCode(PHONE);
            System.out.println("code sent to " + PHONE + ": " + code);
            codeInput.getClass().getMethod("setCode", String.class).invoke(codeInput, code);
            screen = next(login);
        }
        // After the first login: whom to follow; the user follows them all.
        if (screen != null && find(screen, "user_activity_recommended_person_follow") != null) {
            screen = tap(screen, "user_activity_recommended_person_follow");
        }
        if (screen == null) {
            return;
        }
        shotDialogs(screen);
        // The main screen: the user agrees to the privacy policy, then looks at each tab.
        Dialog privacy = dialogWith(screen, "privacy_policy_dialog_agree_tv");
        if (privacy != null) {
            System.out.println("tap: privacy_policy_dialog_agree_tv");
            privacy.findViewById(screen.getResources().getIdentifier("privacy_policy_dialog_agree_tv", "id", screen.getPackageName())).performClick();
            settle();
            shotDialogs(screen);
        }
        // Whom to follow took the user into the live of one suggested on air: the user leaves it (关闭 › 退出).
        View close = find(screen, "vLiveRoomTopClose");
        if (close != null && close.isShown()) {
            tap(screen, "vLiveRoomTopClose");
            Dialog exit = dialogWith(screen, "accompany_dialog_user_close_tips_cancel");
            System.out.println("tap: accompany_dialog_user_close_tips_cancel");
            exit.findViewById(screen.getResources().getIdentifier("accompany_dialog_user_close_tips_cancel", "id", screen.getPackageName())).performClick();
            settle();
        }
        TabLayout tabs = find(screen, "mian_layout_tab");
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            System.out.println("tap tab: " + i);
            tabs.getTabAt(i).getCustomView().performClick();
            settle();
            shot(screen, "tab" + (i + 1));
            shotDialogs(screen);
        }
    }

    /** The showing dialog that holds a view of that id name, or null. */
    private static Dialog dialogWith(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                        return dialog;
                    }
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    /** Others already on the app, each with an avatar picture on the stand-in. */
    private void seedOtherUsers() throws Exception {
        String[][] others = {{"13900000001", "晚风", "#FFB6C8"}, {"13900000002", "南栀", "#FFD9A0"}, {"13900000003", "阿树", "#B9D8FF"}};
        for (String[] other : others) {
            server.store().createUser(other[0], other[1], 2).avatar = picture(other[2], 120, 120);
        }
    }

    /**
     * What the others have put on the app, so the main screen's tabs have something to show: the
     * operator's companion skills and rooms-page entrance, two companions, a live and two lobbies
     * with listeners in them, posts (one with pictures, one commented on), warm cards with their words, and the
     * config page's count of constellation tests.
     */
    private void seedContent() throws Exception {
        Store store = server.store();
        Store.User wanfeng = store.userByPhone("13900000001"), nanzhi = store.userByPhone("13900000002"), ashu = store.userByPhone("13900000003");
        wanfeng.signature = "愿意听你说说心事";
        nanzhi.signature = "唱首歌给你听";
        ashu.signature = "深夜电台主播";

        Store.Skill listen = store.addSkill("情感倾听", picture("#FF8AA8", 90, 90), "#FF8AA8");
        Store.Skill sing = store.addSkill("哄睡唱歌", picture("#7EC8FF", 90, 90), "#7EC8FF");
        Store.Companion first = store.makeCompanion(wanfeng.id, listen, "失恋倾诉");
        first.picUrl = picture("#FFB6C8", 480, 480);
        first.age = "95";
        first.city = "杭州";
        first.price = 30;
        Store.Companion second = store.makeCompanion(nanzhi.id, sing, "睡前哄睡");
        second.picUrl = picture("#FFD9A0", 480, 480);
        second.age = "00";
        second.city = "成都";
        second.price = 20;

        Store.Room live = store.openRoom(ashu.id, true, null, "深夜电台·陪你到天亮", picture("#9BB7E8", 480, 480));
        store.joinRoom(live.id, wanfeng.id);
        store.joinRoom(live.id, nanzhi.id);
        Store.Room lobby = store.openRoom(nanzhi.id, false, "default", "周末交友厅", picture("#F5C6A5", 480, 480));
        lobby.label = "交友厅";
        store.joinRoom(lobby.id, wanfeng.id);
        store.openRoom(wanfeng.id, false, "sendOrder", "陪聊派单厅", picture("#C7B3E8", 480, 480));
        store.setEntrance(picture("#FF7186", 60, 60), "周末语音派对", Arrays.asList("#FF7186", "#FFA36C"),
                "live", null, "default", String.valueOf(live.id));

        Store.Post words = store.addPost(wanfeng.id, "text", "今晚的月亮好圆，有人一起聊聊天吗？", Collections.emptyList(), null);
        store.addComment(words.id, nanzhi.id, "我来陪你聊～");
        store.addPost(nanzhi.id, "img_text", "周末去看了海", Arrays.asList(picture("#8FD3E8", 480, 480), picture("#F6E3A1", 480, 480)), null);
        store.addPost(ashu.id, "text", "今晚十点电台见，聊聊你最难忘的一次旅行。", Collections.emptyList(), null);
        store.addWarmCard(wanfeng.id, "warmword", picture("#FBC2D4", 600, 300)).text = "晚安，愿你今夜好梦。";
        store.addWarmCard(nanzhi.id, "mood", picture("#C2E5FB", 600, 300)).text = "今天也要好好照顾自己呀。";
        store.config().addProperty("constellation_test_num", "12860");
    }

    /** A picture of one colour uploaded to the stand-in; its address there. */
    private String picture(String color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.parseColor(color));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return server.url() + "/files/" + server.store().saveUpload("picture.png", "image/png", png.toByteArray());
    }

    /** Taps the view of that id name, lets the app run, and shows the activity it started (if one). */
    private Activity tap(Activity activity, String idName) throws Exception {
        View view = find(activity, idName);
        assertNotNull("no view " + idName + " on " + activity.getClass().getSimpleName(), view);
        System.out.println("tap: " + idName);
        view.performClick();
        return next(activity);
    }

    private Activity next(Activity activity) throws Exception {
        settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (started == null) {
            shotDialogs(activity);
            return activity.isFinishing() ? null : activity;
        }
        return show(started);
    }

    private Activity show(Intent intent) throws Exception {
        ComponentName target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (target == null) {
            System.out.println("not an activity of this app: " + intent);
            return null;
        }
        Class<? extends Activity> type = Class.forName(target.getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        System.out.println("started: " + intent);
        shot(activity, null);
        return activity;
    }

    /** Dialogs the screen opened over itself (dialog fragments and plain dialogs), each once. */
    private void shotDialogs(Activity activity) throws Exception {
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                        && ((DialogFragment) fragment).getDialog().isShowing() && shown.add(((DialogFragment) fragment).getDialog())) {
                    System.out.println("dialog: " + fragment.getClass().getName());
                    draw(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), activity, fragment.getClass().getSimpleName());
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && shown.add(dialog)) {
            System.out.println("dialog: " + dialog.getClass().getName());
            draw(dialog.getWindow().getDecorView(), activity, dialog.getClass().getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : (T) activity.getWindow().getDecorView().findViewById(id);
    }

    /** Lets the main thread run what the app posted, with time for answers of the API stand-in to come in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shot(Activity activity, String step) throws Exception {
        draw(activity.getWindow().getDecorView(), activity, step);
    }

    private void draw(View root, Activity activity, String step) throws Exception {
        String name = ++shots + "-" + activity.getClass().getSimpleName() + (step == null ? "" : "-" + step);
        File png = AppRun.shot(root, root == activity.getWindow().getDecorView(), name);
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
