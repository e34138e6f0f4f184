package com.velviria.feelsowarm.message;

import static com.velviria.feelsowarm.message.MessageRuns.dialog;
import static com.velviria.feelsowarm.message.MessageRuns.letter;
import static com.velviria.feelsowarm.message.MessageRuns.openChat;
import static com.velviria.feelsowarm.message.MessageRuns.other;
import static com.velviria.feelsowarm.message.MessageRuns.tapIn;
import static com.velviria.feelsowarm.message.MessageRuns.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.main.MainActivity;
import com.velviria.feelsowarm.user.privacy.PrivacyPolicyHelper;
import com.velviria.feelsowarm.message.dialog.LetterRewardDialog;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import server.Store;

/**
 * Messages over the main screen, signed in through the code login: a post's say-hi opens
 * the chat and the letter goes out; a letter's banner and the system account's award notice;
 * the unread count on the message button, and the letter reward (five rounds of
 * letters with a user in the first week earn coins once, told by the warm-reminder popup the server
 * pushes through IM).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMessagesTest {

    private static final String[] KEYS = {"PRIVACY_POLICY_DIALOG_SHOW_KEY", "privacy_policy_dialog_time_key",
            "LAST_ENTER_DATE_STR", "is_first_open_app_in_day", "open_notify_dialog_has_show"};

    private AppRun run;
    private Store.User me;
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        MessageRuns.forgetChatPrefs();
        NimBus.hostClear();
        run = AppRun.start();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        MessageRuns.forget(run);
        for (String key : KEYS) {
            SpUtils.remove(key);
        }
        PrivacyPolicyHelper.setShown(false);
        BaseApplication.MAIN_ACTIVITY_IS_RESUME = false;
        ServiceRouter.getService(MsgCenterService.class).setPushNotifyDialogState(false);
    }

    private void signInToTheMainScreen() {
        me = run.signIn("13800138000", "小满");
        main = run.show(new Intent(run.app, MainActivity.class));
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPostsSayHiOpensTheChatAndTheLetterGoesOut() {
        Store.User wanfeng = other(run, "13900000001", "晚风");
        run.store.addPost(wanfeng.id, "text", "今晚的月亮好圆，有人一起聊聊天吗？", Collections.emptyList(), null);
        signInToTheMainScreen();
        DialogFragment privacy = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("privacy_policy");
        if (privacy != null) {
            tapIn(privacy, com.velviria.feelsowarm.R.id.privacy_policy_dialog_agree_tv);
        }
        // the first tab shows the posts; the post's say-hi button
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View sayHi = shown(root, com.velviria.feelsowarm.R.id.mDynamicSquareMessage);
        assertNotNull("no post with a say-hi", sayHi);
        FragmentActivity chat = run.tap(main, sayHi);
        assertEquals("晚风", AppRun.text(chat, R.id.message_chatroom_name));
        type(chat, R.id.message_chatroom_input, "你好呀");
        chat.findViewById(R.id.message_chatroom_back).performClick();
        AppRun.settle();
        assertEquals("你好呀", MessageRuns.with(MessageRuns.conversationsOf(wanfeng), me).getContent());
    }

    /** The private-message banner over the screen in front, or null. */
    private static View banner(Activity screen) {
        View name = screen.getWindow().getDecorView().findViewById(com.velviria.feelsowarm.R.id.base_private_message_bar_name);
        return name == null ? null : (View) name.getParent().getParent();
    }

    @Test
    public void aLetterShowsItsBannerOverTheScreenInFrontButNotInItsOwnChat() {
        Store.User wanfeng = other(run, "13900000001", "晚风");
        Store.User nanzhi = other(run, "13900000002", "南栀");
        signInToTheMainScreen();
        letter(wanfeng, me, "在吗？想和你聊聊", null);
        View bar = banner(main);
        assertNotNull("no banner", bar);
        assertEquals("晚风", AppRun.text(main, com.velviria.feelsowarm.R.id.base_private_message_bar_name));
        assertEquals("在吗？想和你聊聊", AppRun.text(main, com.velviria.feelsowarm.R.id.base_private_message_bar_content));

        // a tap opens the chat with the sender and the banner goes
        FragmentActivity chat = run.tap(main, bar);
        assertEquals("晚风", AppRun.text(chat, R.id.message_chatroom_name));
        assertNull(banner(main));
        // in that chat the sender's next letter brings no banner; another user's does, and goes after three seconds
        letter(wanfeng, me, "你在忙吗", null);
        assertNull(banner(chat));
        letter(nanzhi, me, "晚上好", null);
        assertEquals("南栀", AppRun.text(chat, com.velviria.feelsowarm.R.id.base_private_message_bar_name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(banner(chat));
        chat.findViewById(R.id.message_chatroom_back).performClick();
        AppRun.settle();
    }

    /** The count on the main screen's message button as the user sees it, or null when none shows. */
    private String badge() {
        View button = main.findViewById(com.velviria.feelsowarm.R.id.mian_layout_MessageNotificationView);
        TextView count = (TextView) ((ViewGroup) button).getChildAt(1);
        return count.isShown() ? count.getText().toString() : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void threeUnreadLettersShowOnTheMessageButtonUntilRead() throws Exception {
        Store.User wanfeng = other(run, "13900000001", "晚风");
        signInToTheMainScreen();
        assertNull(badge());
        letter(wanfeng, me, "在吗？", null);
        letter(wanfeng, me, "想和你聊聊", null);
        letter(wanfeng, me, "今晚的月亮好圆", null);
        // the last letter's banner goes after three seconds and leaves the count in sight
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("3", badge());
        AppRun.shot(main.getWindow().getDecorView(), true, "main_message_badge_3");

        // the user reads them in the chat, then is back on the main screen
        FragmentActivity chat = openChat(run, main, wanfeng);
        chat.findViewById(R.id.message_chatroom_back).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppRun.settle();
        assertNull(badge());
        AppRun.shot(main.getWindow().getDecorView(), true, "main_message_badge_read");
    }

    @Test
    public void anAwardNoticeOfTheSystemAccountShowsOverTheMainScreen() {
        signInToTheMainScreen();
        Map<String, Object> extra = new HashMap<>();
        extra.put("show_title", "恭喜获得新人奖励");
        extra.put("show_msg", "10暖心币已放入你的钱包");
        Map<String, Object> extension = new HashMap<>();
        extension.put("show_type", "award");
        extension.put("title", "获奖通知");
        extension.put("extra", extra);
        IMMessage notice = MessageBuilder.createTextMessage(String.valueOf(me.wfId),
                SessionTypeEnum.P2P, "获奖通知");
        notice.setFromAccount("10000000");
        notice.setRemoteExtension(extension);
        NimBus.hostSend(notice);
        AppRun.settle();

        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip != null && tip.isShowing());
        assertEquals("恭喜获得新人奖励\n10暖心币已放入你的钱包", ((TextView) tip.findViewById(com.velviria.feelsowarm.R.id.base_tip_content)).getText().toString());
        tip.findViewById(com.velviria.feelsowarm.R.id.base_tip_confirm).performClick();
        AppRun.settle();
        assertFalse(tip.isShowing());
        // no banner: it is no letter
        assertNull(banner(main));
    }

    @Test
    public void fiveRoundsWithANewUserEarnTheRewardOnce() {
        Store.User wanfeng = other(run, "13900000001", "晚风");
        signInToTheMainScreen();
        FragmentActivity chat = openChat(run, main, wanfeng);
        for (int round = 1; round <= 5; round++) {
            type(chat, R.id.message_chatroom_input, "第" + round + "句");
            letter(wanfeng, me, "回你" + round, null);
        }
        AppRun.waitFor(() -> me.coin == 10);
        assertEquals("letter_reward", run.store.coinRecords(me.id).get(0).kind);
        LetterRewardDialog popup = dialog(main, LetterRewardDialog.class);
        assertNotNull("no reward popup", popup);
        assertEquals("私信奖励", ((TextView) popup.getDialog().findViewById(R.id.letter_reward_title_tv)).getText().toString());
        assertEquals("你和新用户晚风聊得很投机，获得10暖心币奖励",
                ((TextView) popup.getDialog().findViewById(R.id.letter_reward_describe_tv)).getText().toString());
        tapIn(popup, R.id.letter_reward_confirm_tv);
        assertNull(dialog(main, LetterRewardDialog.class));

        // more rounds with the same user earn nothing more
        for (int round = 6; round <= 7; round++) {
            type(chat, R.id.message_chatroom_input, "第" + round + "句");
            letter(wanfeng, me, "回你" + round, null);
        }
        AppRun.waitFor(() -> me.coin == 10);
        assertEquals(1, run.store.coinRecords(me.id).size());
        chat.findViewById(R.id.message_chatroom_back).performClick();
        AppRun.settle();
    }
}
