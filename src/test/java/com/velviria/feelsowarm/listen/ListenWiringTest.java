package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.listen.applike.ListenAppLike;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen.main.ListenFragment;
import com.velviria.feelsowarm.listen.service.ListenServiceImpl;
import com.velviria.feelsowarm.listen.start.NewLiveFragment;
import com.velviria.feelsowarm.listen.ui.LiveDisplayActivity;
import com.velviria.feelsowarm.service.listen.ListenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The listen module joined to the app: its AppLike registers the service the rooms tab and the
 * live room are found through, and the fragment pages the room opens (start live, end of live)
 * reach the listen host's only page, LiveDisplayActivity at NL://listen/display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListenTestApp.class)
public class ListenWiringTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = new ActivityInfo();
        info.name = LiveDisplayActivity.class.getName();
        info.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        new ListenAppLike().onCreate();
    }

    @Test
    public void appLikeRegistersTheListenService() {
        Object service = Router.getInstance().getService(ListenService.class.getSimpleName());
        assertTrue(service instanceof ListenServiceImpl);
        assertEquals(ListenFragment.class, ((ListenService) service).getListenFragmentClass());
        assertEquals(LiveRoomFragment.class, ((ListenService) service).getLiveFragmentClass());
        assertEquals(NewLiveFragment.class, ((ListenService) service).getStartLiveFragmentClass());
    }

    @Test
    public void openFragmentOpensTheListenDisplayHostWithTheFragmentClass() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("data", 42);

        RouteHelper.openFragment(activity, NewLiveFragment.class, args);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDisplayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NewLiveFragment.class.getName(), started.getStringExtra("openClass"));
        assertEquals(42, started.getIntExtra("data", -1));
    }
}
