package com.velviria.feelsowarm.main;

import com.velviria.feelsowarm.Leftovers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.WelcomeActivity;
import com.velviria.feelsowarm.base.bean.AdvertisementModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.util.FileUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.main.view.TabCustomView;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.user.privacy.PrivacyPolicyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import omg.xingzuo.liba_core.bean.TalvavanUserInFo;
import omg.xingzuo.liba_core.util.UserInfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oms.mmc.util.PackageUtils;

/**
 * The main screen as the app reaches it, through the manifest's Application with a logged-in user
 * in the store the login leaves (SP object user_info_cache): the welcome screen shows the cached
 * splash ad and a tap goes on, or goes on by itself; the three tabs show the pages
 * the module services give; the start-up dialog chain stops at the privacy dialog until it
 * is accepted, and the next pass shows the daily sign-in; a second back press leaves and
 * asks for the new-user live push. API answers come in process (404 unless given).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String[] KEYS = {"first_open_app_version", "PRIVACY_POLICY_DIALOG_SHOW_KEY",
            "privacy_policy_dialog_time_key", "user_sign_in_content", "LAST_ENTER_DATE_STR", "is_first_open_app_in_day"};
    private static final String SIGN_IN = "{\"systemType\":\"user_daily_sign_in\",\"options\":{\"award_warm\":5,"
            + "\"continuous_day\":2,\"remain_day\":5,\"is_award_gift\":0,\"gift_url\":\"\",\"gift_name\":\"\"}}";

    private Application app;
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The live-recover check waits on these two answers: no open companion session, no live.
        ApiAnswers.on("/company/conversation/v2/byuser", "{}");
        ApiAnswers.on("/live/userlive", "{}");
        UserInfo user = new UserInfo();
        user.setId("42");
        user.setWf_id(7042);
        user.setToken("token-42");
        user.setIm_token("im-42");
        SpUtils.putObject(app, "user_info_cache", user);
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
    }

    @After
    @SuppressWarnings("unchecked")
    public void tearDown() throws Exception {
        for (ActivityController<MainActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        ApiAnswers.reset();
        for (String key : KEYS) {
            SpUtils.remove(key);
        }
        PrivacyPolicyHelper.setShown(false);
        AdvertisementHelper.setPendingAdvertisement(null);
        NIMClient.getService(AuthService.class).logout();
        BaseApplication.MAIN_ACTIVITY_IS_RESUME = false;
        // the main screen's IM receiver (a process-wide singleton) and the constellation user
        // would outlive this test's Application
        Leftovers.dropImReceiver();
        UserInfoManager.Companion.getInstance().setUserInfo(new TalvavanUserInFo("", "", 1, 1, "", "1"));
    }

    @Test
    public void aLoggedInUserGoesFromWelcomeStraightToTheMainScreen() {
        SpUtils.putString("first_open_app_version", PackageUtils.getVersionName(app));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

        assertEquals(View.GONE, welcome.findViewById(com.velviria.feelsowarm.R.id.app_welcome_viewpager).getVisibility());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theCachedSplashAdShowsAndATapOnItGoesOnToTheMainScreen() throws Exception {
        SpUtils.putString("first_open_app_version", PackageUtils.getVersionName(app));
        File picture = new File(app.getCacheDir(), "ad.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The ad as MainActivity's last ad request left it in the cache file.
        AdvertisementModel ad = GsonHolder.fromJson("{\"origin_url\":\"" + Uri.fromFile(picture) + "\",\"system_type\":\"web\"}", AdvertisementModel.class);
        FileUtils.getAdCacheFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(FileUtils.getAdCacheFile()))) {
            out.writeObject(ad);
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View adView = welcome.findViewById(com.velviria.feelsowarm.R.id.app_welcome_adview);

        ApiAnswers.waitFor(() -> adView.getVisibility() == View.VISIBLE);
        assertFalse(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        adView.findViewById(com.velviria.feelsowarm.R.id.app_advertisement_layout_adimg).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theThreeTabsShowThePagesTheModulesGive() {
        MainActivity main = open().get();
        TabLayout tabs = main.findViewById(R.id.mian_layout_tab);
        String[] titles = {"陪聊", "动态", "房间"};
        Class<?>[] pages = {ServiceRouter.getService(AccompanyService.class).getFragmentMainClass(),
                ServiceRouter.getService(DiscoverService.class).getDiscoverFragmentClass(),
                ServiceRouter.getService(ListenService.class).getListenFragmentClass()};

        assertEquals(3, tabs.getTabCount());
        assertEquals(pages[1], shownPage(main).getClass());
        for (int i : new int[]{0, 2, 1}) {
            TabCustomView tab = (TabCustomView) tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], tab.getTextView().getText().toString());
            tab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], pages[i], shownPage(main).getClass());
            assertEquals(i, tabs.getSelectedTabPosition());
        }
    }

    @Test
    public void afterTheScreenIsRecreatedTheAdapterGivesThePageShown() {
        ActivityController<MainActivity> controller = open();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.main_nav_viewpager);

        assertSame(shownPage(main), ((BaseFragmentAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem()));
    }

    @Test
    public void thePrivacyDialogStopsTheChainUntilAcceptedThenTheDailySignInFollows() {
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", true);
        // Today's date is stored, so the day-change reset at start leaves the sign-in content.
        SpUtils.putString("LAST_ENTER_DATE_STR", new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA).format(System.currentTimeMillis()));
        SpUtils.putString("user_sign_in_content", SIGN_IN);
        ActivityController<MainActivity> controller = open();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        ApiAnswers.settle();

        Fragment privacy = fm.findFragmentByTag("privacy_policy");
        assertNotNull(privacy);
        assertNull(fm.findFragmentByTag("SignInDialog"));
        assertEquals(SIGN_IN, SpUtils.getString("user_sign_in_content"));

        privacy.getView().findViewById(R.id.privacy_policy_dialog_agree_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("privacy_policy"));

        // Back on the main screen, the reminder runs the chain again a minute later.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ApiAnswers.settle();
        assertNull(fm.findFragmentByTag("privacy_policy"));
        assertNotNull(fm.findFragmentByTag("SignInDialog"));
        assertEquals("", SpUtils.getString("user_sign_in_content"));
    }

    @Test
    public void aSecondBackPressLeavesAndAsksForTheNewUserLivePush() {
        MainActivity main = open().get();
        ApiAnswers.settle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出暖心", toastText());
        assertFalse(main.isFinishing());
        assertFalse(ApiAnswers.asked("/interaction/live/one"));

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
        ApiAnswers.waitFor(() -> ApiAnswers.asked("/interaction/live/one"));
    }

    /** Creates, starts and resumes the main screen; tearDown destroys it (it listens on EventBus). */
    private ActivityController<MainActivity> open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller;
    }

    /** The pager's page that is shown to the user (the pager tags its pages android:switcher:...). */
    private static Fragment shownPage(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (String.valueOf(f.getTag()).startsWith("android:switcher:") && f.getUserVisibleHint()) {
                assertNull("two pages shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.base_toast_content)).getText().toString();
    }
}
