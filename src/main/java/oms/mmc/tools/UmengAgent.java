/*
 * Wraps the Umeng analytics, push and online-config SDKs behind static helpers. The setup keys
 * (app key, channel and push message secret) are read first from properties, then from manifest
 * meta-data, and fall back to "UNKNOWN"; initUmeng passes them to UMConfigure. initCrashReporting
 * prepares a per-app-key error folder in LogUtil, then starts a background thread that uploads and
 * deletes the reports cached there. reportCachedErrors depends on that folder being set first. The
 * remaining methods forward page, activity and event tracking, push start-up and online parameters
 * to the SDK singletons.
 */
package oms.mmc.tools;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import oms.mmc.util.CommonUtils;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.MMCConstants;

/**
 * 友盟工具类
 */
public class UmengAgent {
    public static String appTag = "mmc_lingjishop";

    /**
     * 获取默认的友盟渠道名
     *
     * @return 默认渠道名
     */
    public static String getChannel(Context ctx) {
        // The lookup order is properties, then manifest meta-data, then the literal UNKNOWN, so
        // the result is never empty. The message secret and app key use the same order.
        String channel = DensityUtils.getPropertyValue(ctx, "UMENG_CHANNEL");
        if (TextUtils.isEmpty(channel)) {
            LogUtil.printLog("MMC SDK 提醒", "请在app.properties里面配置友盟相关的信息");
            channel = DensityUtils.getMetaDataValue(ctx, "UMENG_CHANNEL");
        }
        if (TextUtils.isEmpty(channel)) {
            LogUtil.printLog("MMC SDK 提醒", "请在manifest里面配置友盟相关的信息");
            channel = "UNKNOWN";
        }
        return channel;
    }

    /**
     * 获取友盟推送的Message Secret
     *
     * @return Message Secret
     */
    public static String getMessageSecret(Context ctx) {
        String message_secret = DensityUtils.getPropertyValue(ctx, "UMENG_MESSAGE_SECRET");

        if (TextUtils.isEmpty(message_secret)) {
            LogUtil.printLog("MMC SDK 提醒", "请在app.properties里面配置友盟相关的信息");
            message_secret = DensityUtils.getMetaDataValue(ctx, "UMENG_MESSAGE_SECRET");
        }

        if (TextUtils.isEmpty(message_secret)) {
            LogUtil.printLog("MMC SDK 提醒", "请在manifest里面配置友盟相关的信息");
            message_secret = "UNKNOWN";
        }
        return message_secret;
    }

    /**
     * 获取默认的友盟AppKey
     *
     * @return 默认的友盟AppKey
     */
    public static String getAppKey(Context ctx) {
        String appkey = DensityUtils.getPropertyValue(ctx, "UMENG_APPKEY");

        if (TextUtils.isEmpty(appkey)) {
            LogUtil.printLog("MMC SDK 提醒", "请在app.properties里面配置友盟相关的信息");
            appkey = DensityUtils.getMetaDataValue(ctx, "UMENG_APPKEY");
        }

        if (TextUtils.isEmpty(appkey)) {
            LogUtil.printLog("MMC SDK 提醒", "请在manifest里面配置友盟相关的信息");
            appkey = "UNKNOWN";
        }
        return appkey;
    }

