/*
 * Implements MsgCenterService, which MsgCenterAppLike registers in the router so other modules can
 * reach the message features. It hands out the message screen classes, sets up the SDK's
 * status-bar notifications, and opens chat pages and dialogs. Unread counting is delegated to the
 * static state in UnreadCountManager. showInnerNotify decides whether an incoming message gets an
 * in-app banner, fetching the sender's profile first if needed. The banner's click listener routes
 * back through the registered service to open the chat.
 */
package com.velviria.feelsowarm.message.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.InnerLetterModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.bar.PrivateMessageBarManager;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.ChooseFriendActivity;
import com.velviria.feelsowarm.message.MessageDisplayActivity;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.dialog.LetterRewardDialog;
import com.velviria.feelsowarm.message.dialog.OpenNotifyGuideDialog;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.fragment.PrivateMessageKtDialogFragment;
import com.velviria.feelsowarm.message.unread.UnreadCountManager;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

public class MsgCenterServiceImpl implements MsgCenterService {

    /**
     * Kept only in memory on this instance, with no persistence. A new instance created by a fresh
     * onCreate starts as false.
     */
    private boolean pushNotifyDialogShown;

    @Override
    public Class<? extends BaseWarmFeelingFragment> getMsgCenterFragmentClass() {
        return MsgCenterFragment.class;
    }

    @Override
    public Class getMsgMainActivity() {
        return MessageDisplayActivity.class;
    }

    @Override
    public void updateConfig() {
        // Turns on SDK notifications with sound and no vibration. Tapping a notification opens
        // MessageDisplayActivity.
        NIMClient.toggleNotification(true);
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.ring = true;
        config.vibrate = false;

        config.notificationEntrance = MessageDisplayActivity.class;
        NIMClient.updateStatusBarNotificationConfig(config);
    }

    @Override
    public void goInnerLetterActivity(Activity activity, String title, String account, String avatar) {
        // This overload passes isEvaluateUser as false.
        goInnerLetterActivity(activity, title, account, avatar, false);
    }

    @Override
    public void goInnerLetterActivity(Activity activity, String title, String account, String avatar, boolean isEvaluateUser) {
        // The user's own account is rejected with a toast before any bundle is built.
        if (ServiceRouter.getService(UserService.class).checkSelfByWfId(account)) {
            ToastUtils.getInstance().show(R.string.no_send_msg_to_self);
            return;
        }

        InnerLetterModel model = new InnerLetterModel();
        model.setUserName(title);
        model.setWfId(String.valueOf(account));
        model.setAvatar(avatar);

        // The routed page reads the model from key "data" and the flag from "data2", so these keys
        // have to match it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", model);
        bundle.putBoolean("data2",isEvaluateUser);

        UIRouter.getInstance().openUri(activity, "NL://message/main?openFrom=other", bundle);
    }

    @Override
    public void checkHasMsg(Context context) {
        // Both this method and the next four only forward calls to UnreadCountManager's static
        // state, so every service instance shares the same counts.
        UnreadCountManager.refreshUnreadCount(context);
    }

    @Override
    public void sendMessageState(int count) {
        UnreadCountManager.setBadgeCount(count);
    }

    @Override
    public void initMsgObserver() {
        UnreadCountManager.observeRecentContacts();
    }

    @Override
    public int getUnreadMsgNum() {
        return UnreadCountManager.getBadgeCount();
    }

    @Override
    public void clearMessageUtilData() {
        UnreadCountManager.clearUnreadPrefs();
    }

