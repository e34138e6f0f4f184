package com.velviria.feelsowarm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.init.AppConfig;
import com.velviria.feelsowarm.message.applike.MsgCenterAppLike;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.system.SystemMessageFragment;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.NimBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/**
 * The message centre home (NL://message/main with no openFrom): its rows show the unread letters
 * and the notice sessions of the in-process IM, a row switches its page in, and the page's back
 * switches the home back. The API host is a closed loopback port, so the notice counters stay
 * hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class MessageCentreScreenTest {

    private String apiBaseUrl;
    private ActivityController<MessageDisplayActivity> centre;

    @Before
    public void setUp() {
        apiBaseUrl = AppConfig.apiBaseUrl;
        AppConfig.apiBaseUrl = "http://127.0.0.1:9";
        // a signed-out user service: no user info, no checks pass
        Object user = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{UserService.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        Router.getInstance().addService(UserService.class.getSimpleName(), user);
        new MsgCenterAppLike().onCreate();

        NIMClient.init(RuntimeEnvironment.getApplication(), new LoginInfo("7001", "token"), null);
        NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).setChattingAccount("none", SessionTypeEnum.P2P);
        send("8001", "第一封");
        send("8001", "第二封");
        send("8002", "你好");
        send("20000000", "欢迎来到暖心");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(String from, String text) {
        IMMessage message = MessageBuilder.createTextMessage("7001", SessionTypeEnum.P2P, text);
        message.setFromAccount(from);
        NimBus.hostSend(message);
    }

    @After
    public void tearDown() {
        if (centre != null) {
            centre.pause().stop().destroy(); // its IM observers would outlive the test
        }
        AppConfig.apiBaseUrl = apiBaseUrl;
        Router.getInstance().removeService(UserService.class.getSimpleName());
        new MsgCenterAppLike().onStop();
    }

    @Test
    public void homeCountsTheSessionsAndSwitchesThePagesInAndOut() {
        centre = Robolectric.buildActivity(MessageDisplayActivity.class).setup();
        MessageDisplayActivity activity = centre.get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment home = fm.findFragmentByTag(MsgCenterFragment.class.getSimpleName());
        assertTrue(home instanceof MsgCenterFragment);

        TextView letterNum = activity.findViewById(R.id.message_center_letter_num);
        assertEquals(View.VISIBLE, letterNum.getVisibility());
        assertEquals("3", letterNum.getText().toString());
        assertEquals("你好", ((TextView) activity.findViewById(R.id.message_center_letter_content)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.message_center_system_num)).getText().toString());
        assertEquals("欢迎来到暖心", ((TextView) activity.findViewById(R.id.message_center_system_content)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.message_center_visitor_num).getVisibility());

        activity.findViewById(R.id.message_center_system).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment system = fm.findFragmentByTag(SystemMessageFragment.class.getSimpleName());
        assertNotNull(system);
        assertTrue(home.isHidden());
        RecyclerView list = system.getView().findViewById(R.id.base_list_rv);
        assertEquals(1, list.getAdapter().getItemCount());

        system.getView().findViewById(R.id.message_system_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag(SystemMessageFragment.class.getSimpleName()));
        assertTrue(!home.isHidden());
        // the system session was read while its page was open
        assertEquals(View.GONE, activity.findViewById(R.id.message_center_system_num).getVisibility());
    }
}