    /**
     * 友盟数据初始化
     */
    public static void initUmeng(Context context) {
        // Each getter logs a reminder for every source that lacks its key before it falls back to
        // UNKNOWN.
        String appkey = UmengAgent.getAppKey(context);
        String channel = UmengAgent.getChannel(context);
        String message_secret = UmengAgent.getMessageSecret(context);
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(channel)) {
            throw new NullPointerException("友盟id或渠道为空，请检查app.properties文件是否添加");
        }
        UMConfigure.init(context, appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, message_secret);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 初始化崩溃报告
     */
    public static void initCrashReporting(Context context) {
        // The application context is captured for the upload thread, so the thread does not hold
        // on to the caller's context.
        final Context appContext = context.getApplicationContext();
        if (!CommonUtils.isSdCardMounted()) {
            //无SD卡，不需要存储错误报告
            LogUtil.setSaveErrorEnabled(false);
            return;
        }
        final String appKey = UmengAgent.getAppKey(appContext);
        if (CommonUtils.isEmpty(appKey)) {
            return;
        }
        LogUtil.setSaveErrorEnabled(true);
        // Reports are kept under a folder named after the app key, for example
        // ERROR_LOG_ROOT/UNKNOWN when no key is configured.
        File errorDir = new File(MMCConstants.ERROR_LOG_ROOT, appKey);
        if (!errorDir.exists()) {
            errorDir.mkdirs();
        }
        // mkdirs can fail, and this second check stops LogUtil from being pointed at a folder that
        // does not exist.
        if (!errorDir.exists()) {
            return;
        }
        // reportCachedErrors reads this path back through LogUtil.getErrorDir, so it must be set
        // before the upload thread starts.
        LogUtil.setErrorDir(errorDir.getAbsolutePath());
        // 开始发送以前未发送的错误报告
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportCachedErrors(appContext);
            }
        }).start();

    }

    /**
     * 上传未上传的崩溃报告
     */
    public static void reportCachedErrors(Context context) {
        String path = LogUtil.getErrorDir();
        File errDir = new File(path);
        if (!errDir.exists()) {
            //不存在缓存报告的文件夹
            return;
        }
        // listFiles gives null when the path is not a readable directory; both null and an empty
        // array mean there is nothing to upload.
        File[] files = errDir.listFiles();
        if (files == null || files.length == 0) {
            //不存在缓存错误文件
            return;
        }
        // Phone info is gathered once and prefixed to every report, so each uploaded text is the
        // phone info, a newline, then the file's contents.
        String phoneInfos = LogUtil.getPhoneInfo(context);
        for (int i = 0; i < files.length; i++) {
            try {
                // 读取文件内容
                String error = phoneInfos + "\n" + CommonUtils.readFile(files[i]);
                // A file whose read throws IOException is not deleted and stays for the next run.
                // A file that was read is deleted right after reportError returns.
                MobclickAgent.reportError(context, error);
                //上传之后删除该文件
                files[i].delete();

            } catch (IOException e) {
            }
        }
    }

    /**
     * 进程被结束后调用次接口
     */
    public static void onProcessKill(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    /************************发送统计信息相关*****************************/

    public static void onActivityResume(Context context) {
        // Meant to be paired with onActivityPause for the same activity.
        MobclickAgent.onResume(context);
    }

    public static void onActivityPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * 开始进行统计
     */
    public static void trackPageStart(String pageName) {
        // Pair with trackPageEnd using the same page name.
        MobclickAgent.onPageStart(pageName);
    }

    /**
     * 结束开始进行统计
     */
    public static void trackPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * 记录一个事件
     *
     * @param type    事件Id
     */
    public static void trackEvent(Context context, String type) {
        MobclickAgent.onEvent(context, type);
    }

    /**
     * 记录一个事件
     */
    public static void trackEventWithLabel(Context context, String type, String label) {
        MobclickAgent.onEvent(context, type, label);
    }

    /**
     * 记录一个事件
     */
    public static void trackEventWithAttributes(Context context, String type,
                                                HashMap<String, String> params) {
        // The attributes are sent as key-value pairs along with the event id.
        MobclickAgent.onEvent(context, type, params);
    }

    /**
     * 初始化Push推送
     */
    public static void initPush(Context context) {
        try {
            // Passing false checks that the push SDK class is present without running its static
            // initialisation. If the class is absent, push start-up is skipped silently.
            Class.forName("com.umeng.message.PushAgent", false, context.getClassLoader());
            startPushAgent(context);
        } catch (ClassNotFoundException e) {
            // No action taken
        }
    }

    /**
     * Kept in its own method so PushAgent is referenced only after the presence check passes.
     */
    private static void startPushAgent(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

    public static String getTagName(Object self) {
        // Non-Class values go through String.valueOf, so null yields "null". A Class yields its
        // simple name; for example, UmengAgent.class gives UmengAgent.
        String cname = String.valueOf(self);
        if (self instanceof Class) {
            @SuppressWarnings("unchecked")
            Class<Object> cls = (Class<Object>) self;
            cname = cls.getSimpleName();
        }
        return cname;
    }

    /**
     * 获取在线参数（如果有监听，一定要用{@link #fetchOnlineConfigWithListener(Context, UmengOnlineConfigureListener)}） 设置的监听！
     */
    public static void fetchOnlineConfig(Context context) {
        // Passing null skips setOnlineConfigListener, so this call registers no listener of its
        // own.
        fetchOnlineConfigWithListener(context, null);
    }

    /**
     * 获取在线参数（如果有监听，一定要用自己设置的监听！）
     *
     * @param listener 在线参数监听
     */
    public static void fetchOnlineConfigWithListener(Context context, UmengOnlineConfigureListener listener) {
        OnlineConfigAgent agent = OnlineConfigAgent.getInstance();
        if (listener != null) {
            agent.setOnlineConfigListener(listener);
        }
        agent.updateOnlineConfig(context);
    }

    /**
     * 获取 在线参数
     */
    public static String getOnlineConfigParam(Context context, String key) {
        return OnlineConfigAgent.getInstance().getConfigParams(context, key);
    }
}
