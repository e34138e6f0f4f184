package com.velviria.feelsowarm.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velviria.feelsowarm.message.unread.UnreadCountManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.NimBus;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Unread counts of the message centre, over the in-process IM: the badge counts every unread
 * message, the contacts count (shown over the rooms) leaves out the notice accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class UnreadCountTest {

    private static void send(String from, String to, String text) {
        IMMessage message = MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, text);
        message.setFromAccount(from);
        NimBus.hostSend(message);
    }

    @Test
    public void badgeCountsEverySessionAndContactCountSkipsNoticeAccounts() {
        NIMClient.init(RuntimeEnvironment.getApplication(), new LoginInfo("5001", "token"), null);
        NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).setChattingAccount("none", SessionTypeEnum.P2P);
        send("6001", "5001", "你好");
        send("6001", "5001", "在吗");
        send("6002", "5001", "hi");
        send("20000000", "5001", "系统消息");
        shadowOf(Looper.getMainLooper()).idle();

        TestObserver<Integer> contacts = UnreadCountManager.queryUnreadObservable().test();
        shadowOf(Looper.getMainLooper()).idle();
        contacts.assertValue(3).assertComplete();

        UnreadCountManager.refreshUnreadCount(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, UnreadCountManager.getBadgeCount());

        UnreadCountManager.clearUnreadPrefs();
        assertEquals(0, UnreadCountManager.getBadgeCount());
    }

    @Test
    public void readingASessionTakesItOutOfTheCount() {
        NIMClient.init(RuntimeEnvironment.getApplication(), new LoginInfo("5002", "token"), null);
        NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).setChattingAccount("none", SessionTypeEnum.P2P);
        send("6003", "5002", "一");
        send("6004", "5002", "二");
        shadowOf(Looper.getMainLooper()).idle();
        NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).setChattingAccount("6003", SessionTypeEnum.P2P);
        shadowOf(Looper.getMainLooper()).idle();

        TestObserver<Integer> contacts = UnreadCountManager.queryUnreadObservable().test();
        shadowOf(Looper.getMainLooper()).idle();
        contacts.assertValue(1);
    }
}
