package com.velviria.feelsowarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.core.FeelSoWarmApplication;
import com.velviria.feelsowarm.main.MainActivity;
import com.velviria.feelsowarm.user.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The app starts: through the manifest's Application and launcher, a first run shows the
 * three guide pages, the start button only on the last one, and the button leads a new user on to
 * login; the next start skips the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start().pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstRunShowsTheThreeGuidePagesThenTheStartButtonLeadsToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FeelSoWarmApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", launch);
        ComponentName launcher = launch.resolveActivity(app.getPackageManager());
        assertEquals(WelcomeActivity.class.getName(), launcher.getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ViewPager pages = welcome.findViewById(R.id.app_welcome_viewpager);
        View indicator = welcome.findViewById(R.id.app_welcome_indicator);
        View start = welcome.findViewById(R.id.app_welcome_start);

        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(View.GONE, start.getVisibility());

        pages.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, start.getVisibility());

        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, indicator.getVisibility());

        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The guide is shown once per version: the next start goes straight on.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.app_welcome_viewpager).getVisibility());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aSignedInUserWhoseAppWasUpdatedGoesFromTheGuideToTheMainScreen() throws Exception {
        try (AppRun run = AppRun.start()) {
            run.signIn("13800000001", "小暖");
            // the guide shows again after a version change, and its button goes on as the user
            SpUtils.putString("first_open_app_version", "0.9");
            WelcomeActivity welcome = run.show(run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName()));
            assertEquals(View.VISIBLE, welcome.findViewById(R.id.app_welcome_viewpager).getVisibility());
            welcome.findViewById(R.id.app_welcome_start).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
