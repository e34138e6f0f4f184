package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.bean.BaseMessageModel;
import com.velviria.feelsowarm.base.bean.rtm.SignalMsgModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.AudioPlayer;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen.live.LiveRoomPresenter;
import com.velviria.feelsowarm.listen_component.dialog.PkSelectDialog;
import com.velviria.feelsowarm.listen_component.view.LiveRoomPkContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.Store;

/**
 * Link-mic PK between two hosts, from the start through the stand-ins: the host picks
 * another live on air (more › 连麦PK), the other host's app (on the signalling stand-in) agrees or
 * refuses; linked, both rooms hear the link and the voices are relayed with the stand-in's
 * tokens; the PK runs its time with the gifts each host gets counted, and the link ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LivePkTest {

    /** How long the stand-in's battles run. */
    private static final int BATTLE_SECONDS = 300;

    private ListenerRun run;
    private OtherApp other;

    @After
    public void tearDown() throws Exception {
        // the process-wide player of the PK's win sound
        AudioPlayer.getInstance().stop();
        if (other != null) {
            other.logout();
        }
        if (run != null) {
            run.close();
        }
    }

    /** The host's live entered, another host's on air, the link-mic asked from the more sheet; the other live. */
    private Store.Room invite(Store.User nanzhi) throws Exception {
        // the win sound plays under the shadow media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_000, 0));
        run.signInAsHost();
        Store.Room mine = run.openLive("深夜电台");
        Store.Room theirs = run.store.openRoom(nanzhi.id, true, null, "南栀的晚安曲", "");
        run.enter(mine);
        other = new OtherApp(run.run.app, nanzhi);

        HostSide.more(run, "连麦PK");
        PkSelectDialog pick = run.sheet(PkSelectDialog.class);
        assertNotNull(pick);
        RecyclerView lives = pick.getDialog().findViewById(R.id.vPkSelectRcv);
        assertEquals(1, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) lives.getAdapter()).getData().size());
        assertTrue(ListenerRun.holds(lives, "南栀"));
        lives.getChildAt(0).performClick();
        pick.getDialog().findViewById(R.id.vPkSelectStart).performClick();
        AppRun.settle();

        // the other host's app is asked
        BaseMessageModel asked = GsonHolder.fromJson(other.received.get(other.received.size() - 1), BaseMessageModel.class);
        assertEquals(8000, asked.getType());
        assertEquals("invitation_link_mic", SignalMsgModel.parse(asked.getMsg()).get("action"));
        assertEquals("阿树", asked.getUserName());
        Store.StrideMic mic = run.store.strideMic(1);
        assertEquals("apply", mic.status);
        assertEquals(mine.id, mic.fromRoomId);
        assertEquals(theirs.id, mic.toRoomId);
        return theirs;
    }

    /** The other host's app answers (agree_link_mic, refuse_link_mic, start_pk) as it does. */
    private void answer(Store.Room theirs, String action) {
        other.tell(run.host.wfId, 8000, 1, run.store.live(theirs.id).channelName, SignalMsgModel.createAction(action).buildMsg());
    }

    /** What the other host's app asks the stand-in (form POST with their token). */
    private String callAs(Store.User user, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(run.run.server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", user.token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        AppRun.settle();
        return body.toString("UTF-8");
    }

    @Test
    public void linkedWithAnotherHostTheRoomsPkTheGiftsCountAndTheHostEndsTheLink() throws Exception {
        run = ListenerRun.start();
        Store.User nanzhi = run.other("13900000011", "南栀");
        Store.User fan = run.other("13900000012", "小白");
        fan.coin = 1000;
        Store.Room theirs = invite(nanzhi);
        Store.Room mine = run.store.liveOf(run.host.id);
        LiveRoomFragment room = run.liveRoom();
        LiveRoomPresenter presenter = ListenerRun.presenter(room);

        answer(theirs, "agree_link_mic");

        Store.StrideMic mic = run.store.strideMic(1);
        assertEquals("ing", mic.status);
        assertEquals(mic.id, run.store.live(mine.id).micId);
        assertEquals(mic.id, run.store.live(theirs.id).micId);
        assertTrue(presenter.isLinkMicIng());
        LiveRoomPkContainer pk = run.main.findViewById(R.id.vLiveRoomPkContainer);
        assertTrue(pk.isShown());
        assertTrue(ListenerRun.holds(pk, "阿树"));
        assertTrue(ListenerRun.holds(pk, "南栀"));
        // linked, the host cannot simply leave: back offers to end the link
        assertTrue(room.handleBackPress());
        AppRun.settle();
        android.app.Dialog ask = ListenerRun.dialog();
        assertTrue(ListenerRun.holds(ask.getWindow().getDecorView(), "你确定要结束当前房间连麦吗？"));
        ask.dismiss();

        // the host starts the PK; the other host's app answers by starting the battle
        pk.findViewById(R.id.vIvPkStartBtn).performClick();
        AppRun.settle();
        BaseMessageModel start = GsonHolder.fromJson(other.received.get(other.received.size() - 1), BaseMessageModel.class);
        assertEquals("start_pk", SignalMsgModel.parse(start.getMsg()).get("action"));
        callAs(nanzhi, "/live/battle", "mic_id=" + mic.id);
        assertTrue(presenter.isPking());
        Store.Battle battle = run.store.battle(mic.battleId);
        assertNotNull(battle);
        // a little later a listener's app sends the host gifts: both rooms see the score
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Store.Gift rose = run.store.addGift("玫瑰", 30, 1);
        callAs(fan, "/ncoin/reward", "coin_id=" + rose.id + "&obj_uid=" + run.host.id + "&times=2&type=4&obj_type=6&obj_id=" + mine.id
                + "&chatroom_id=" + run.store.live(mine.id).chatroomId);
        assertEquals(60, pk.getHomePkValue());
        assertEquals("正在连麦PK中，不能退出房间哦", toastOfBack(room));

        // the PK's time runs out: the host's app ends the battle and both rooms hear the score
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BATTLE_SECONDS + 2));
        AppRun.settle();
        assertNotNull(battle.endAt);
        assertFalse(presenter.isPking());
        assertEquals(60, pk.getHomePkValue());
        assertEquals(0, pk.getGuestPkValue());

        // the host ends the link
        room.handleBackPress();
        AppRun.settle();
        HostSide.confirm();
        assertEquals("end", mic.status);
        assertEquals(0, run.store.live(mine.id).micId);
        assertFalse(presenter.isLinkMicIng());
        assertFalse(pk.isShown());
    }

    private static String toastOfBack(LiveRoomFragment room) {
        room.handleBackPress();
        AppRun.settle();
        return AppRun.lastToast();
    }

    @Test
    public void theOtherHostRefusesAndTheLinkIsNotMade() throws Exception {
        run = ListenerRun.start();
        Store.User nanzhi = run.other("13900000011", "南栀");
        Store.Room theirs = invite(nanzhi);

        answer(theirs, "refuse_link_mic");

        assertEquals("对方已拒绝连麦", AppRun.lastToast());
        assertEquals("refuse", run.store.strideMic(1).status);
        assertEquals(0, run.store.live(theirs.id).micId);
        assertFalse(ListenerRun.presenter(run.liveRoom()).isLinkMicIng());
        assertEquals(View.GONE, run.main.findViewById(R.id.vLiveRoomPkContainer).getVisibility());
    }

    @Test
    public void aPkBarMadeInCodeShowsTheHostsStartButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveRoomPkContainer pk = new LiveRoomPkContainer(activity);
        pk.setRole(2);
        assertEquals(View.VISIBLE, pk.findViewById(R.id.vIvPkStartBtn).getVisibility());
    }
}
