/*
 * A single shared ExoPlayer that streams audio through an HttpProxyCacheServer, so each played URL
 * is cached on disk under a name from CacheFileNameGenerator. play, playWithLayout and playLooping
 * prepare a source and start it, and at most one DynamicRotateCircleLayout is bound at a time.
 * ExoPlayer state callbacks land in onPlayerStateChanged, which maps the previous and new state to
 * a PlayState, drives the layout's rotation through applyStateToViews and notifies each listener
 * in stateListeners. While playing, a main-looper handler ticks every 16 ms to push duration and
 * position to the layout and to the optional ProgressUpdateListener.
 */
package com.velviria.feelsowarm.discover.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.discover.ui.DynamicRotateCircleLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态播放器管理类
 */
public class DynamicAudioPlayerManager implements Player.EventListener {

    private static DynamicAudioPlayerManager instance;
    private PlayState playState;
    private ExoPlayer player;
    private HttpProxyCacheServer proxyCacheServer;
    private DefaultDataSourceFactory dataSourceFactory;
    private DynamicRotateCircleLayout rotateLayout;

    /**
     * Set false by every play; pause, resume, stop and getDuration return early while it is true.
     */
    private boolean idle;// 是否是闲置状态

    private List<OnPlayStateChangeListener> stateListeners;
    private String currentUrl;
    /**
     * The previous ExoPlayer state, needed to tell transitions apart. It starts at 0, which
     * matches no Player.STATE_* value.
     */
    private int lastPlaybackState;
    /**
     * Read when play prepares a source and by the progress handler; stop clears it.
     */
    private boolean looping;

