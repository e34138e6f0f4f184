/*
 * Wraps a MediaPlayer that prepares one URL asynchronously and reports progress through two
 * listeners. play before preparation only records the request; onPrepared then starts playback and
 * forwards to the caller's prepared listener. While playing, a Timer posts a tick to the
 * Activity's UI thread every second with the remaining time, and a completion listener installed
 * by play stops the timer and reports end of stream. The playerListener hears start and stop,
 * while playListener receives ticks and errors.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import com.velviria.feelsowarm.base.callback.AudioPlayListener;
import com.velviria.feelsowarm.base.callback.AudioPlayerListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 语音播放器
 *
 */
public class AudioPlayer2 {
    /** 播放对象 **/
    private MediaPlayer mediaPlayer;
    /** 定时器 **/
    private Timer progressTimer;
    /** 是否请求播放 **/
    private boolean startRequested = false;
    /** 播放器是否准备就绪 **/
    private boolean prepared = false;
    /** 播放监听回调 **/
    private AudioPlayListener playListener;
    /** 语音播放开始/停止监听 **/
    private AudioPlayerListener playerListener;

    public AudioPlayer2(Activity activity, String url, AudioPlayListener playListener, MediaPlayer.OnPreparedListener onPreparedListener) {
        this(activity, url, playListener, onPreparedListener, null);
    }

    /**
     * The MediaPlayer is created here and preparation starts immediately, so a player exists for
     * each URL as soon as it is bound.
     */
    public AudioPlayer2(Activity activity, String url, AudioPlayListener playListener, MediaPlayer.OnPreparedListener onPreparedListener, AudioPlayerListener listener) {
        this.playListener = playListener;
        this.playerListener = listener;

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
            mediaPlayer.setOnErrorListener(this::onPlaybackError);
        } catch (Exception exp) {
            exp.printStackTrace();
            // When setup throws, the prepared listener is never installed, so prepared stays false
            // and play only records the request.
            return;
        }

        mediaPlayer.setOnPreparedListener(player -> onPrepared(activity, onPreparedListener,player));
    }

    /**
     * This listener is only in place until play replaces it, and completion while still unprepared
     * is reported as an error.
     */
    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        if (!prepared && playListener != null) {
            playListener.onError();
        }
    }
    private boolean onPlaybackError(MediaPlayer mediaPlayer, int what, int extra) {
        if (!prepared && playListener != null) {
            playListener.onError();
        }
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call the
        // completion listener.
        return false;
    }

    /**
     * prepared is set before the pending play so that play passes its own prepared check and
     * actually starts.
     */
    private void onPrepared(Activity activity, MediaPlayer.OnPreparedListener onPreparedListener, MediaPlayer player) {
        this.prepared = true;
        if (startRequested) {
            // just play
            play(activity);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(player);
        }
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public boolean isPlaying() {
        Log.i("AudioPlayer",mediaPlayer+"-->"+(mediaPlayer != null && mediaPlayer.isPlaying()));
        // Requires prepared as well, so an unprepared player reports not playing regardless of the
        // MediaPlayer state.
        return this.prepared && this.mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void play(Activity activity) {
        // A call before preparation is remembered and replayed once from onPrepared.
        if (!this.prepared) {
            this.startRequested = true;
            return;
        }

        if (playerListener != null) {
            playerListener.onStart();
        }

        mediaPlayer.start();

        // Each call starts a new Timer with no initial delay and a 1000 ms period; pause and
        // completion cancel the one stored here.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so every tick is moved to the
                // Activity's UI thread before touching the listener.
                activity.runOnUiThread(this::tick);
            }

            private void tick() {
                if (mediaPlayer != null) {
                    // The label counts down, e.g. duration 90000 ms at position 30000 ms gives
                    // "01:00"; the null check covers ticks already posted when release cleared
                    // mediaPlayer.
                    String durationLabel = AudioPlayController.formatMillis(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition());
                    playListener.onOneSecondTick(mediaPlayer, durationLabel, false);
                }
            }

        }, 0, TimeUnit.SECONDS.toMillis(1));

        // Replaces the preparation-time completion listener, so completion after play reports end
        // of stream instead of an error.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                activity.runOnUiThread(()->onCompleted(player));
            }

            private void onCompleted(MediaPlayer player) {
                if (playerListener != null) {
                    playerListener.onStop();
                }

                // The timer is cancelled before the final tick so no countdown tick follows the
                // end-of-stream report.
                progressTimer.cancel();
                String durationLabel = AudioPlayController.formatMillis(player.getDuration());
                playListener.onOneSecondTick(mediaPlayer, durationLabel, true);
            }
        });
    }

    /**
     * Notifies the stop listener, pauses, and cancels the tick timer; a later play creates a new
     * timer.
     */
    public void pause() {
        if (playerListener != null) {
            playerListener.onStop();
        }
        this.mediaPlayer.pause();
        this.progressTimer.cancel();
    }

    /**
     * Returns "" until preparation succeeds, since the duration is only read from a prepared
     * player.
     */
    public String getFormattedDuration() {
        if (mediaPlayer != null && this.prepared) {
            return AudioPlayController.formatMillis(mediaPlayer.getDuration());
        }
        return "";
    }


    /**
     * Cancels the timer, then stops, resets and releases the MediaPlayer; clearing the field keeps
     * posted ticks from reading it.
     */
    public void release() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
