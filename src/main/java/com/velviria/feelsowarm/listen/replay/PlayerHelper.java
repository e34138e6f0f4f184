/*
 * Runs a background service that owns one MediaPlayer and drives it through the
 * MediaController.MediaPlayerControl methods. Each of those methods checks for a null player, so
 * calls made after releasePlayer return 0 or false, or do nothing. onStartCommand passes the three
 * extras of its start intent on to a foreground service. The player callbacks report their outcome
 * by posting EventMessage objects with distinct codes through EventBusUtils, and onPrepared and
 * onDestroy set AudioService's playing flag. onCreate must run before any control call will find a
 * player.
 */
package com.velviria.feelsowarm.listen.replay;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.MediaController;

import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.service.AudioService;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.listen.core.AppForegroundServer;

import oms.mmc.util.LogUtil;

public class PlayerHelper extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaController.MediaPlayerControl {

    /**
     * Created in onCreate and set to null by releasePlayer.
     */
    private MediaPlayer player;

    /**
     * Set to false when preparation finishes and when playback completes.
     */
    private boolean loading;//是否在准备资源中

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new PlayerBinder, which declares no members.
        return new PlayerBinder();
    }

    public class PlayerBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        // The seek-complete listener is attached in seekTo, not here.
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service receives a null intent, and in that case nothing is
        // forwarded; missing extras are sent on as -1 and false.
        if (intent != null) {
            Intent service = new Intent(this, AppForegroundServer.class);
            service.putExtra("data", intent.getStringExtra("data"));
            service.putExtra("data1", intent.getIntExtra("data1", -1));
            service.putExtra("data2", intent.getBooleanExtra("data2", false));
            ContextCompat.startForegroundService(this, service);
        }
        // START_STICKY asks the system to recreate the service after it is killed and then call
        // this method with a null intent.
        return START_STICKY;
    }

    @Override
    public void start() {
        // A player that is already playing is left alone.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void pause() {
        // canPause also requires a known positive duration.
        if (canPause()) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void seekTo(int position) {
        // Negative positions are ignored; once the seek finishes, onSeekComplete decides whether
        // to resume playback.
        if (player != null && position >= 0) {
            player.seekTo(position);
            player.setOnSeekCompleteListener(this);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffering progress is not tracked.
        return 0;
    }

    @Override
    public boolean canPause() {
        return player != null && player.isPlaying() && player.getDuration() > 0;
    }

    @Override
    public boolean canSeekBackward() {
        // For example, at position 0 this returns false.
        return player != null && player.getDuration() > 0 && player.getCurrentPosition() > 0;
    }

    @Override
    public boolean canSeekForward() {
        // For example, with duration 60000 and position 60000 this returns false.
        return player != null && player.getDuration() > 0 && player.getCurrentPosition() != player.getDuration();
    }

    @Override
    public int getAudioSessionId() {
        if (player != null) {
            return player.getAudioSessionId();
        } else {
            return 0;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts as soon as preparation ends; the playing flag is then set and code 10014
        // is posted.
        mediaPlayer.start();
        loading = false;
        AudioService.setPlaying(getApplicationContext(),true);
        EventMessage bus = new EventMessage();
        bus.setCode(10014);
        EventBusUtils.post(bus);
    }

    /**
     * 释放MediaPlayer实例
     */
    public void releasePlayer() {
        if (player != null) {
            // After release the field is set to null so that every guard falls back to its default
            // instead of touching a released player.
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the playing flag is cleared.
        releasePlayer();
        AudioService.setPlaying(getApplicationContext(),false);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

        //seek结束后一定要进行判断，是否播放完成
        if (mediaPlayer.getDuration() > 0 && mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
            return;
        }

        //如果没有播放完成，那就开始播放
        mediaPlayer.start();
        EventMessage bus = new EventMessage();
        bus.setCode(10017);
        EventBusUtils.post(bus);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtil.debug("test", "onCompletion");
        // Playback completion is posted as code 10015.
        loading = false;
        EventMessage bus = new EventMessage();
        bus.setCode(10015);
        EventBusUtils.post(bus);
    }

    /**
     * @param what        表示错误类型
     * @param extra       错误的额外原因，以此进一步解析错误
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The tip starts as the generic message, the what switch may replace it, and then the
        // extra switch may replace it again.
        LogUtil.debug("test", "mediaPlayer error . what => " + what + " , extra => " + extra);
        String tip = "音频播放发生未知错误";
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                LogUtil.error("test", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtil.error("test", "MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:    //服务器连接失败
                LogUtil.error("test", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                tip = "音频播放发生未知错误";
                LogUtil.error("test", "MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:  //文件或者网络相关的IO操作错误
                LogUtil.error("test", "MEDIA_ERROR_IO");
                tip = "音频流异常";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:  //比特流符合相关规定，但不支持该内容
                LogUtil.error("test", "MEDIA_ERROR_UNSUPPORTED");
                tip = "不支持的音频格式";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:  //操作超时
                LogUtil.error("test", "MEDIA_ERROR_TIMED_OUT");
                tip = "音频播放超时";
                break;
        }

        // Because extra is checked after what, a matching extra wins; for example, what
        // MEDIA_ERROR_IO with extra 801 posts the seek message rather than the stream message.
        switch (extra) {
            case 1:
                LogUtil.error("test", "MEDIA_INFO_UNKNOWN");
                tip = "音频播放发生未知错误";
                break;
            case 700:
                LogUtil.error("test", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                tip = "解码播放源失败";
                break;
            case 701:
                LogUtil.error("test", "MEDIA_INFO_METADATA_UPDATE");
                tip = "音频播放发生未知错误";
                break;
            case 702:
                LogUtil.error("test", "MEDIA_INFO_BUFFERING_END");
                tip = "音频播放发生未知错误";
                break;
            case 3:
                LogUtil.error("test", "MEDIA_INFO_VIDEO_RENDERING_START");
                tip = "音频播放发生未知错误";
                break;
            case 800:
                LogUtil.error("test", "MEDIA_INFO_BAD_INTERLEAVING");
                tip = "音频播放发生未知错误";
                break;
            case 801:
                tip = "媒体不支持Seek";
                LogUtil.error("test", "MEDIA_INFO_NOT_SEEKABLE");
                break;
            case 802:
                LogUtil.error("test", "MEDIA_INFO_METADATA_UPDATE");
                tip = "音频播放发生未知错误";
                break;
        }

        // The final tip is posted as the data of code 10016, with this service as the sender.
        EventMessage bus = new EventMessage();
        bus.setSender(this);
        bus.setCode(10016);
        bus.setData(tip);
        EventBusUtils.post(bus);

        // Returning false tells MediaPlayer that the error was not handled, so the framework then
        // calls onCompletion, which also posts 10015.
        return false;
    }

}
