/*
 * Drives one AudioPlayer2 at a time and mirrors its state onto a play button, a time label and a
 * progress bar. bind is the entry point: a new URL or a different play button releases the old
 * player, captures the new views and builds a fresh player, and then playback is toggled. The
 * player's callbacks, delivered on the UI thread, feed progress, remaining time and end-of-stream
 * back into the captured views. markResumePending must be called before bind to create the player
 * without starting it, so that preparation only shows the duration.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.velviria.feelsowarm.base.callback.AudioPlayListener;
import com.velviria.feelsowarm.base.callback.AudioPlayerListener;
import com.velviria.plat.base.R;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * 管理并控制语音播放器；
 */
public class AudioPlayController {

    private Activity activity;
    private ImageView playButton;
    TextView timeView;
    ProgressBar progressBar;
    private ImageView extraView;
    private AudioPlayerListener listener;

    /**
     * URL of the current player; together with playButton it decides whether bind reuses the
     * player or builds a new one.
     */
    private String currentUrl;
    private AudioPlayer2 player;
    /**
     * Set by markResumePending and cleared in onPlayerPrepared; while true, bind does not toggle
     * playback.
     */
    private boolean resumePending = false;


    public AudioPlayController(Activity activity) {
        this.activity = activity;
    }

    public AudioPlayController(Activity activity, AudioPlayerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * views must hold at least an ImageView, a TextView and a ProgressBar in that order, with an
     * optional fourth ImageView; anything else makes the call return without effect.
     */
    public void bind(String url, Object... views) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (views == null || views.length < 3) {
            return;
        }

        if (!(views[0] instanceof ImageView) || !(views[1] instanceof TextView) || !(views[2] instanceof ProgressBar)) {
            return;
        }

        // Rebinding the same URL to the same button skips this block, so a second tap on the same
        // item only toggles the existing player.
        if (TextUtils.isEmpty(this.currentUrl) || !url.equals(this.currentUrl) || !Objects.equals(this.playButton, views[0])) {
            // 新的url或新的视图，重置播放器
            reset();

            this.currentUrl = url;
            this.playButton = (ImageView) views[0];
            this.timeView = (TextView) views[1];
            this.progressBar = (ProgressBar) views[2];

            if (views.length > 3 && views[3] instanceof ImageView) {
                this.extraView = (ImageView) views[3];
                setupExtraView();
            }

            createPlayer(url, this.playButton, this.timeView, this.progressBar);
        }

        // Because currentUrl was just set when it differed, the URL check holds here; only the
        // resume flag can suppress the toggle.
        if (!this.resumePending && url.equals(this.currentUrl)) {
            // 未标记恢复时，切换播放/暂停
            togglePlayback();
        }

        return;

    }

    private void setupExtraView() {
    }

    private void showLoadingIcon(ImageView imageView) {
        Glide.with(this.activity)
                .asGif()
                .load(R.drawable.base_audio_loading)
                .into(imageView);
    }

    private void showStopIcon(ImageView imageView) {
        Glide.with(this.activity)
                .load(R.drawable.base_ic_stop)
                .into(imageView);
    }

    private void showPlayIcon(ImageView imageView) {
        Glide.with(this.activity)
                .load(R.drawable.base_ic_play)
                .into(imageView);
    }

    /**
     * Only acts when a player exists: the player is released and the bound views are set back to
     * "00:00", zero progress and the play icon.
     */
    public void reset() {
        if (this.player != null) {
            this.player.release();
            this.timeView.setText("00:00");
            this.progressBar.setProgress(0);
            this.playButton.setImageResource(R.drawable.base_ic_play);
            this.player = null;
        }
    }

    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    /**
     * Does nothing until bind has created a player.
     */
    public void togglePlayback() {
        if (this.player == null) {
            return;
        }

        if (this.player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    public void startPlayback() {
        // Before preparation finishes, the animated loading icon is shown; play then only records
        // the request, and onPlayerPrepared swaps in the stop icon once playback can begin.
        if (this.player.isPrepared()) {
            this.playButton.setImageResource(R.drawable.base_ic_stop);
        } else {
            showLoadingIcon(this.playButton);
        }
        this.player.play(this.activity);
        onPlaybackStarted();
    }

    public void pausePlayback() {
        if (this.player == null) {
            return;
        }

        if (this.player.isPlaying()) {
            this.player.pause();
            this.playButton.setImageResource(R.drawable.base_ic_play);
            onPlaybackStopped();
        }
    }

    private void createPlayer(String url, ImageView playButton, TextView timeView, ProgressBar progressBar) {
        // The callbacks capture the view parameters rather than the fields, so a player keeps
        // updating the views it was created for.
        this.player = new AudioPlayer2(this.activity, url, new AudioPlayListener() {
            @Override
            public void onOneSecondTick(MediaPlayer mediaPlayer, String durationLabel, boolean eof) {
                // At end of stream the bar resets to 0 and the label shows the full duration,
                // formatted by AudioPlayer2 from getDuration.
                if (eof) {
                    playButton.setImageResource(R.drawable.base_ic_play);
                    onPlaybackStopped();
                    progressBar.setProgress(0);
                    timeView.setText(durationLabel);
                    return;
                }

                // Progress is a whole percent, e.g. position 30000 ms of 120000 ms gives 3000000 /
                // 120000 = 25; a zero duration leaves it at 0 instead of dividing by zero.
                int duration = mediaPlayer.getDuration();
                int percent = 0;
                if (duration != 0) {
                    percent = (mediaPlayer.getCurrentPosition() * 100) / duration;
                }
                progressBar.setProgress(percent);
                timeView.setText(durationLabel);
            }

            @Override
            public void onError() {
                ToastUtils.getInstance().show(AudioPlayController.this.activity, R.string.play_fail);
                showPlayIcon(playButton);
            }
        }, mediaPlayer -> onPlayerPrepared(timeView, playButton, mediaPlayer), listener);
    }

    /**
     * Runs after AudioPlayer2 has marked itself prepared and started any pending playback.
     */
    private void onPlayerPrepared(TextView timeView, ImageView playButton, MediaPlayer mediaPlayer) {
        // In resume mode nothing was started, so only the total duration is shown and the flag is
        // cleared for the next bind.
        if (this.resumePending) {
            // show duration label
            timeView.setText(this.player.getFormattedDuration());
            this.resumePending = false;
        } else {
            // Otherwise playback was requested before preparation, so the stop icon replaces the
            // loading animation.
            showStopIcon(playButton);
        }
    }

    private void onPlaybackStarted() {
    }

    private void onPlaybackStopped() {
    }

    public void markResumePending() {
        this.resumePending = true;
    }

    /**
     * Minutes are not wrapped at 60, e.g. 125 gives "02:05" and 3700 gives "61:40".
     */
    public static String formatSeconds(long seconds) {
        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
        seconds = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * Both parts are truncated from the same millisecond count, e.g. 125500 ms gives 2 minutes and
     * 125 % 60 = 5 seconds, so "02:05".
     */
    public static String formatMillis(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        seconds = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * Empty before the first bind and after reset.
     */
    public Optional<AudioPlayer2> getPlayerOptional() {
        return Optional.ofNullable(this.player);
    }
}
