package com.velviria.feelsowarm.service.msgcenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;

import io.reactivex.Observable;

/**
 * The message centre (private letters, notices, unread counts), registered by the message module.
 */
public interface MsgCenterService {

    Class<? extends BaseWarmFeelingFragment> getMsgCenterFragmentClass();

    Class getMsgMainActivity();

    /**
     * Reads the notification settings again (sound, vibration...).
     */
    void updateConfig();

    /**
     * Opens the private letter with the user of the IM account.
     */
    void goInnerLetterActivity(Activity activity, String title, String account, String avatar);

    void goInnerLetterActivity(Activity activity, String title, String account, String avatar, boolean isEvaluateUser);

    /**
     * Checks for unread messages and tells the listeners.
     */
    void checkHasMsg(Context context);

    void sendMessageState(int count);

    void initMsgObserver();

    int getUnreadMsgNum();

    void clearMessageUtilData();

    /**
     * Shows an in-app bar for an incoming letter; false when it was not shown.
     */
    boolean showInnerNotify(IMMessage message);

    void openPrivateMessageDialogFragment(FragmentActivity activity);

    void showOpenNotifyGuideDialog(FragmentManager fm);

    /**
     * Unread letters from contacts (not from the system accounts).
     */
    Observable<Integer> fetchPureContactMsgUnreadCount();

    void showWarmReminderDialog(FragmentManager fragmentManager, String wf_id, String nickname);

    boolean isShowPushNotifyDialog();

    void setPushNotifyDialogState(boolean isShow);

    /**
     * Lets the user choose a friend to send the picture to.
     */
    void chooseFriend(@NonNull Activity activity, String imgPath);
}
