/*
 * Holds audio focus while the service runs: the static switches start or stop it, each start
 * command requests focus, and destroying it abandons that focus. System focus changes come back
 * through the listener and are turned into FocusStatus events posted with EventBusUtils, status 1
 * on gain and 2 on loss. The focusGranted flag ties request, abandon and destroy together, so
 * abandon only reaches the system after a recorded grant.
 */
package com.velviria.feelsowarm.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.velviria.feelsowarm.base.util.EventBusUtils;

import oms.mmc.util.LogUtil;

/**
 * 音频焦点管理
 */
public class AudioService extends Service {

    private AudioManager audioManager;
    /**
     * Routes every system focus callback to handleFocusChange; it is never reassigned in this
     * class, so the null branches below are not reached.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> handleFocusChange(focusChange);
    /**
     * True once a request was granted; blocks repeat requests, gates abandonFocus and is cleared
     * in onDestroy.
     */
    private boolean focusGranted;

    /**
     * True starts the service, false stops it; a start while it already runs delivers another
     * onStartCommand to the same instance rather than creating a new one.
     */
    public static void setServiceRunning(Context context, boolean isRunning) {
        if (isRunning) {
            context.startService(new Intent(context, AudioService.class));
        } else {
            context.stopService(new Intent(context, AudioService.class));
        }
    }

    /**
     * The same switch under the names the live and replay screens use: on while something plays.
     */
    public static void setEnabled(Context context, boolean enabled) {
        setServiceRunning(context, enabled);
    }

    public static void setPlaying(Context context, boolean playing) {
        setServiceRunning(context, playing);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAudioManager();
    }

    /**
     * 初始化音频焦点
     */
    private void initAudioManager() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 方法描述：请求音频焦点
     */
    public boolean requestFocus() {
        // Returning false here does not mean focus is lost; onStartCommand ORs it with the
        // existing flag, so a held grant stays true.
        if (focusGranted) {
            return false;
        }
        boolean isSuccess = true;
        if (focusListener != null) {
            int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // 返回结果是 AUDIOFOCUS_REQUEST_GRANTED 则确认我们获取了音频焦点
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != result) {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 方法描述：放弃音频焦点
     */
    public boolean abandonFocus() {
        boolean isSuccess = true;
        // Without a recorded grant the system is not called and the result is false.
        if (focusListener != null && focusGranted) {
            int result = audioManager.abandonAudioFocus(focusListener);
            // 放弃音频焦点也是返回一个int值，如果为 AUDIOFOCUS_REQUEST_GRANTED认为成功了
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != result) {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command requests focus unless it is already held; a held focus stays recorded.
        focusGranted = requestFocus() || focusGranted;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Must run before the flag is cleared, because abandonFocus only releases focus while
        // focusGranted is still true.
        abandonFocus();
        focusGranted = false;
        super.onDestroy();
    }

    /**
     * Subscribers learn the state from getStatus; msg has no getter and only shows up in toString.
     */
    private void notifyFocusStatus(int newStatus, String msg) {
        FocusStatus focusStatus = new FocusStatus();
        focusStatus.setStatus(newStatus);
        focusStatus.setMsg(msg);
        EventBusUtils.post(focusStatus);
    }

    private void handleFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN://你已经得到了音频焦点。
                LogUtil.log("test", "onAudioFocusChange: 获得(或者重新获得)音频焦点。");
                notifyFocusStatus(1, "恢复播放");
                break;
            //失去了音频焦点
            case AudioManager.AUDIOFOCUS_LOSS:
                //你暂时失去了音频焦点
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Permanent and transient loss both arrive here and post status 2, so listeners
                // pause in either case.
                LogUtil.log("test", "onAudioFocusChange: 长时间的失去焦点,注意结束相关音频播放同时释放资源");
                notifyFocusStatus(2, "暂停播放");
                break;
            //你暂时失去了音频焦点，但是你可以保持你的回放，只需要降低你的音量即可
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogUtil.log("test", "onAudioFocusChange: " + "短暂的失去音频焦点，但是你可以与新的使用者共同使用音频焦点(混音输出)");
                // Ducking posts no event, so playback carries on at whatever volume the player
                // keeps.
                break;
            default:
        }
    }

    /**
     * Event payload sent to subscribers: status 1 means focus was (re)gained, 2 means it was lost.
     */
    public static class FocusStatus {

        private int status;
        private String msg;

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "FocusStatus{" +
                    "newStatus=" + status +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
