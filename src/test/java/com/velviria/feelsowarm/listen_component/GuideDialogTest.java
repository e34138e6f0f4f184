package com.velviria.feelsowarm.listen_component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.base.bean.guide.FriendGuideModel;
import com.velviria.feelsowarm.base.bean.guide.LiveGuideModel;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.friends.service.FriendsServiceImpl;
import com.velviria.feelsowarm.listen.service.ListenServiceImpl;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The guide popups as ListenService shows them: the friend guide invites into a lobby,
 * the live guide into a live room; each shows who invites and its button enters the room through
 * RoomEntryManager (the entry check answered in process; the room page is a plain fragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class GuideDialogTest {

    /** The lobby page (the live room page is RoomEntryTest.Room). */
    public static class Lobby extends oms.mmc.app.fragment.BaseFragment {
    }

    private FragmentActivity host;

    /** The service type: answered by impl, except the method named, which gives answer. */
    private static <T> void service(Class<T> type, Object impl, String method, Object answer) {
        Router.getInstance().addService(type.getSimpleName(), Proxy.newProxyInstance(GuideDialogTest.class.getClassLoader(),
                new Class[]{type}, (proxy, m, args) -> {
                    if (m.getName().equals(method)) return answer;
                    if (impl != null) {
                        try {
                            return m.invoke(impl, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
    }

    @Before
    public void setUp() {
        service(ListenService.class, new ListenServiceImpl(), "getLiveFragmentClass", RoomEntryTest.Room.class);
        service(FriendsService.class, new FriendsServiceImpl(), "getLiveFragment", Lobby.class);
        service(AccompanyService.class, null, null, null);
        service(DiscoverService.class, null, null, null);
        service(UserService.class, null, null, null);
        service(MainService.class, null, null, null);
        host = Robolectric.buildActivity(MicSeatRulesTest.Host.class).setup().get();
        RoomEntryManager.getInstance().setActivity(host);
        RoomEntryManager.setInterceptor(null);
        ApiAnswers.on("/live/black/check", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"is_black\":\"no\"}}");
    }

    @After
    public void tearDown() {
        RoomEntryManager.getInstance().reset();
        ApiAnswers.reset();
        for (Class<?> type : new Class[]{ListenService.class, FriendsService.class, AccompanyService.class,
                DiscoverService.class, UserService.class, MainService.class}) {
            Router.getInstance().removeService(type.getSimpleName());
        }
    }

    /** Each room page opened, in order: its kind and its "data" (room id). */
    private List<String> openedRooms() {
        List<String> rooms = new ArrayList<>();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof Lobby || f instanceof RoomEntryTest.Room) {
                rooms.add(f.getClass().getSimpleName() + " " + f.getArguments().getInt("data"));
            }
        }
        return rooms;
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void eachGuideShowsItsInviterAndItsButtonEntersTheLobbyOrTheLiveRoom() {
        ListenService listen = ServiceRouter.getService(ListenService.class);
        listen.showFriendGuideDialog(host.getSupportFragmentManager(),
                new FriendGuideModel().setLobbyId(32).setUserName("小暖").setGender(1).setAge("95"));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment friend = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("listen_guide");
        assertEquals("小暖", text(friend, R.id.dialog_guide_user_name_tv));
        assertEquals("Ta正在聊天交友\n邀请你一起来交友厅互动哦~", text(friend, R.id.dialog_guide_friend_tip_tv));
        friend.getDialog().findViewById(R.id.dialog_guide_friend_go_btn).performClick();
        ApiAnswers.waitFor(() -> openedRooms().equals(Arrays.asList("Lobby 32")));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("listen_guide"));

        listen.showLiveGuideDialog(host.getSupportFragmentManager(),
                new LiveGuideModel().setLiveId(20).setUserName("阿杰").setTheme("夜聊"));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment live = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("live_guide");
        assertEquals("阿杰", text(live, R.id.dialog_guide_user_name_tv));
        assertEquals("夜聊\n邀你一起来聊聊心事", text(live, R.id.dialog_guide_friend_tip_tv));
        View go = live.getDialog().findViewById(R.id.dialog_guide_friend_go_btn);
        assertEquals("聊一聊", ((TextView) go).getText().toString());
        go.performClick();
        ApiAnswers.waitFor(() -> openedRooms().equals(Arrays.asList("Lobby 32", "Room 20")));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("live_guide"));
    }
}