    private static void onInnerLetterClick(View view) {
        // The banner stores the sender's NimUserInfo as the view tag. A wrong tag type throws
        // ClassCastException, which is caught and logged.
        Object tag = view.getTag();
        if (tag != null) {
            try {
                NimUserInfo nimUserInfo = (NimUserInfo) tag;
                // The chat is opened through the router-registered service, using whichever
                // activity is in front when the banner is clicked.
                MsgCenterService msgCenterService = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
                msgCenterService.goInnerLetterActivity(BaseApplication.getApplication().getCurrentActivity(),
                        nimUserInfo.getName(),
                        nimUserInfo.getAccount(),
                        nimUserInfo.getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener object is reused for every banner this service shows.
     */
    private View.OnClickListener itemClickListener = view -> onInnerLetterClick(view);

    @Override
    public boolean showInnerNotify(IMMessage message) {
        Activity activity = BaseApplication.getApplication().getCurrentActivity();
        // With no foreground activity there is nowhere to attach a banner, so nothing is shown and
        // false is returned.
        if (activity == null) {
            return false;
        }
        // 首先从缓存获取用户信息
        // 为空则请求远程用户信息
        String name = "MessageDisplayActivity";
        // No banner for the chat already on screen. This needs MessageDisplayActivity in front,
        // found by its simple class name, and a sender equal to the "in_chat_page" preference.
        if (name.equals(activity.getClass().getSimpleName()) && message.getFromAccount().equals(SpUtils.getString("in_chat_page"))) {
            // 目前所在的界面，不显示通知
            return false;
        }

        UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo(activity); //获取自己的userInfo

        // Messages from the user's own account, or with no local user info, get no banner, yet the
        // method still returns true.
        if (userInfo != null && !String.valueOf(userInfo.getWf_id()).equals(message.getFromAccount())) {
            NimUserInfo imUserInfo = NIMClient.getService(com.netease.nimlib.sdk.uinfo.UserService.class).getUserInfo(message.getSessionId());
            // If the SDK has no cached profile for the session, it is fetched. The banner appears
            // only if exactly one profile returns; a failure shows nothing. The captured activity
            // may no longer be in front when the callback runs.
            if (imUserInfo == null) {
                //拿头像和昵称
                NIMClient.getService(com.netease.nimlib.sdk.uinfo.UserService.class).fetchUserInfo(Collections.singletonList(message.getSessionId()))
                        .setCallback(new RequestCallback<List<NimUserInfo>>() {
                            @Override
                            public void onSuccess(List<NimUserInfo> param) {
                                if (param != null && param.size() == 1) {
                                    showNotification(message, activity, param.get(0));
                                }
                            }

                            @Override
                            public void onFailed(int code) {

                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        });
            } else {
                showNotification(message, activity, imUserInfo);
            }
        }

        return true;
    }

    private void showNotification(IMMessage message, Activity activity, NimUserInfo imUserInfo) {
        try {
            String avatar = imUserInfo.getAvatar();
            String title = imUserInfo.getName();
            // Image messages show "[图片]" instead of their content. Empty text falls back to a
            // generic new-message line.
            String contentString = message.getMsgType() == MsgTypeEnum.image ? "[图片]" : message.getContent();
            if (TextUtils.isEmpty(contentString)) {
                contentString = "您有一条新消息";
            }

            // The banner is attached to the captured activity's decor view. Exceptions are caught
            // and logged so a failed banner never reaches the caller.
            View decorView = activity.getWindow().getDecorView();
            PrivateMessageBarManager.getInstance().show(decorView, imUserInfo, avatar, title, contentString, itemClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openPrivateMessageDialogFragment(FragmentActivity activity) {
        BaseGestureFragmentDialog.showWithoutContentMargin(activity, new PrivateMessageKtDialogFragment(), null);
    }

    @Override
    public void showOpenNotifyGuideDialog(FragmentManager fm) {
        new OpenNotifyGuideDialog().show(fm, "open_notify");
    }

    @Override
    public Observable<Integer> fetchPureContactMsgUnreadCount() {
        return UnreadCountManager.queryUnreadObservable();
    }

    @Override
    public void showWarmReminderDialog(FragmentManager fragmentManager, String wf_id, String nickname){
        LetterRewardDialog.showLetterReward(fragmentManager, wf_id, nickname);
    }

    @Override
    public boolean isShowPushNotifyDialog() {
        // Only reports the flag set by setPushNotifyDialogState; this class never sets it itself.
        return this.pushNotifyDialogShown;
    }

    @Override
    public void setPushNotifyDialogState(boolean isShow) {
        this.pushNotifyDialogShown = isShow;
    }

    @Override
    public void chooseFriend(@NonNull Activity activity, String imgPath) {
        Intent intent = new Intent(activity, ChooseFriendActivity.class);
        // The picked image path travels to ChooseFriendActivity in the "data" extra.
        intent.putExtra("data", imgPath);
        activity.startActivity(intent);
    }

}
