package com.velviria.feelsowarm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.util.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Store;

/**
 * The main screen for a signed-in user, against the API stand-in: leaving with a double
 * back press, which has the server push a live to a user in the last days of the first week;
 * the novel entry of the 动态 tab. (The new-user award is offered by a live room:
 * listen.LiveNewUserAwardTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final String PHONE = "13800000001";

    private AppRun run;
    private Store.User host;
    private Store.Room live;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
        host = run.store.createUser("13900000009", "阿树", 2);
        live = run.store.openRoom(host.id, true, null, "深夜电台", "");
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

    /** A user who registered that many days ago, signed in, on the main screen (the day's sign-in done). */
    private MainActivity mainScreenOf(int daysAgo) {
        Store.User me = run.store.createUser(PHONE, "小暖", 1);
        me.registeredAt = LocalDateTime.now().minusDays(daysAgo);
        run.signIn(PHONE, "小暖");
        run.store.signIn(me.id, LocalDate.now());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        AppRun.settle();
        return controller.get();
    }

    private static void pressBackTwice(MainActivity main) {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AppRun.settle();
    }

    @Test
    public void aUserInTheLastDaysOfTheFirstWeekLeavingIsPushedALive() {
        MainActivity main = mainScreenOf(5);
        pressBackTwice(main);

        assertTrue(main.isFinishing());
        assertEquals(Collections.singletonList(live.id), run.store.newUserLivePushes(run.store.userByPhone(PHONE).id));
    }

    @Test
    public void aUserInTheFirstDaysLeavesWithoutAPush() {
        MainActivity main = mainScreenOf(1);
        pressBackTwice(main);

        assertTrue(main.isFinishing());
        assertTrue(run.store.newUserLivePushes(run.store.userByPhone(PHONE).id).isEmpty());
    }

    @Test
    public void theNovelEntryOfTheDynamicsTabOpensTheReader() {
        // the square shows its top row (with the novel entry) over the posts
        run.store.addPost(host.id, "text", "今晚十点电台见", Collections.emptyList(), null);
        MainActivity main = mainScreenOf(0);
        // 动态 is the tab the main screen opens on
        AppRun.waitFor(() -> main.findViewById(com.velviria.feelsowarm.discover.R.id.mDSBookContainer) != null);
        run.tap(main, com.velviria.feelsowarm.discover.R.id.mDSBookContainer);

        assertEquals("小说阅读暂不可用", AppRun.lastToast());
        assertFalse(main.isFinishing());
    }
}
