package com.velviria.feelsowarm.message;

import static com.velviria.feelsowarm.message.MessageRuns.conversationsOf;
import static com.velviria.feelsowarm.message.MessageRuns.dialog;
import static com.velviria.feelsowarm.message.MessageRuns.letter;
import static com.velviria.feelsowarm.message.MessageRuns.openChat;
import static com.velviria.feelsowarm.message.MessageRuns.other;
import static com.velviria.feelsowarm.message.MessageRuns.row;
import static com.velviria.feelsowarm.message.MessageRuns.tapIn;
import static com.velviria.feelsowarm.message.MessageRuns.type;
import static com.velviria.feelsowarm.message.MessageRuns.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.message.innerletter.imsetting.BlackDialog;
import com.velviria.feelsowarm.message.innerletter.imsetting.ImSettingDialog;
import com.velviria.feelsowarm.user.ui.ReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Store;

/**
 * The private chat, run from the message centre through the app's own entry
 * (MsgCenterService.goInnerLetterActivity) against the API and IM stand-ins: letters both ways, a
 * picture, the greeting (once a day while greetings are left) and the follow it offers, the album
 * card of the other's pictures, the gifts, blocking (the other's letters then bounce),
 * unblocking and reporting, letters the other refuses, the cards others send (an order, a
 * constellation invite) and a companion's card.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    private AppRun run;
    private Store.User wanfeng;
    private Store.User me;
    private Activity centre;

    @Before
    public void setUp() throws Exception {
        MessageRuns.forgetChatPrefs();
        NimBus.hostClear();
        run = AppRun.start();
        wanfeng = other(run, "13900000001", "晚风");
        run.store.addPost(wanfeng.id, "image", "周末去看了海", Collections.singletonList(run.server.url() + "/files/sea.png"), null);
        me = run.signIn("13800138000", "小满");
        centre = run.open("NL://message/main");
    }

    @After
    public void tearDown() {
        run.close();
        MessageRuns.forget(run);
    }

    /** The texts of the chat's rows, top down (the tip, the album card and the letters). */
    private static List<String> rows(FragmentActivity chat) {
        RecyclerView list = chat.findViewById(R.id.message_chatroom_rec);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView content = row.findViewById(R.id.message_chat_item_content);
            TextView tip = row.findViewById(R.id.message_chat_item_remind_tip);
            texts.add(content != null ? content.getText().toString() : tip != null ? "tip" : row.findViewById(R.id.message_chat_item_image) != null ? "image" : "card");
        }
        return texts;
    }

    private void leave(FragmentActivity chat) {
        chat.findViewById(R.id.message_chatroom_back).performClick();
        AppRun.settle();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aLetterReachesTheOtherTheAnswerShowsAndTheFollowIsMade() {
        FragmentActivity chat = openChat(run, centre, wanfeng);
        assertEquals("晚风", AppRun.text(chat, R.id.message_chatroom_name));
        // opening the chat greeted 晚风; the album card shows 晚风's pictures
        assertEquals(1, run.store.greetingsOn(me.id, LocalDate.now()).size());
        assertEquals(wanfeng.id, run.store.greetingsOn(me.id, LocalDate.now()).get(0).toId);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.focus_tip_view).getVisibility());

        type(chat, R.id.message_chatroom_input, "你好呀");
        assertEquals("", AppRun.text(chat, R.id.message_chatroom_input));
        letter(wanfeng, me, "你好，在的", null);
        List<String> rows = rows(chat);
        assertTrue("no album card in " + rows, rows.contains("card"));
        assertEquals(Arrays.asList("你好呀", "你好，在的"), rows.subList(rows.size() - 2, rows.size()));

        run.tap(chat, R.id.message_chat_room_focus_tv);
        assertTrue(run.store.isFollowing(me.id, wanfeng.id));
        assertEquals(View.GONE, chat.findViewById(R.id.focus_tip_view).getVisibility());
        leave(chat);

        RecentContact atWanfeng = with(conversationsOf(wanfeng), me);
        assertNotNull(atWanfeng);
        assertEquals("你好，在的", atWanfeng.getContent());
        // 晚风's phone got the letter first: one unread, it came before the answer
        assertEquals(1, atWanfeng.getUnreadCount());
    }

    @Test
    public void aPictureGoesAsAnImageLetter() throws Exception {
        FragmentActivity chat = openChat(run, centre, wanfeng);
        chat.findViewById(R.id.message_chatroom_picture).performClick();
        AppRun.settle();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertNotNull("no picture picker", picker);

        File picture = new File(run.app.getCacheDir(), "moon.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<BaseMedia> picked = new ArrayList<>(Collections.singletonList(new ImageMedia("1", picture.getPath())));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, picked));
        AppRun.settle();
        List<String> rows = rows(chat);
        assertEquals("image", rows.get(rows.size() - 1));
        leave(chat);

        RecentContact atWanfeng = with(conversationsOf(wanfeng), me);
        assertEquals(MsgTypeEnum.image, atWanfeng.getMsgType());
    }

    @Test
    public void thePictureTheOtherSentIsSavedToTheAlbumFromItsFullScreen() throws Exception {
        FragmentActivity chat = openChat(run, centre, wanfeng);
        File picture = new File(run.app.getCacheDir(), "sea.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IMMessage message = MessageBuilder.createImageMessage(String.valueOf(me.wfId), SessionTypeEnum.P2P, picture);
        message.setFromAccount(String.valueOf(wanfeng.wfId));
        NimBus.hostSend(message);
        AppRun.settle();

        RecyclerView list = chat.findViewById(R.id.message_chatroom_rec);
        Activity full = run.tap(chat, row(list, list.getAdapter().getItemCount() - 1));
        AppRun.waitFor(() -> full.findViewById(R.id.mine_detail_img_progress).getVisibility() == View.GONE);
        run.tap(full, R.id.mine_detail_img_download);
        assertEquals("图片已保存到相册", AppRun.lastToast());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM/FeelSoWarm").list().length);
    }

    @Test
    public void blockingUnblockingAndReportingTheOther() {
        FragmentActivity chat = openChat(run, centre, wanfeng);
        run.tap(chat, R.id.message_chatroom_setting);
        tapIn(dialog(chat, ImSettingDialog.class), R.id.message_setting_black);
        tapIn(dialog(chat, BlackDialog.class), R.id.message_setting_black_confirm);
        assertEquals(chat.getString(R.string.join_black_success), AppRun.lastToast());
        assertTrue(run.store.isBlack(me.id, wanfeng.id));

        // the settings now offer to take the block back
        run.tap(chat, R.id.message_chatroom_setting);
        ImSettingDialog settings = dialog(chat, ImSettingDialog.class);
        assertEquals("取消拉黑", ((TextView) settings.getDialog().findViewById(R.id.message_setting_black)).getText().toString());
        tapIn(settings, R.id.message_setting_black);
        assertEquals(chat.getString(R.string.cancel_black_success), AppRun.lastToast());
        assertFalse(run.store.isBlack(me.id, wanfeng.id));

        run.tap(chat, R.id.message_chatroom_setting);
        tapIn(dialog(chat, ImSettingDialog.class), R.id.message_setting_jubao);
        Activity report = run.next(chat);
        assertTrue(report instanceof ReportActivity);
        run.tap(report, com.velviria.feelsowarm.R.id.user_report_reason_advertising);
        ((android.widget.EditText) report.findViewById(com.velviria.feelsowarm.R.id.user_report_describe_ed)).setText("一直发广告");
        run.tap(report, com.velviria.feelsowarm.R.id.user_report_commit_tv);
        List<Map<String, String>> reports = run.store.reports();
        assertEquals(1, reports.size());
        assertEquals(wanfeng.id, reports.get(0).get("obj_uid"));
        assertEquals(me.id, reports.get(0).get("user_id"));
        assertEquals("2", reports.get(0).get("reason_type"));
        assertEquals("一直发广告", reports.get(0).get("reason"));
        report.finish();
        leave(chat);
    }

    @Test
    public void theBlockedUsersLettersBounce() {
        FragmentActivity chat = openChat(run, centre, wanfeng);
        run.tap(chat, R.id.message_chatroom_setting);
        tapIn(dialog(chat, ImSettingDialog.class), R.id.message_setting_black);
        tapIn(dialog(chat, BlackDialog.class), R.id.message_setting_black_confirm);
        leave(chat);

        // 晚风's phone writes to me: the IM side refuses it as blocked
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(wanfeng.wfId), wanfeng.token));
        int[] failed = {0};
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(String.valueOf(me.wfId), SessionTypeEnum.P2P, "在吗"), false)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        failed[0] = code;
                    }
                });
        AppRun.settle();
        assertEquals(7101, failed[0]);
        assertNull(with(conversationsOf(me), wanfeng));
    }

    @Test
    public void theGreetingIsAskedOnceADayWhileGreetingsAreLeft() {
        Store.User nanzhi = other(run, "13900000002", "南栀");
        leave(openChat(run, centre, wanfeng));
        leave(openChat(run, centre, nanzhi));
        List<Store.Greeting> greetings = run.store.greetingsOn(me.id, LocalDate.now());
        assertEquals(1, greetings.size());
        assertEquals(wanfeng.id, greetings.get(0).toId);
    }

    @Test
    public void lettersTheOtherRefusesOrBlankOnesAreNotSent() {
        wanfeng.acceptsLetters = false;
        FragmentActivity chat = openChat(run, centre, wanfeng);
        type(chat, R.id.message_chatroom_input, "   ");
        assertEquals(chat.getString(R.string.message_no_empty), AppRun.lastToast());
        type(chat, R.id.message_chatroom_input, "你好呀");
        assertEquals("对方设置了不接收私信", AppRun.lastToast());
        assertFalse(rows(chat).contains("你好呀"));
        leave(chat);
        assertNull(with(conversationsOf(wanfeng), me));
    }

    @Test
    public void anOrderCardAndAConstellationInviteFromTheOtherShow() {
        FragmentActivity chat = openChat(run, centre, wanfeng);
        Map<String, Object> order = new HashMap<>();
        order.put("systemType", "company_order_single_msg");
        order.put("conversation_id", "31");
        letter(wanfeng, me, "我预约了你的陪伴", order);
        letter(wanfeng, me, "添加星座档案吧", Collections.singletonMap("systemType", "xz_yq"));
        List<String> rows = rows(chat);
        assertEquals("我预约了你的陪伴", rows.get(rows.size() - 2));
        assertEquals("添加星座档案吧 点击添加信息", rows.get(rows.size() - 1));

        RecyclerView list = chat.findViewById(R.id.message_chatroom_rec);
        row(list, rows.size() - 2).findViewById(R.id.message_chat_item_click_order).performClick();
        Activity page = run.next(chat);
        assertNotNull("the order page did not open", page);
        assertTrue(page.getIntent().toUri(0).contains("31"));
        page.finish();
        leave(chat);
    }

    @Test
    public void theGiftButtonOpensTheGiftsForTheOther() {
        FragmentActivity chat = openChat(run, centre, wanfeng);
        run.tap(chat, R.id.message_chatroom_reward);
        assertNotNull("no gifts", dialog(chat, com.velviria.feelsowarm.reward.ui.RewardDialog.class));
        dialog(chat, com.velviria.feelsowarm.reward.ui.RewardDialog.class).dismissAllowingStateLoss();
        AppRun.settle();
        leave(chat);
    }

    @Test
    public void aCompanionsChatShowsTheCompanionsCard() {
        Store.Companion companion = run.store.makeCompanion(wanfeng.id, run.store.addSkill("情感倾听", "", "#FF8AA8"), "失恋倾诉");
        companion.age = "95";
        companion.price = 30;
        FragmentActivity chat = openChat(run, centre, wanfeng);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_chat_include).getVisibility());
        assertEquals("晚风", AppRun.text(chat, R.id.message_item_main_list_name));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_dialog_try_to_chat_go).getVisibility());
        leave(chat);
    }
}
