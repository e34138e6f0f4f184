/*
 * Loads a list of magic finger messages, serves random entries from it and caches the list in a
 * file. requestMagicFinger fetches the list over HTTP. On success the model is kept in memory and,
 * once storage permission is granted, written to the cache file. On failure, read permission is
 * requested and the cached model is read back asynchronously. A separate static countdown records
 * an expiry on the elapsed-realtime clock; once set, it listens to NIM custom notifications so a
 * server timeout message can clear it and post an event.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.velviria.feelsowarm.base.bean.MagicFingerMessageModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.plat.base.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 魔法手指
 */

public class MagicFingerManager {

    private MagicFingerMessageModel messageModel;
    private ArrayList<MagicFingerMessageModel.MagicFingerMessage> messageList;
    private Random random = new Random();

    /**
     * 请求魔法手指列表
     */
    public void requestMagicFinger(FragmentActivity activity) {
        HttpApi.requestMagicFingerList(activity, MagicFingerManager.class.getSimpleName(), (MagicFingerMessageModel model) -> onMagicFingerLoaded(activity, model));
    }

    private void onMagicFingerLoaded(FragmentActivity activity, MagicFingerMessageModel model) {
        // 接口请求失败，尝试检查文件权限
        if (model == null || model.isRequestError()) {
            // Failure means a null model or one flagged as a request error, and the callback then
            // falls back to the cached copy.
            PermissionRequester.requestReadStoragePermission(activity, this::onPermissionGranted);
            return;
        }

        // Stored before the permission prompt, so nextContent uses this model even if writing the
        // cache is refused.
        this.messageModel = model;

        // 接口请求成功，尝试写入模型到文件
        PermissionRequester.requestStoragePermission(activity, aBoolean -> grantAndSend(model, aBoolean));
    }

    private void onPermissionGranted(Boolean granted) {
        if (granted) {
            // 读取文件
            FileUtils.readObjectAsync(FileUtils.getMagicFingerMessageFile(), this::setMessageModel);
        } else {
            ToastUtils.getInstance().show(BaseApplication.getApplication(), R.string.please_grant_permission);
        }
    }

    private void setMessageModel(Object object) {
        if (object instanceof MagicFingerMessageModel) {
            // Anything other than a MagicFingerMessageModel, including null, leaves the current
            // model unchanged.
            messageModel = (MagicFingerMessageModel) object;
        }
    }

    private static void grantAndSend(MagicFingerMessageModel model, Boolean aBoolean) {
        if (aBoolean) {
            // 写入文件
            FileUtils.writeObjectAsync(FileUtils.getMagicFingerMessageFile(), model);
        } else {
            ToastUtils.getInstance().show(BaseApplication.getApplication(), R.string.please_grant_permission);
        }
    }

    /**
     * @return 返回随机魔法手指的内容
     */
    public String nextContent() {
        if (messageModel == null) return "";

        if (messageModel.getList() == null) return "";

        if (messageList == null) {
            // The list is taken from the model on first use and then kept, so a model set later
            // does not change what this returns.
            messageList = messageModel.getList();
        }
        if (messageList.isEmpty()) return "";
        // Picks uniformly among all entries. An empty list or a missing model yields "" rather
        // than null.
        return messageList.get(random.nextInt(messageList.size())).getContent();
    }

    /**
     * 发送魔法手指信息
     *
     * @param context       上下文
     * @param advisorId     用户id
     * @param magicFingerId 魔法手指id
     * @param objectId      对象id
     * @param token         身份凭证
     */
    public void sendMagicFinger(Context context, String advisorId, int magicFingerId, String objectId, String token) {
        HttpApi.sendMagicFinger(context, MagicFingerManager.class.getSimpleName(), magicFingerId, advisorId, objectId, token, (String notification) -> ignoreNotification(notification));
    }

    private static void ignoreNotification(String notification) {

    }

    /********************* 倒计时相关 ***********************/

    // 未设置倒计时
    private static final long EMPTY_TIME = Integer.MIN_VALUE;

    private static long expireTime = EMPTY_TIME;
    private static Observer<CustomNotification> customNotificationObserver;

    /**
     * 获取魔法手指使用剩余分钟数
     */
    public static long getRemainingMinutes() {
        // Truncates: 119 remaining seconds gives 1 minute.
        return TimeUnit.SECONDS.toMinutes(getRemainingSeconds());
    }

    /**
     * @return 获取魔法手指使用剩余秒数
     */
    public static long getRemainingSeconds() {
        if (expireTime == EMPTY_TIME) {
            return 0;
        }

        // elapsedRealtime is used on both sides, so wall-clock changes do not shift the expiry. An
        // expiry set 90 seconds ahead reads 90 at that moment and 0 once it has passed.
        long realtime = SystemClock.elapsedRealtime();

        long remainTime = expireTime - realtime;
        if (remainTime <= 0) {
            return 0;
        }

        return TimeUnit.MILLISECONDS.toSeconds(remainTime);
    }

    /**
     * 设置倒计时
     */
    public static void setCountdownSeconds(long seconds) {
        // 重置倒计时
        if (seconds == EMPTY_TIME || seconds == 0) {
            // handleNotificationJson also lands here, by passing 0.
            expireTime = EMPTY_TIME;
            return;
        }

        // 设置倒计时时间
        long countdownSeconds = TimeUnit.SECONDS.toMillis(seconds);
        long currentTime = SystemClock.elapsedRealtime();
        expireTime = currentTime + countdownSeconds;

        // 监听超时通知
        observeNotifications();
    }

    private static void observeNotifications() {
        // The static field ensures the observer is registered once, and later countdowns reuse it
        // instead of adding another.
        if (customNotificationObserver == null) {
            customNotificationObserver = (CustomNotification notification) -> onCustomNotification(notification);
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, true);
        }
    }

    private static void onCustomNotification(CustomNotification notification) {
        handleNotificationJson(notification.getContent());
    }

    private static void handleNotificationJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // 判断是否要更新用户信息
        if (!Objects.equals("wc_update_userInfo", jsonObject.opt("systemType"))) {
            return;
        }
        // 判断是否是魔法手指超时
        if (!Objects.equals("magic_finger_time_out", jsonObject.opt("actionType"))) {
            return;
        }
        // 魔法手指超时，取消倒计时
        setCountdownSeconds(0);

        // 发送事件
        EventMessage eventMessage = new EventMessage();
        // Posted after the countdown is cleared, so a listener reading getRemainingSeconds sees 0.
        eventMessage.setCode(35005);
        EventBusUtils.post(eventMessage);
    }
}
