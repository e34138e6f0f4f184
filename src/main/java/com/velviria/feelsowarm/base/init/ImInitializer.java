/*
 * Starts the NIM instant-messaging SDK with the saved user's login and a fixed set of options, and
 * supplies the text of its status-bar notifications. init reads the stored user through
 * UserInfoStore and passes null login info when none is saved. isValidAccount, also reached
 * through isValidUserId, separates four reserved account ids from ordinary ones, and the notifier
 * uses it to pick its text.
 */
package com.velviria.feelsowarm.base.init;

import android.content.Context;

import com.velviria.feelsowarm.base.constants.ThirdPartyKeys;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.Map;

public class ImInitializer {
    private static MessageNotifierCustomization notifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            // Only one-to-one sessions get custom text: an ordinary sender yields a fixed
            // private-message line with the nick, while a reserved sender yields the title string
            // from the remote extension, or null when the extension is missing; other session
            // types and the revoke and ticker hooks give null.
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                if (isValidAccount(message.getFromAccount())) {
                    return "你收到来自" + nick + "的私信";
                } else {
                    Map<String, Object> remote = message.getRemoteExtension();
                    if (remote == null) {
                        return null;
                    }
                    return (String) remote.get("title");
                }
            }
            return null;
        }

        @Override
        public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
            return null;
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null;
        }
    };

    public static void init(Context context) {
        NIMClient.init(context, buildLoginInfo(context), buildSdkOptions(context));
    }

    private static LoginInfo buildLoginInfo(Context context) {
        UserInfo userInfo = UserInfoStore.getUserInfo(context);
        if (userInfo == null) {
            return null;
        }
        // The IM account is the user's wf_id as a string, paired with im_token.
        return new LoginInfo(String.valueOf(userInfo.getWf_id()), userInfo.getIm_token());
    }

    public static SDKOptions buildSdkOptions(Context context) {
        SDKOptions options = new SDKOptions();
        options.sdkStorageRootPath = context.getExternalCacheDir() + File.separator + "im";
        options.preloadAttach = true;
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.ring = true;
        config.vibrate = false;
        options.statusBarNotificationConfig = config;
        options.messageNotifierCustomization = notifierCustomization;
        // Thumbnails are half the screen width in pixels, for example 540 on a 1080-pixel-wide
        // screen.
        options.thumbnailSize = context.getResources().getDisplayMetrics().widthPixels / 2;
        // TEST_URL true takes pushAppSecret as the app key, otherwise shareAppSecret.
        if (BaseApplication.TEST_URL) {
            options.appKey = ThirdPartyKeys.pushAppSecret;
        } else {
            options.appKey = ThirdPartyKeys.shareAppSecret;
        }
        return options;
    }

    /**
     * isValidAccount under the name the message screens use.
     */
    public static boolean isValidUserId(String account) {
        return isValidAccount(account);
    }

    public static boolean isValidAccount(String account) {
        // Any account other than these four returns true, including null, since each equals call
        // on null is false.
        return !"20000000".equals(account)  //用于区分是私信，还是系统消息
                && !"10000000".equals(account)
                && !"30000000".equals(account)
                && !"40000000".equals(account);
    }

}
