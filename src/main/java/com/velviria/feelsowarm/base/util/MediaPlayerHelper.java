package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Locale;

/**
 * Plays one audio address at a time for a list; formatTime writes a length in seconds as mm:ss.
 */
public class MediaPlayerHelper {

    private final Context context;
    private MediaPlayer player;
    private String playingUrl;
    private Object[] playingExtras;
    private boolean prepared;

    public MediaPlayerHelper(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * A length in seconds as mm:ss, e.g. 75 gives "01:15".
     */
    public static String formatTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Plays the address, or resumes it when it is the one paused; extras are kept with it (the item
     * and its views) for the caller to read back.
     */
    public void play(String url, Object... extras) {
        if (url == null) {
            return;
        }
        if (player != null && url.equals(playingUrl)) {
            if (prepared && !player.isPlaying()) {
                player.start();
            }
            return;
        }
        release();
        playingUrl = url;
        playingExtras = extras;
        player = new MediaPlayer();
        prepared = false;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
        });
        player.setOnCompletionListener(mp -> release());
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            release();
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public Object[] getPlayingExtras() {
        return playingExtras;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingUrl = null;
        playingExtras = null;
    }
}
