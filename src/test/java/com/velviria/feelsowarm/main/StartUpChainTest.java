package com.velviria.feelsowarm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.WelcomeActivity;
import com.velviria.feelsowarm.base.util.FileUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.mine.activity.WebViewActivity;
import com.velviria.feelsowarm.ncoin.activity.NcoinRechargeActivity;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.text.SimpleDateFormat;

import oms.mmc.util.PackageUtils;
import server.Store;

/**
 * The main screen's start as a signed-in user meets it, against the API stand-in: the start-up
 * dialog chain (a live or companion session left open offered back first) with the day's sign-in the stand-in sends over IM, the privacy
 * dialog's text and its entrance to the policy page, the first-recharge
 * offer over a live room and its way to recharge, the wealth upgrade notice, the
 * notification-permission guide on the day's next start, and the splash ad the main screen
 * fetches for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpChainTest {

    private static final String PHONE = "13800000001";

    private AppRun run;
    private Store.User me;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        me = run.signIn(PHONE, "小暖");
        // The app's day-change reset of local state (which empties a stored sign-in) already ran
        // today: it runs on a pool thread as the main screen starts and would race the notice,
        // which comes over loopback much faster than from a real server.
        SpUtils.putString("LAST_ENTER_DATE_STR", new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA).format(System.currentTimeMillis()));
    }

    @After
    public void tearDown() throws Exception {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself
            }
        }
        run.close();
    }

    private ActivityController<MainActivity> openMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(controller);
        AppRun.settle();
        return controller;
    }

    private static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        AppRun.settle();
    }

    private static DialogFragment shown(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        return fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing() ? (DialogFragment) fragment : null;
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void theDaysFirstStartGoesPrivacyThenTheSignInThenTheConstellationTest() {
        // signed in on the two days before; the operator's 座驾 of the seventh day
        run.store.signIn(me.id, LocalDate.now().minusDays(2));
        run.store.signIn(me.id, LocalDate.now().minusDays(1));
        run.store.signInGiftName = "星光马车";
        run.store.config().addProperty("constellation_test_num", "12860");
        ActivityController<MainActivity> controller = openMain(new Intent(run.app, MainActivity.class));
        FragmentManager fm = controller.get().getSupportFragmentManager();

        DialogFragment privacy = shown(fm, "privacy_policy");
        assertNotNull(privacy);
        assertNull(shown(fm, "SignInDialog"));
        privacy.getDialog().findViewById(R.id.privacy_policy_dialog_agree_tv).performClick();
        AppRun.settle();

        // back on the main screen, the reminder runs the chain again a minute later
        controller.pause().resume();
        pass(Duration.ofSeconds(61));
        DialogFragment signIn = shown(fm, "SignInDialog");
        assertNotNull(signIn);
        assertEquals("登录签到第3天，获得15暖心值", text(signIn, com.velviria.feelsowarm.user.R.id.vSignInTopDay));
        assertEquals("还差4天即可获得星光马车座驾哦~", text(signIn, com.velviria.feelsowarm.user.R.id.vSignInTipsBottom));
        assertEquals(3, run.store.signInOf(me.id).continuousDays);
        assertEquals(5 + 10 + 15, run.store.signInOf(me.id).warm);

        // the task button opens the task page and closes the dialog; the chain goes on
        signIn.getDialog().findViewById(com.velviria.feelsowarm.user.R.id.vSignInTaskBtn).performClick();
        Intent task = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(task.getStringExtra("content_"), task.getStringExtra("content_").endsWith("/myTask"));
        pass(Duration.ofSeconds(61));
        assertNull(shown(fm, "SignInDialog"));
        DialogFragment test = shown(fm, "XingZuoTestDialog");
        assertNotNull(test);
        assertTrue(SpUtils.getBoolean("XZ_CE_SHI"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePrivacyDialogSaysWhatItAsksAndItsEntranceOpensThePolicyPage() throws Exception {
        MainActivity main = openMain(new Intent(run.app, MainActivity.class)).get();
        DialogFragment privacy = shown(main.getSupportFragmentManager(), "privacy_policy");
        assertNotNull(privacy);
        assertTrue(text(privacy, R.id.user_privacy_policy_detail).startsWith("欢迎使用暖心！"));
        assertEquals("查看《隐私政策》", text(privacy, R.id.user_privacy_policy_entrance));
        AppRun.shot(privacy.getDialog().getWindow().getDecorView(), false, "privacy_dialog");
        View entrance = privacy.getDialog().findViewById(R.id.user_privacy_policy_entrance);
        assertTrue(entrance.getWidth() > 0);

        Activity page = run.tap(main, entrance);
        assertTrue(page instanceof WebViewActivity);
        WebView web = page.findViewById(com.velviria.feelsowarm.mine.R.id.ncoin_recharge_protocol);
        assertEquals(run.server.url() + "/privacyProtocol", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aLiveTheUserLeftOpenIsOfferedBackBeforeTheSignIn() {
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
        Store.Room live = run.store.openRoom(me.id, true, null, "深夜电台", "");
        ActivityController<MainActivity> controller = openMain(new Intent(run.app, MainActivity.class));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(com.velviria.feelsowarm.listen.R.id.listen_exit_back));
        assertNull(shown(controller.get().getSupportFragmentManager(), "SignInDialog"));
        // the day's sign-in came and waits for the next pass
        assertTrue(SpUtils.getString("user_sign_in_content").contains("\"continuous_day\":1"));
        assertEquals(live.id, run.store.liveOf(me.id).id);
    }

    @Test
    public void aCompanionSessionTheUserLeftOpenIsOfferedBack() {
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
        Store.User companion = run.store.createUser("13900000008", "晚风", 2);
        run.store.makeCompanion(companion.id, run.store.addSkill("情感倾听", "", "#FF8AA8"), "失恋倾诉");
        run.store.startConversation(run.store.addConversation(me.id, companion.id, 15, 30));
        ActivityController<MainActivity> controller = openMain(new Intent(run.app, MainActivity.class));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你在晚风的陪伴聊天室中意外断开，是否回到该聊天室？",
                ((TextView) dialog.findViewById(com.velviria.feelsowarm.service.R.id.accompany_dialog_user_close_tips_title)).getText().toString());
        assertEquals("回到聊天室", ((TextView) dialog.findViewById(com.velviria.feelsowarm.service.R.id.accompany_dialog_user_close_tips_ok)).getText().toString());
        assertNull(shown(controller.get().getSupportFragmentManager(), "SignInDialog"));
    }

    @Test
    public void theFirstRechargeOfferShowsOverALiveAndGoesToRecharge() {
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
        run.store.signIn(me.id, LocalDate.now());
        Store.User host = run.store.createUser("13900000009", "阿树", 2);
        Store.Room live = run.store.openRoom(host.id, true, null, "深夜电台", "");
        // the app started into a live room (a push or a link)
        Intent intent = new Intent(run.app, MainActivity.class);
        intent.putExtra("key_live_type", 6);
        intent.putExtra("key_live_id", live.id);
        MainActivity main = openMain(intent).get();

        DialogFragment offer = shown(main.getSupportFragmentManager(), "recharge_award");
        assertNotNull(offer);
        assertTrue(SpUtils.getBoolean("recharge_award_dialog_has_show"));
        Activity recharge = run.tap(main, offer.getDialog().findViewById(com.velviria.feelsowarm.user.R.id.recharge_award_dialog_go_btn));
        assertTrue(recharge instanceof NcoinRechargeActivity);
        assertEquals(7, recharge.getIntent().getIntExtra("key_pay_type", -1));
        assertNull(shown(main.getSupportFragmentManager(), "recharge_award"));
    }

    @Test
    public void aWealthUpgradeNoticeBringsTheUpgradeDialog() {
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
        run.store.signIn(me.id, LocalDate.now());
        MainActivity main = openMain(new Intent(run.app, MainActivity.class)).get();
        FragmentManager fm = main.getSupportFragmentManager();
        List<String> shownTexts = new ArrayList<>();
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager f, Fragment fragment, View v, Bundle state) {
                if ("WealthLevelUpgradeDialog".equals(fragment.getTag())) {
                    shownTexts.add(((TextView) v.findViewById(com.velviria.plat.base.R.id.base_wealth_level_wealth_txt)).getText().toString());
                }
            }
        }, false);

        // the server tells the user's IM account of the new level (system account 20000000)
        me.wealthGrade = "2_3";
        sendWealthUpgradeNotice("actionType");
        AppRun.settle();
        assertTrue(SpUtils.getBoolean("up_wealth"));
        pass(Duration.ofSeconds(19));
        assertTrue(shownTexts.isEmpty());

        // twenty seconds on, the dialog shows the level; it closes itself when its animation ends
        pass(Duration.ofSeconds(2));
        assertEquals(1, shownTexts.size());
        assertTrue(shownTexts.get(0), shownTexts.get(0).startsWith("财富等级达到了"));
        pass(Duration.ofSeconds(11));
        assertNull(shown(fm, "WealthLevelUpgradeDialog"));
        assertTrue(!SpUtils.getBoolean("up_wealth"));
    }

    @Test
    public void aWealthUpgradeNoticeWithTheSnakeCaseActionKeyBringsTheUpgradeDialogToo() {
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
        run.store.signIn(me.id, LocalDate.now());
        openMain(new Intent(run.app, MainActivity.class));
        sendWealthUpgradeNotice("action_type");
        AppRun.settle();
        assertTrue(SpUtils.getBoolean("up_wealth"));
    }

    /** The server tells the user's IM account (system account 20000000) of wealth level 2_3. */
    private void sendWealthUpgradeNotice(String actionKey) {
        CustomNotification notice = new CustomNotification();
        notice.setFromAccount("20000000");
        notice.setSessionId(String.valueOf(me.wfId));
        notice.setContent("{\"systemType\":\"wc_prompt_wealth_upgrade\",\"wealth_grade\":\"2_3\",\"" + actionKey + "\":\"foreground\"}");
        NimBus.hostSendCustomNotification(notice);
    }

    @Test
    public void theDaysNextStartBringsTheNotificationGuideOnceWhileNotificationsAreOff() {
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
        run.store.signIn(me.id, LocalDate.now());
        // the day's first start shows no guide; closing the main screen marks the day as opened
        ActivityController<MainActivity> first = openMain(new Intent(run.app, MainActivity.class));
        assertNull(shown(first.get().getSupportFragmentManager(), "open_notify"));
        first.pause().stop().destroy();
        opened.remove(first);
        // nor while notifications are on
        MainActivity on = openMain(new Intent(run.app, MainActivity.class)).get();
        assertNull(shown(on.getSupportFragmentManager(), "open_notify"));

        shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = openMain(new Intent(run.app, MainActivity.class)).get();
        DialogFragment guide = shown(main.getSupportFragmentManager(), "open_notify");
        assertNotNull("no guide", guide);
        assertTrue(ServiceRouter.getService(MsgCenterService.class).isShowPushNotifyDialog());
        // 去开启 opens the system's notification settings and closes the guide
        guide.getDialog().findViewById(com.velviria.feelsowarm.message.R.id.message_dialog_guide_confirm_btn).performClick();
        AppRun.settle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertNotNull("no settings opened", settings);
        assertTrue(settings.getAction(), settings.getAction().contains("NOTIFICATION") || settings.getAction().contains("SETTINGS"));
        assertNull(shown(main.getSupportFragmentManager(), "open_notify"));
        assertTrue(!ServiceRouter.getService(MsgCenterService.class).isShowPushNotifyDialog());

        // once only: the next start, notifications still off, shows it no more
        MainActivity again = openMain(new Intent(run.app, MainActivity.class)).get();
        assertNull(shown(again.getSupportFragmentManager(), "open_notify"));
    }

    @Test
    public void theSplashAdTheMainScreenFetchesShowsAtTheNextStart() {
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
        SpUtils.putString("first_open_app_version", PackageUtils.getVersionName(run.app));
        // a fresh install: the app's folder on external storage is not there yet
        File folder = FileUtils.getAdCacheFile().getParentFile();
        deleteAll(folder);
        Bitmap picture = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFFFB6C8);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = run.server.url() + "/files/" + run.store.saveUpload("ad.png", "image/png", png.toByteArray());
        run.store.addAd("launch", url, "web", "0", run.server.url() + "/act");
        openMain(new Intent(run.app, MainActivity.class));
        AppRun.waitFor(() -> FileUtils.getAdCacheFile().length() > 0);

        Intent launch = run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        opened.add(welcome);
        View adView = welcome.get().findViewById(com.velviria.feelsowarm.R.id.app_welcome_adview);
        AppRun.waitFor(() -> adView.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
