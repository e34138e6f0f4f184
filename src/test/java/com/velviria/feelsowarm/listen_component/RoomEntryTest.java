package com.velviria.feelsowarm.listen_component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;
import com.velviria.feelsowarm.base.view.BuyGunDialog;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingPresenter;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingProtocol;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.callback.IRoomLifecycleInterceptor;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry checks of the rooms: the accompany lock, the server's black-list check (a failed check
 * lets in), the room already open, a second room waiting until the first is
 * left, the replay switch, and the paid room check with its balance. API answers come in process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class RoomEntryTest {

    public static class Room extends oms.mmc.app.fragment.BaseFragment {
    }

    private boolean accompanying;
    private FragmentActivity host;

    private static <T> void service(Class<T> type, java.util.function.Function<String, Object> byMethod) {
        Router.getInstance().addService(type.getSimpleName(), Proxy.newProxyInstance(RoomEntryTest.class.getClassLoader(),
                new Class[]{type}, (proxy, method, args) -> {
                    Object result = byMethod.apply(method.getName());
                    return result != null || method.getReturnType() != boolean.class ? result : Boolean.FALSE;
                }));
    }

    @Before
    public void setUp() {
        service(AccompanyService.class, name -> name.equals("isUserAccompanying") ? accompanying : null);
        service(DiscoverService.class, name -> null);
        service(UserService.class, name -> null);
        service(FriendsService.class, name -> name.equals("getLiveFragment") ? Room.class : null);
        service(ListenService.class, name -> name.equals("getLiveFragmentClass") ? Room.class : null);
        host = Robolectric.buildActivity(MicSeatRulesTest.Host.class).setup().get();
        RoomEntryManager.getInstance().setActivity(host);
        RoomEntryManager.setInterceptor(null);
        RoomEntryManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        RoomEntryManager.setInterceptor(null);
        RoomEntryManager.getInstance().reset();
        ApiAnswers.reset();
        for (Class<?> type : new Class[]{AccompanyService.class, DiscoverService.class, UserService.class, FriendsService.class, ListenService.class}) {
            Router.getInstance().removeService(type.getSimpleName());
        }
    }

    /** The "data" (room id) of each room page opened, in order. */
    private List<Integer> openedRooms() {
        List<Integer> ids = new ArrayList<>();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof Room) ids.add(f.getArguments().getInt("data"));
        }
        return ids;
    }

    @Test
    public void friendRoomOpensUnlessAccompanyingOrBlackListed() {
        accompanying = true;
        RoomEntryManager.enterFriendRoom(12);
        ApiAnswers.settle();
        assertEquals(new ArrayList<>(), openedRooms());
        accompanying = false;

        ApiAnswers.on("/live/black/check", "{\"code\":200,\"msg\":\"你已被房主拉黑\",\"data\":{\"is_black\":\"yes\"}}");
        RoomEntryManager.enterFriendRoom(12);
        ApiAnswers.waitFor(() -> "你已被房主拉黑".equals(ShadowToast.getTextOfLatestToast()));
        ApiAnswers.settle();
        assertEquals(new ArrayList<>(), openedRooms());

        // any other failure of the check still lets the user in
        ApiAnswers.on("/live/black/check", 500, "{\"code\":500,\"msg\":\"busy\"}");
        RoomEntryManager.enterFriendRoom(12);
        ApiAnswers.waitFor(() -> openedRooms().size() == 1);
        assertEquals(12, (int) openedRooms().get(0));
    }

    @Test
    public void inARoomTheSameRoomReopensAtOnceAndAnotherWaitsUntilItIsLeft() {
        List<String> intercepted = new ArrayList<>();
        RoomEntryManager.setInterceptor(new IRoomLifecycleInterceptor() {
            @Override
            public String[] getParams() {
                return new String[]{"friend", "12"};
            }

            @Override
            public void startInterceptor(com.velviria.feelsowarm.base.callback.BaseCallBack<Boolean> callBack) {
                intercepted.add("leave?");
            }

            @Override
            public void compereNotLeave(String id, String liveId) {
            }
        });
        // the black list would keep the user out, but the room already open is not checked again
        ApiAnswers.on("/live/black/check", "{\"code\":200,\"msg\":\"你已被房主拉黑\",\"data\":{\"is_black\":\"yes\"}}");
        RoomEntryManager.enterFriendRoom(12);
        assertEquals(1, openedRooms().size());
        assertEquals(12, RoomEntryManager.getInstance().getRoomId());

        ApiAnswers.on("/live/black/check", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"is_black\":\"no\"}}");
        RoomEntryManager.enterFriendRoom(13);
        ApiAnswers.waitFor(() -> intercepted.size() == 1);
        assertEquals(1, openedRooms().size());
        RoomEntryManager.getInstance().reset();
        List<Integer> rooms = openedRooms();
        assertEquals(13, (int) rooms.get(rooms.size() - 1));
        assertEquals(0, RoomEntryManager.getInstance().getRoomId());
    }

    @Test
    public void liveRoomsAreCheckedThenNeedReplayOnAndGameRoomsSkipTheCheck() {
        ApiAnswers.on("/live/black/check", "{\"code\":200,\"msg\":\"你已被主播拉黑\",\"data\":{\"is_black\":\"yes\"}}");
        RoomEntryManager.enterLive(20, true);
        ApiAnswers.waitFor(() -> "你已被主播拉黑".equals(ShadowToast.getTextOfLatestToast()));
        ApiAnswers.on("/live/black/check", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"is_black\":\"no\"}}");
        RoomEntryManager.enterLive(20, false);
        ApiAnswers.waitFor(() -> "回放功能已下线".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new ArrayList<>(), openedRooms());

        ApiAnswers.on("/live/black/check", "{\"code\":200,\"msg\":\"你已被主播拉黑\",\"data\":{\"is_black\":\"yes\"}}");
        RoomEntryManager.enterGameRoom(21);
        assertEquals(java.util.Arrays.asList(21), openedRooms());
    }

    @Test
    public void paidRoomsOpenAtOnceAndUnpaidOnesCostTheirCoinsWhenTheBalanceAllows() {
        List<String> calls = new ArrayList<>();
        ILiveBean room = () -> 30;
        LivePayingPresenter presenter = new LivePayingPresenter(new LivePayingProtocol.View<ILiveBean>() {
            @Override
            public void onLiveHasPaid(ILiveBean liveBean) {
                calls.add("paid " + liveBean.getLiveId());
            }

            @Override
            public void onLivePayingSuccess(ILiveBean liveBean) {
                calls.add("paying done " + liveBean.getLiveId());
            }

            @Override
            public void onLivePayingFailure(String errMsg) {
                calls.add("failed");
            }
        }, host);

        ApiAnswers.on("/live/pay/state", "{\"is_pay\":\"yes\",\"coin\":0}");
        presenter.checkHasPaid(room);
        ApiAnswers.waitFor(() -> calls.size() == 1);
        assertEquals("paid 30", calls.get(0));

        ApiAnswers.on("/live/pay/state", "{\"is_pay\":\"no\",\"coin\":10}");
        ApiAnswers.on("/ncoin/balance", "{\"coin\":9}");
        ApiAnswers.on("/live/pay/live", "{\"code\":200,\"msg\":\"ok\"}");
        presenter.checkHasPaid(room);
        ApiAnswers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LivePaidTipsDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("当前房间为付费房间，进房需消耗10N币,你确定要进入吗?", ((TextView) tips.findViewById(R.id.tvDesc)).getText().toString());
        tips.findViewById(R.id.tvConfirm).performClick();
        ApiAnswers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BuyGunDialog);
        assertFalse(tips.isShowing());
        assertEquals(1, calls.size());

        // a balance equal to the price pays
        ApiAnswers.on("/ncoin/balance", "{\"coin\":10}");
        presenter.checkHasPaid(room);
        ApiAnswers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LivePaidTipsDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        ApiAnswers.waitFor(() -> calls.size() == 2);
        assertEquals("paying done 30", calls.get(1));
        assertEquals("进房成功，已消耗10N币！", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFriendRoomAfterAGameRoomIsStillCheckedAgainstItsBlackList() {
        RoomEntryManager.enterGameRoom(21);
        ApiAnswers.on("/live/black/check", "{\"code\":200,\"msg\":\"你已被房主拉黑\",\"data\":{\"is_black\":\"yes\"}}");
        RoomEntryManager.enterFriendRoom(12);
        ApiAnswers.waitFor(() -> "你已被房主拉黑".equals(ShadowToast.getTextOfLatestToast()));
        ApiAnswers.settle();
        assertEquals(java.util.Arrays.asList(21), openedRooms());
    }
}