    private DynamicAudioPlayerManager(Context context) {
        playState = PlayState.NONE;

        player = ExoPlayerFactory.newSimpleInstance(context);
        proxyCacheServer = new HttpProxyCacheServer.Builder(context)
                .cacheDirectory(getAudioCacheDir(context))
                .fileNameGenerator(new CacheFileNameGenerator())
                .build();
        dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "audio/mpeg"));
        player.addListener(this);
        stateListeners = new ArrayList<>();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only a step from BUFFERING to READY counts as a start, and this is the point where the
        // duration is read for setTotalTime.
        if (lastPlaybackState == Player.STATE_BUFFERING && playbackState == Player.STATE_READY) {
            // 开始播放
            playState = PlayState.START;
            applyStateToViews();

            // 更新界面时间
            rotateLayout.setTotalTime(getDuration());
        } else if (lastPlaybackState == Player.STATE_READY && playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                playState = PlayState.RESTART;
                applyStateToViews();
            } else {
                playState = PlayState.PAUSE;
                applyStateToViews();
            }
        } else if (playbackState == Player.STATE_ENDED) {
            playState = PlayState.END;
            applyStateToViews();
            /** 播放结束，清理 currentUrl **/
            currentUrl = null;
        } else if (playbackState == Player.STATE_IDLE) {
            playState = PlayState.NONE;
            applyStateToViews();
        }
        // The state is recorded and broadcast on every callback. A transition that matches no
        // branch, such as READY to BUFFERING, re-sends the previous playState.
        lastPlaybackState = playbackState;
        for (OnPlayStateChangeListener listener : stateListeners) {
            listener.changeState(playState);
        }
    }

    private void applyStateToViews() {
        if (playState == PlayState.START) {
            // START and RESTART begin the progress loop (message 0), and pause removes it.
            handler.sendEmptyMessage(0);
            if (rotateLayout != null) {
                rotateLayout.startRotation();
            }
        } else if (playState == PlayState.PAUSE) {
            if (rotateLayout != null) {
                rotateLayout.pauseRotation();
            }
        } else if (playState == PlayState.RESTART) {
            handler.sendEmptyMessage(0);
            if (rotateLayout != null) {
                rotateLayout.resumeRotation();
            }
        } else if (playState == PlayState.END) {
            if (rotateLayout != null) {
                rotateLayout.stopRotation();
            }
        } else {
            if (rotateLayout != null) {
                rotateLayout.stopRotation();
            }
        }
    }

    public static DynamicAudioPlayerManager getInstance() {
        return getInstance(BaseApplication.getApplication().getApplicationContext());
    }

    public static DynamicAudioPlayerManager getInstance(Context context) {
        // Only the first call constructs the instance, so the context of that call is the one the
        // player and cache use; later arguments are ignored.
        if (instance == null) {
            synchronized (DynamicAudioPlayerManager.class) {
                if (instance == null) {
                    instance = new DynamicAudioPlayerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 播放
     *
     * @param url
     *         播放资源 url 地址
     */
    public void play(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (rotateLayout != null) {
            rotateLayout.showLoading();
        }

        // Only a track that is set to play is stopped here; a paused one is replaced by the
        // prepare below.
        if (!idle) {
            if (player != null && player.getPlayWhenReady()) {
                player.stop();
            }
        }

        // 代理 url 地址
        String proxyUrl;
        // With true, the cache server may return the cached file's URI once the file is fully
        // downloaded. Otherwise it returns a local proxy address that downloads and caches the
        // audio as it plays.
        proxyUrl = proxyCacheServer.getProxyUrl(url, true);

        // 播放
        ExtractorMediaSource source = new ExtractorMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(proxyUrl));

        // LoopingMediaSource repeats the source without end; the flag set by playLooping takes
        // effect here.
        if (looping) {
            /* 循环播放 */
            LoopingMediaSource loopingSource = new LoopingMediaSource(source);
            player.prepare(loopingSource);
        } else {
            player.prepare(source);
        }
        player.setPlayWhenReady(true);

        currentUrl = url;
        idle = false;
    }

    /**
     * 播放
     *
     * @param url
     *         播放资源 url 地址
     * @param layout
     *         旋转布局
     */
    public void playWithLayout(String url, final DynamicRotateCircleLayout layout) {
        // The old layout is reset even when url is empty, but it stays bound until a non-empty url
        // replaces it.
        if (rotateLayout != null && rotateLayout != layout) {
            rotateLayout.reset();
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }
        rotateLayout = layout;
        play(url);
    }

    /**
     * 循环播放
     *
     * @param url
     *         播放资源 url 地址
     */
    public void playLooping(String url, DynamicRotateCircleLayout layout, boolean looping) {
        // The flag outlives this call and applies to later play calls until stop clears it.
        this.looping = looping;
        playWithLayout(url, layout);
    }

    public void pause() {
        if (idle) {
            return;
        }
        // Removing message 0 halts progress updates while paused.
        handler.removeMessages(0);
        player.setPlayWhenReady(false);
    }

    public void resume() {
        if (idle) {
            return;
        }
        handler.sendEmptyMessage(0);
        player.setPlayWhenReady(true);
    }

    public void stop() {
        if (idle) {
            return;
        }
        if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            player.stop();
        }
        looping = false;
    }

    public long getDuration() {
        if (idle || player == null) {
            return 0;
        }
        return player.getDuration();
    }

    public PlayState getPlayState() {
        return playState;
    }

    /**
     * One branch returns <external storage>/Android/<package>/cache/audio-cache; the other returns
     * a cache/audio-cache folder under the app's internal cache directory.
     */
    public static File getAudioCacheDir(Context context) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            String cachePath = "/Android/" + context.getPackageName() +
                    "/cache/audio-cache";
            return new File(Environment.getExternalStorageDirectory(), cachePath);
        }
        return new File(context.getCacheDir(), "/cache/audio-cache");
    }


    /**
     * 更新时间的监听器
     */
    private ProgressUpdateListener progressListener;

    public void setProgressUpdateListener(ProgressUpdateListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressUpdateListener {
        void updataTime(long total, long now);
    }


    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each tick reports duration and position, then reschedules itself in 16 ms while the
            // duration exceeds the content position, for example 30000 against 12000. At or past
            // the end, it keeps going only when looping and the duration is positive, which
            // excludes ExoPlayer's negative unknown-duration value.
            if (msg.what == 0) {
                long total = getDuration();
                long now = player.getCurrentPosition();

                rotateLayout.updateProgress(total, now);

                if (progressListener != null) {
                    progressListener.updataTime(total, now);
                }
                if (getDuration() > player.getContentPosition()) {
                    sendEmptyMessageDelayed(0, 16);
                } else {
                    if (getDuration() > 0 && looping) {
                        sendEmptyMessageDelayed(0, 16);
                    }
                }
            }
        }
    };

    public enum PlayState {
        NONE, START, PAUSE, RESTART, END
    }

    /**
     * 资源缓存文件命名生成器
     */
    public class CacheFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String url) {
            // Names the cache file after the URL's last path segment plus ".mp3", so a URL ending
            // in "/track42" becomes "track42.mp3".
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            return fileName + ".mp3";
        }

    }

    public interface OnPlayStateChangeListener {
        void changeState(PlayState state);
    }

}
