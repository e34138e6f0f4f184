/*
 * Plays one audio clip at a time through a shared singleton, either a raw resource started at once
 * or a path or URL prepared asynchronously. Each new request first calls stop(), which releases
 * the previous MediaPlayer. Both paths register the singleton as completion listener, so a
 * finished clip is released the same way. currentSource remembers what is playing so that a repeat
 * request for it is ignored.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayer implements MediaPlayer.OnCompletionListener {
    private static AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    private Object currentSource;
    private boolean playing;
    private MediaPlayer player;

    public void playRaw(Context context, int rawResId, boolean loop) {
        // A repeat call for the resource already playing returns here rather than restarting the
        // clip.
        if (currentSource instanceof Integer && ((Integer) currentSource) == rawResId) {
            return;
        }
        stop();
        this.player = MediaPlayer.create(context, rawResId);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setVolume(1f, 1f);
        player.setLooping(loop);
        player.setOnCompletionListener(this);
        player.start();
        playing = true;
        currentSource = rawResId;
    }

    public void play(final Context context, final Object source, final boolean loop) {
        if (source instanceof Integer) {
            playRaw(context, (int) source, loop);
            return;
        }
        // This match only succeeds once onPrepared has stored the source, so a repeat request made
        // while preparation is still pending starts over.
        if (source != null && source.toString().equals(currentSource)) {
            return;
        }
        stop();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                playing = true;
                currentSource = source;
            }
        });
        player.setOnCompletionListener(this);
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setVolume(1f, 1f);
            player.setLooping(loop);
            player.setDataSource(source.toString());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player != null) {
            // stop() is only called after start() has run; a player that is still preparing is
            // just released.
            if (playing) {
                player.stop();
            }
            player.release();
            player = null;
        }
        playing = false;
        currentSource = -1;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }
}
