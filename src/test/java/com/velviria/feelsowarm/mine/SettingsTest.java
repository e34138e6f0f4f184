package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velviria.feelsowarm.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/**
 * Me › 设置 against the API stand-in: the message settings read the user's notice options and
 * turn one over; the privacy page's greeting letter (talents), who may send letters, and the black
 * list with a user taken off it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private Activity settings(Store.User me) {
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);
        return run.tap(main, R.id.mine_user_infor_setting);
    }

    private static int switchImage(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aMessageOptionTurnedOffIsKeptAndShownOff() {
        Store.User me = run.store.createUser("13800000401", "南栀", 0);
        run.store.setNotice(me.id, "comment", 0);
        Activity messages = run.tap(settings(me), R.id.mine_setting_message);
        AppRun.waitFor(() -> switchImage(messages, R.id.message_setting_receive_comment) == R.drawable.base_switch_off);
        assertEquals(R.drawable.base_switch_on, switchImage(messages, R.id.message_setting_receive_praise));

        run.tap(messages, R.id.message_setting_dianzan);
        AppRun.waitFor(() -> run.store.noticeStatus(me.id, "praise") == 0);
        AppRun.settle();
        assertEquals("已关闭", AppRun.lastToast());
        assertEquals(R.drawable.base_switch_off, switchImage(messages, R.id.message_setting_receive_praise));
        // back from the system's notification settings, the switch still shows what was chosen
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(messages);
        assertEquals(R.drawable.base_switch_off, switchImage(messages, R.id.message_setting_receive_praise));

        run.tap(messages, R.id.message_setting_comment);
        AppRun.waitFor(() -> run.store.noticeStatus(me.id, "comment") == 1);
        AppRun.settle();
        assertEquals("已开启", AppRun.lastToast());
    }

    @Test
    public void aTalentTurnsTheGreetingLetterOnAndSeesItsText() {
        Store.User me = run.store.createUser("13800000402", "阿光", 0);
        me.type = 2;
        run.store.setHelloText(me.id, "你好呀，欢迎来我的直播间");
        Activity privacy = run.tap(settings(me), R.id.mine_setting_privacy);
        AppRun.waitFor(() -> "你好呀，欢迎来我的直播间".equals(AppRun.text(privacy, R.id.mine_privacy_auto_send_tip_tv)));
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.mine_privacy_auto_send_ll).getVisibility());
        assertEquals(R.drawable.base_switch_off, switchImage(privacy, R.id.setting_auto_send_switch));

        run.tap(privacy, R.id.mine_privacy_auto_send);
        AppRun.waitFor(() -> run.store.noticeStatus(me.id, "say_hello") == 1);
        AppRun.waitFor(() -> switchImage(privacy, R.id.setting_auto_send_switch) == R.drawable.base_switch_on);
    }

    @Test
    public void onlyFollowedUsersMayWriteOnceThatIsChosen() {
        Store.User me = run.store.createUser("13800000403", "小雨", 0);
        Activity privacy = run.tap(settings(me), R.id.mine_setting_privacy);
        run.tap(privacy, R.id.mine_privacy_accept_privacy_msg);
        AppRun.waitFor(() -> ((RadioButton) privacy.findViewById(R.id.mine_accept_privacy_group_1)).isChecked());

        ((RadioButton) privacy.findViewById(R.id.mine_accept_privacy_group_3)).setChecked(true);
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.waitFor(() -> run.store.letterPrivacy(me) == -1);
        assertTrue(me.acceptsLetters);
    }

    @Test
    public void aBlackedUserIsTakenOffTheBlackList() {
        Store.User me = run.store.createUser("13800000405", "南栀", 0);
        Store.User bad = run.store.createUser("13900000405", "路人甲", 0);
        run.store.setBlack(me.id, bad.id, true);
        Activity privacy = run.tap(settings(me), R.id.mine_setting_privacy);
        Activity blacks = run.tap(privacy, R.id.mine_privacy_blacklist);
        RecyclerView list = blacks.findViewById(R.id.mine_blacklist);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals("路人甲", MinePageTest.row(list, 0, R.id.mine_black_item_user_nickname));

        run.tap(blacks, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.mine_black_item_follow_button));
        AppRun.waitFor(() -> !run.store.isBlack(me.id, bad.id));
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }
}
