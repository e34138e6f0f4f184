package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.bean.BaseMessageModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.listen.introduction.NewRoomIntroductionDialog;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen_component.dialog.RoomBlockListDialog;
import com.velviria.feelsowarm.listen_component.dialog.RoomManagerDialog;
import com.velviria.feelsowarm.listen_component.dialog.RoomMutedListDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Store;

/**
 * The host's and managers' tools of a live room, from the start through the stand-ins:
 * from a listener's card the host mutes and blocks (the muted list through the IM chat room, the
 * black list through the API), the manager list and taking a manager back, a picture sent to the
 * room, the room's notice written from the more sheet; a super admin names a manager from the card and the named listener gets the manager's
 * tools.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveHostToolsTest {

    private ListenerRun run;
    private OtherApp other;

    @After
    public void tearDown() throws Exception {
        HostSide.close(run, other);
    }

    private static ChatRoomMember member(String chatroomId, String account) {
        List<ChatRoomMember> found = new ArrayList<>();
        NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(chatroomId, Collections.singletonList(account))
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<ChatRoomMember>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMember> result, Throwable exception) {
                        found.addAll(result);
                    }
                });
        AppRun.settle();
        return found.isEmpty() ? null : found.get(0);
    }

    private BaseMessageModel lastPeerMessage() {
        assertFalse(other.received.isEmpty());
        return GsonHolder.fromJson(other.received.get(other.received.size() - 1), BaseMessageModel.class);
    }

    @Test
    public void fromAListenersCardTheHostMutesAndBlocksAndTheListsLiftBoth() throws Exception {
        run = ListenerRun.start();
        Store.User nanzhi = run.other("13900000011", "南栀");
        run.signInAsHost();
        Store.Room live = run.openLive("深夜电台");
        run.enter(live);
        String chatroom = run.store.live(live.id).chatroomId;
        other = new OtherApp(run.run.app, nanzhi);
        HostSide.say(run, live, nanzhi, "主播晚上好");

        // mute from the card: the IM chat room keeps it, the muted list shows it and lifts it
        Dialog card = HostSide.card(run, "主播晚上好");
        card.findViewById(R.id.listen_live_info_no_allow_speak).performClick();
        AppRun.settle();
        assertTrue(member(chatroom, String.valueOf(nanzhi.wfId)).isMuted());
        card.dismiss();
        HostSide.more(run, "禁言名单");
        Dialog muted = run.sheet(RoomMutedListDialog.class).getDialog();
        RecyclerView mutedRows = muted.findViewById(R.id.friends_banned_list);
        assertTrue(ListenerRun.holds(mutedRows, "南栀"));
        mutedRows.getChildAt(0).findViewById(R.id.friends_banned_list_item_cancel).performClick();
        AppRun.settle();
        ChatRoomMember unmuted = member(chatroom, String.valueOf(nanzhi.wfId));
        assertTrue(unmuted == null || !unmuted.isMuted());
        muted.dismiss();

        // block from the card: the host's black list keeps it and the listener's app is told
        card = HostSide.card(run, "主播晚上好");
        card.findViewById(R.id.listen_live_info_operate_block).performClick();
        AppRun.settle();
        HostSide.confirm();
        Store.RoomBlack black = run.store.roomBlack("talent", run.host.id, nanzhi.id);
        assertNotNull(black);
        assertEquals("master", black.role);
        assertEquals(30, lastPeerMessage().getType());
        if (run.sheet(com.velviria.feelsowarm.listen_component.dialog.InfoDialog.class) != null) {
            run.sheet(com.velviria.feelsowarm.listen_component.dialog.InfoDialog.class).dismiss();
            AppRun.settle();
        }
        HostSide.more(run, "黑名单");
        Dialog blacks = run.sheet(RoomBlockListDialog.class).getDialog();
        RecyclerView blackRows = blacks.findViewById(R.id.friends_dialog_room_management_list);
        assertTrue(ListenerRun.holds(blackRows, "南栀"));
        blackRows.getChildAt(0).findViewById(R.id.room_management_list_item_cancel).performClick();
        AppRun.settle();
        assertNull(run.store.roomBlack("talent", run.host.id, nanzhi.id));
        assertEquals("取消拉黑成功", AppRun.lastToast());
    }

    @Test
    public void theHostTakesAManagerBackSendsAPictureAndWritesTheRoomsNotice() throws Exception {
        run = ListenerRun.start();
        Store.User nanzhi = run.other("13900000011", "南栀");
        run.store.setLiveManager(run.host.id, nanzhi.id, true);
        run.signInAsHost();
        Store.Room live = run.openLive("深夜电台");
        LiveRoomFragment room = run.enter(live);
        other = new OtherApp(run.run.app, nanzhi);

        HostSide.more(run, "房管名单");
        Dialog managers = run.sheet(RoomManagerDialog.class).getDialog();
        RecyclerView rows = managers.findViewById(R.id.listen_live_management_list);
        assertTrue(ListenerRun.holds(rows, "南栀"));
        rows.getChildAt(0).findViewById(R.id.room_management_list_item_cancel).performClick();
        AppRun.settle();
        assertFalse(run.store.isLiveManager(run.host.id, nanzhi.id));
        assertEquals(0, rows.getAdapter().getItemCount());
        BaseMessageModel told = lastPeerMessage();
        assertEquals(25, told.getType());
        assertTrue(told.getMsg().contains("no"));
        managers.dismiss();

        // 发图片: the picked picture goes to the room's IM chat room
        HostSide.more(run, "发图片");
        File picture = File.createTempFile("picture", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        java.util.ArrayList<com.bilibili.boxing.model.entity.BaseMedia> media = new java.util.ArrayList<>(Collections.singletonList(
                new com.bilibili.boxing.model.entity.impl.ImageMedia("picture", picture.getPath())));
        room.onActivityResult(188, Activity.RESULT_OK, new android.content.Intent().putParcelableArrayListExtra(com.bilibili.boxing.Boxing.EXTRA_RESULT, media));
        AppRun.settle();
        List<ChatRoomMessage> history = new ArrayList<>();
        NIMClient.getService(ChatRoomService.class).pullMessageHistory(run.store.live(live.id).chatroomId, 0, 50)
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<ChatRoomMessage>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMessage> result, Throwable exception) {
                        history.addAll(result);
                    }
                });
        AppRun.settle();
        boolean image = false;
        for (ChatRoomMessage m : history) {
            image |= m.getMsgType() == MsgTypeEnum.image && String.valueOf(run.host.wfId).equals(m.getFromAccount());
        }
        assertTrue(image);

        // 写公告: the room intro sheet, the host's to edit; the live keeps the notice. A live's
        // more sheet has no hide-room or all-mics-off (the hidden and multi-mic rooms' tools).
        run.main.findViewById(R.id.vLiveRoomBottomMoreBtn).performClick();
        AppRun.settle();
        View sheet = run.sheet(com.velviria.feelsowarm.listen_component.dialog.OperateMoreV2Dialog.class).getDialog().getWindow().getDecorView();
        assertFalse(ListenerRun.holds(sheet, "隐藏房间"));
        assertFalse(ListenerRun.holds(sheet, "全员闭麦"));
        ((View) ListenerRun.withText(sheet, "写公告").getParent()).performClick();
        AppRun.settle();
        Dialog intro = run.sheet(NewRoomIntroductionDialog.class).getDialog();
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        ((android.widget.EditText) intro.findViewById(R.id.listen_live_new_intro_notice)).setText("今晚十点开放连麦");
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        AppRun.settle();
        assertEquals("今晚十点开放连麦", run.store.live(live.id).announcement);
        assertEquals("深夜电台", live.theme);
    }

    @Test
    public void aSuperAdminNamesAManagerFromTheCardWhoThenGetsTheManagersTools() throws Exception {
        run = ListenerRun.start();
        run.store.createUser("13800138000", "巡查员", 1).admin = true;
        Store.User nanzhi = run.other("13900000011", "南栀");
        Store.Room live = run.openLive("深夜电台");
        run.signIn("巡查员", 0);
        run.enter(live);
        other = new OtherApp(run.run.app, nanzhi);
        HostSide.say(run, live, nanzhi, "晚上好");

        Dialog card = HostSide.card(run, "晚上好");
        View setManager = card.findViewById(R.id.listen_live_info_set_room_manager);
        assertEquals("设为房管", ((android.widget.TextView) setManager).getText().toString());
        setManager.performClick();
        AppRun.settle();
        HostSide.confirm();

        assertTrue(run.store.isLiveManager(run.host.id, nanzhi.id));
        assertEquals(Collections.singletonList(nanzhi.id), run.store.liveManagers(run.host.id));
        BaseMessageModel told = lastPeerMessage();
        assertEquals(25, told.getType());
        assertEquals("yes", told.getMsg());
        // the IM chat room knows them as a manager
        assertEquals(com.netease.nimlib.sdk.chatroom.constant.MemberType.ADMIN,
                member(run.store.live(live.id).chatroomId, String.valueOf(nanzhi.wfId)).getMemberType());
    }

    @Test
    public void aListenerMadeAManagerIsToldAndGetsTheListsButNotTheHostsTools() throws Exception {
        run = ListenerRun.start();
        Store.User admin = run.other("13900000013", "巡查员");
        admin.admin = true;
        Store.User ashu = run.other("13900000014", "阿舟");
        Store.Room live = run.openLive("深夜电台");
        run.store.addRoomBlack("talent", run.host.id, ashu.id, "master");
        run.signIn("小白", 0);
        run.enter(live);
        assertEquals(View.GONE, run.main.findViewById(R.id.vLiveRoomBottomMoreBtn).getVisibility());

        // the super admin names the listener a manager on the admin's phone
        run.store.setLiveManager(run.host.id, run.me.id, true);
        other = new OtherApp(run.run.app, admin);
        other.tell(run.me.wfId, 25, 2, run.store.live(live.id).channelName, "yes");

        Dialog told = ListenerRun.dialog();
        assertTrue(ListenerRun.holds(told.getWindow().getDecorView(), "您已经成为了该房间的房管"));
        told.findViewById(R.id.base_tip_confirm).performClick();
        AppRun.settle();
        assertEquals(View.VISIBLE, run.main.findViewById(R.id.vLiveRoomBottomMoreBtn).getVisibility());
        run.main.findViewById(R.id.vLiveRoomBottomMoreBtn).performClick();
        AppRun.settle();
        View sheet = run.sheet(com.velviria.feelsowarm.listen_component.dialog.OperateMoreV2Dialog.class).getDialog().getWindow().getDecorView();
        assertTrue(ListenerRun.holds(sheet, "黑名单"));
        assertFalse(ListenerRun.holds(sheet, "房管名单"));
        assertFalse(ListenerRun.holds(sheet, "连麦PK"));
        ((View) ListenerRun.withText(sheet, "黑名单").getParent()).performClick();
        AppRun.settle();
        Dialog blacks = run.sheet(RoomBlockListDialog.class).getDialog();
        assertTrue(ListenerRun.holds(blacks.findViewById(R.id.friends_dialog_room_management_list), "阿舟"));
    }
}
