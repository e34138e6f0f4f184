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

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.message.applike.MsgCenterAppLike;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

    @Test
    public void newLettersRaiseTheBadgeExceptWhileTheMessageCentreIsOpen() {
        Router.getInstance().addService(UserService.class.getSimpleName(), java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{UserService.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        new MsgCenterAppLike().onCreate();
        MsgCenterService service = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
        NIMClient.init(RuntimeEnvironment.getApplication(), new LoginInfo("5003", "token"), null);
        NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).setChattingAccount("none", SessionTypeEnum.P2P);
        service.clearMessageUtilData();
        service.initMsgObserver();
        // a message centre another test left open would hold the count
        UnreadCountManager.enabled = true;

        send("6005", "5003", "一");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.getUnreadMsgNum());

        ActivityController<MessageDisplayActivity> centre = Robolectric.buildActivity(MessageDisplayActivity.class).create();
        send("6006", "5003", "二");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.getUnreadMsgNum());

        centre.start().stop();
        send("6006", "5003", "三");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, service.getUnreadMsgNum());
        new MsgCenterAppLike().onStop();
        Router.getInstance().removeService(UserService.class.getSimpleName());
    }
}
