package com.velviria.feelsowarm.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.friends.model.FriendsDetailModel;
import com.velviria.feelsowarm.base.network.RxThrowable;
import com.velviria.feelsowarm.listen.conversation.LobbyApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import server.Store;

/**
 * The seat rules the friends room rests on, as the room's own calls (LobbyApi) meet them on the
 * API stand-in: the host seat is the host's, a locked or taken seat turns others away, a seated
 * user moves, only the host or a manager locks seats or closes others' mics, a mic the host closed
 * stays closed for its user, and the host makes and unmakes managers.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsRoomRulesTest {

    private AppRun run;
    private Store.User host;
    private Store.User me;
    private Store.Lobby lobby;
    private String id;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        host = run.store.createUser("13900000001", "南栀", 2);
        lobby = run.store.lobby(run.store.openRoom(host.id, false, "default", "周末交友厅", "").id);
        id = String.valueOf(lobby.room.id);
        me = run.signIn("13800000000", "小暖");
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        LeftBehind.cleanUp();
    }

    /** What the call answered: its value, or the RxThrowable's HTTP status and message ("DATA_NOT_FOUND" for no data). */
    private static Object answer(Observable<?> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.subscribe(result::set, e -> result.set(e instanceof RxThrowable
                ? ((RxThrowable) e).errorCode == RxThrowable.DATA_NOT_FOUND ? "DATA_NOT_FOUND" : ((RxThrowable) e).errorCode + " " + ((RxThrowable) e).errMsg
                : e.toString()));
        AppRun.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void theHostSeatIsTheHostsAndLockedOrTakenSeatsTurnOthersAway() {
        assertEquals("500 只有主持人可以上主持位", answer(LobbyApi.INSTANCE.addMic(id, 0)));
        assertNull(lobby.seats.get(0).userId);

        lobby.seats.get(2).locked = true;
        lobby.seats.get(3).userId = host.id;
        assertEquals("500 该麦位已被锁定", answer(LobbyApi.INSTANCE.addMic(id, 2)));
        assertEquals("500 该麦位已有人", answer(LobbyApi.INSTANCE.addMic(id, 3)));
        // findEmptyMicIndex answers -1 when every seat is taken
        assertEquals("500 麦位已满", answer(LobbyApi.INSTANCE.addMic(id, -1)));

        answer(LobbyApi.INSTANCE.addMic(id, 1));
        answer(LobbyApi.INSTANCE.addMic(id, 5));
        assertEquals("a seated user moves", 5, lobby.seatOf(me.id).position);
        assertNull(lobby.seats.get(1).userId);
    }

    @Test
    public void onlyTheHostOrAManagerLocksSeatsOrClosesOthersMics() {
        lobby.seats.get(3).userId = host.id;
        assertEquals("500 只有主持人或房管可以操作", answer(LobbyApi.INSTANCE.lockMic(id, 4, false)));
        assertFalse(lobby.seats.get(4).locked);
        assertEquals("500 只有主持人或房管可以操作", answer(LobbyApi.INSTANCE.updateMicStatus(id, Collections.singletonList(host.id), "close", 1)));
        assertEquals("500 只能操作自己的麦", answer(LobbyApi.INSTANCE.updateMicStatus(id, Collections.singletonList(host.id), "close", 0)));
        assertEquals("500 只有主持人或房管可以操作", answer(LobbyApi.INSTANCE.removeMicChecked(id, host.id)));
        assertTrue(lobby.seats.get(3).micOpen);

        run.store.setLobbyManager(lobby, me.id, true);
        answer(LobbyApi.INSTANCE.lockMic(id, 3, true));
        assertTrue(lobby.seats.get(3).locked);
        assertNull("locking a seat takes its user off", lobby.seats.get(3).userId);
    }

    @Test
    public void aMicTheHostClosedStaysClosedForItsUserWhoMayCloseAndOpenItsOwn() {
        answer(LobbyApi.INSTANCE.addMic(id, 1));
        Store.LobbySeat seat = lobby.seatOf(me.id);
        answer(LobbyApi.INSTANCE.updateMicStatus(id, Collections.singletonList(me.id), "close", 0));
        assertFalse(seat.micOpen);
        answer(LobbyApi.INSTANCE.updateMicStatus(id, Collections.singletonList(me.id), "open", 0));
        assertTrue(seat.micOpen);

        seat.micOpen = false;
        seat.byCompere = 1;
        assertEquals("500 您已被管理员闭麦，无法开麦", answer(LobbyApi.INSTANCE.updateMicStatus(id, Collections.singletonList(me.id), "open", 0)));
        assertFalse(seat.micOpen);
        assertEquals("500 该用户不在麦上", answer(LobbyApi.INSTANCE.updateMicStatus(id, Arrays.asList(me.id, host.id), "close", 0)));
    }

    @Test
    public void theRoomTellsWhoManagesItAndAUserClaimsOnlyARoleItHolds() {
        assertEquals("no", ((FriendsDetailModel.DataBean) answer(LobbyApi.INSTANCE.getFriendDetail(id))).is_manager);
        assertEquals("500 你不是本房间的房管", answer(LobbyApi.INSTANCE.setFriendRole(id, "manager", me.id)));

        run.store.setLobbyManager(lobby, me.id, true);
        assertEquals("yes", ((FriendsDetailModel.DataBean) answer(LobbyApi.INSTANCE.getFriendDetail(id))).is_manager);
        assertEquals(1, ((StateResult) answer(LobbyApi.INSTANCE.setFriendRole(id, "manager", me.id))).getStatus());
        assertEquals("manager", run.store.chatRole(lobby, me.id));
        assertEquals("500 你不是本房间的主持人", answer(LobbyApi.INSTANCE.setFriendRole(id, "compere", me.id)));
        assertEquals("404 房间不存在", answer(LobbyApi.INSTANCE.getFriendDetail("99")));
    }
}
