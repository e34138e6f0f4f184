// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; this player hands the prepared source to a MediaPlayer and reports its states
// (BUFFERING while preparing or rebuffering, READY, ENDED, IDLE after stop or an error) to the listeners
// as ExoPlayer does, including a state report on every change of playWhenReady.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    /** ExoPlayer's C.TIME_UNSET: the duration is not known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean loopingSource;
    private long pendingSeekMs = -1;
    private SurfaceHolder surfaceHolder;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            attachSurface();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setDisplay(null);
                } catch (RuntimeException ignored) {
                    // player already released
                }
            }
        }
    };

    protected SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        long position = resetPosition ? -1 : getCurrentPosition();
        releasePlayer();
        loopingSource = mediaSource instanceof LoopingMediaSource;
        pendingSeekMs = position > 0 ? position : -1;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) {
                return;
            }
            prepared = true;
            if (pendingSeekMs >= 0) {
                mp.seekTo((int) pendingSeekMs);
                pendingSeekMs = -1;
            }
            setState(STATE_READY);
            if (playWhenReady) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                setState(STATE_ENDED);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail(new IOException("MediaPlayer error " + what + "/" + extra));
            }
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && playbackState == STATE_READY) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playbackState == STATE_BUFFERING && prepared) {
                    setState(STATE_READY);
                }
            }
            return false;
        });
        player.setOnSeekCompleteListener(mp -> {
            if (mp == mediaPlayer && prepared && playbackState == STATE_BUFFERING) {
                setState(STATE_READY);
                if (playWhenReady && !mp.isPlaying()) {
                    mp.start();
                }
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            for (VideoListener listener : videoListeners) {
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        setState(STATE_BUFFERING);
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaSource.openInto(player, context);
            applyLooping();
            attachSurface();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    private void fail(Exception cause) {
        releasePlayer();
        ExoPlaybackException error = new ExoPlaybackException(cause.getMessage(), cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        if (state == playbackState) {
            return;
        }
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void applyLooping() {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loopingSource || repeatMode != REPEAT_MODE_OFF);
        }
    }

    private void attachSurface() {
        if (mediaPlayer != null && surfaceHolder != null && surfaceHolder.getSurface() != null
                && surfaceHolder.getSurface().isValid()) {
            try {
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setScreenOnWhilePlaying(true);
            } catch (RuntimeException ignored) {
                // player already released
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.release();
            } catch (RuntimeException ignored) {
                // already released
            }
        }
        prepared = false;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    /**
     * Shows the video on this holder's surface (null detaches it).
     */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = holder;
        if (holder != null) {
            holder.addCallback(surfaceCallback);
            attachSurface();
        } else if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(null);
            } catch (RuntimeException ignored) {
                // player already released
            }
        }
    }

    public void clearVideoSurfaceHolder(SurfaceHolder holder) {
        if (holder != null && holder == surfaceHolder) {
            setVideoSurfaceHolder(null);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null && playbackState != STATE_ENDED) {
            try {
                if (playWhenReady) {
                    mediaPlayer.start();
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException ignored) {
                // the player is in an error state; its error listener reports it
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        applyLooping();
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    /**
     * Only one window is played here, so windowIndex is not used. Seeking after the end plays again
     * from positionMs (BUFFERING, then READY).
     */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (prepared && mediaPlayer != null) {
            if (playbackState == STATE_ENDED) {
                setState(STATE_BUFFERING);
            }
            mediaPlayer.seekTo((int) Math.max(0, positionMs));
        } else {
            pendingSeekMs = Math.max(0, positionMs);
        }
    }

    @Override
    public void stop() {
        releasePlayer();
        pendingSeekMs = -1;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releasePlayer();
        setVideoSurfaceHolder(null);
        listeners.clear();
        videoListeners.clear();
        playbackState = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        if (!prepared || mediaPlayer == null) {
            return TIME_UNSET;
        }
        try {
            int duration = mediaPlayer.getDuration();
            return duration > 0 ? duration : TIME_UNSET;
        } catch (IllegalStateException e) {
            return TIME_UNSET;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (prepared && mediaPlayer != null) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return pendingSeekMs > 0 ? pendingSeekMs : 0;
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }
}
