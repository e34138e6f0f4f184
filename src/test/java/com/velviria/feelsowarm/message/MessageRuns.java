package com.velviria.feelsowarm.message;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store;

/** What the message tests do as users and as the others: open a chat, type, answer, look at IM boxes. */
final class MessageRuns {

    private MessageRuns() {
    }

    /**
     * What a test's run leaves in the process: the IM stand-in's boxes, the chat's preferences, the
     * signed-in user (the cached user info and the login answer the user service keeps in a static).
     */
    static void forget(AppRun run) {
        NimBus.hostClear();
        forgetChatPrefs();
        if (run != null) {
            UserService users = ServiceRouter.getService(UserService.class);
            users.deleteUserInfo(run.app);
            users.setInitUserInfoData(null);
        }
    }

    /** The chat's own preferences (the once-shown tip, the album shown today, the reward asked, the open chat). */
    static void forgetChatPrefs() {
        for (String key : new String[]{"SHOULD_SHOW_CHAT_REMIND_TIP_TEXT", "CHAT_USER_PHOTO_CHECK_SHOW_LIST",
                "NEW_USER_LETTER_REWARD_REQ_LIST", "in_chat_page"}) {
            SpUtils.remove(key);
        }
    }

    /** Another user of the app, with the IM profile the app server gives at registration. */
    static Store.User other(AppRun run, String phone, String name) {
        Store.User user = run.store.createUser(phone, name, 0);
        NimBus.hostSetUserInfo(String.valueOf(user.wfId), name, user.avatar);
        return user;
    }

    /** Opens the chat with the user from the screen, as every entry does (MsgCenterService.goInnerLetterActivity). */
    static FragmentActivity openChat(AppRun run, Activity from, Store.User other) {
        ServiceRouter.getService(MsgCenterService.class).goInnerLetterActivity(from, other.name, String.valueOf(other.wfId), other.avatar);
        FragmentActivity chat = run.next(from);
        assertNotNull("no chat for " + other.name, chat);
        AppRun.settle();
        return chat;
    }

    /** Types the text in the chat's input and presses the keyboard's send key. */
    static void type(FragmentActivity screen, int input, String text) {
        ((EditText) screen.findViewById(input)).setText(text);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.settle();
    }

    /** A letter the other user sends (it reaches the app through the IM stand-in). */
    static void letter(Store.User from, Store.User to, String text, Map<String, Object> extension) {
        IMMessage message = MessageBuilder.createTextMessage(String.valueOf(to.wfId), SessionTypeEnum.P2P, text);
        message.setFromAccount(String.valueOf(from.wfId));
        if (extension != null) {
            message.setRemoteExtension(extension);
        }
        NimBus.hostSend(message);
        AppRun.settle();
    }

    /** The showing dialog fragment of that class on the screen, or null. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (T) fragment;
            }
        }
        return null;
    }

    static void tapIn(DialogFragment dialog, int id) {
        assertNotNull(dialog);
        dialog.getDialog().findViewById(id).performClick();
        AppRun.settle();
    }

    /** The row at the position of a list on screen (laid out at the phone's size). */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The user's conversations as the user's own phone finds them (logged in to IM as the user), newest first. */
    static List<RecentContact> conversationsOf(Store.User user) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(user.wfId), user.token));
        List<RecentContact> found = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (result != null) {
                    found.addAll(result);
                }
            }
        });
        AppRun.settle();
        return found;
    }

    /** The conversation with the contact (an IM account), or null. */
    static RecentContact with(List<RecentContact> conversations, Store.User contact) {
        for (RecentContact conversation : conversations) {
            if (conversation.getContactId().equals(String.valueOf(contact.wfId))) {
                return conversation;
            }
        }
        return null;
    }
}
