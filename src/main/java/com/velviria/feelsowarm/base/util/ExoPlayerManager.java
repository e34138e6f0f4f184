/*
 * A lazily created singleton that plays one audio URL at a time through ExoPlayer. Each URL goes
 * through a local HttpProxyCacheServer, so repeated plays can come from disk. onPlayerStateChanged
 * turns player transitions into a PlayState, which drives the speaker-icon animation and is
 * broadcast to registered listeners. play chooses between toggling the current item and starting a
 * new one, and playAt restores the right icon when list cells are rebound. playingUrl, playingIcon
 * and playingPosition are shared state, cleared on end, on error and by release.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.plat.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oms.mmc.util.LogUtil;

/**
 * 语音播放管理，负责播放、缓存及播放图标的动画
 */

public class ExoPlayerManager implements Player.EventListener {

    private static ExoPlayerManager instance;

    private HttpProxyCacheServer cacheProxy;
    private ExoPlayer player;
    private DefaultDataSourceFactory dataSourceFactory;
    //语音动画gif，xml drawble不支持动画播放
    private AnimationDrawable animDrawable;

    //非application的上下文，持有引用可能会造成泄漏
    private ExoPlayerManager(Context context) {
        // This player is kept for the singleton's whole life; release only stops it.
        player = ExoPlayerFactory.newSimpleInstance(context);
        //创建缓存的服务代理
        cacheProxy = new HttpProxyCacheServer.Builder(context)
                .cacheDirectory(getAudioCacheDir(context))
                .fileNameGenerator(new CacheFileNameGenerator())
                .build();
        //数据源工厂
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "audio/mpeg"));
        //注册事件监听
        player.addListener(this);
        // Assigned after addListener but still inside the constructor. State callbacks that
        // iterate it arrive only once playback is prepared.
        stateListeners = new ArrayList<>();

        // Loaded eagerly. release may null the drawable, and startAnimation reloads it through
        // loadAnimation.
        loadAnimation();
    }

    private void loadAnimation() {
        if (animDrawable == null)
            animDrawable = (AnimationDrawable) BaseApplication.getApplication().getResources()
                    .getDrawable(R.drawable.base_voice_gif);
    }

    public static ExoPlayerManager getInstance() {
        return getInstance(BaseApplication.getApplication().getApplicationContext());
    }

    /**
     * Double-checked creation: the context is used only on the first call, and later calls ignore
     * their argument.
     */
    public static ExoPlayerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ExoPlayerManager.class) {
                if (instance == null)
                    instance = new ExoPlayerManager(context);
            }
        }
        return instance;
    }

    //当前正在播放语音的图标
    private ImageView playingIcon;

    public void play(String url, ImageView img) {
        if (TextUtils.isEmpty(url))
            return;
        // The same URL and the same ImageView toggle pause and resume. The same URL with a
        // different ImageView restarts playback on the new icon.
        if (url.equals(playingUrl) && img == playingIcon) {
            togglePlayPause();
            return;
        }
        //重置之前的播放图标
        if (playingIcon != null)
            resetIcon(playingIcon);
        //重新引用当前的播放图标的引用
        playingIcon = img;
        //播放当前的音频资源
        playUrl(url);
    }

    private void resetIcon(ImageView icon) {
        icon.setImageResource(R.drawable.base_voice_3);
    }

    //当前播放的音频地址
    private String playingUrl;
    private boolean isReleased;

    public void playUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;
        //停止当前播放
        if (!isReleased &&player != null && player.getPlayWhenReady()) {
            player.stop();
        }
        //代理服务转换url来播放缓存的内容
        String proxyUrl = cacheProxy.getProxyUrl(url, true);
        Uri uri = Uri.parse(proxyUrl);
        //因为是播放音频，使用extractor方式来处理
        ExtractorMediaSource audioSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(audioSource);
        player.setPlayWhenReady(true);
        playingUrl = url;
        // Clearing the flag re-enables togglePlayPause, stopPlayer and release.
        isReleased = false;
        LogUtil.log("test", playingUrl);
    }

    public void togglePlayPause() {
        if (isReleased)
            return;
        // Flipping playWhenReady while READY produces a READY→READY callback, which
        // onPlayerStateChanged maps to RESTART or PAUSE.
        player.setPlayWhenReady(!player.getPlayWhenReady());
    }

    public void release() {
        if (isReleased)
            return;
        stopPlayer();

        if (animDrawable != null && animDrawable.isRunning()) {
            animDrawable.stop();
            // The drawable is dropped only if it was running; loadAnimation recreates it on the
            // next startAnimation.
            animDrawable = null;
        }
        if (playingIcon != null) {
            resetIcon(playingIcon);
            playingIcon = null;
        }
        playingPosition = -1;
    }

    public static File getAudioCacheDir(Context paramContext) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            String dirPath = "/Android/" + paramContext.getPackageName() + "/cache/audio-cache";
            return new File(Environment.getExternalStorageDirectory(), dirPath);
        }
        // Used when external storage is not mounted: it falls back to the app's internal cache
        // directory.
        return new File(paramContext.getCacheDir(), "/cache/audio-cache");
    }

    public class CacheFileNameGenerator implements FileNameGenerator {
        @Override
        public String generate(String url) {
            // The cached file name is the last URL path segment plus ".mp3". For example,
            // ".../voice/abc123" becomes "abc123.mp3".
            String substring = url.substring(url.lastIndexOf("/") + 1);
            return substring + ".mp3";
        }
    }

    public void stopPlayer() {
        if (isReleased)
            return;
        // An already idle player is not stopped again.
        if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            player.stop();
        }
    }

    /**
     * -1 means no list row is marked as playing.
     */
    private int playingPosition = -1;

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public boolean isPlayingPosition(int position) {
        return playingPosition == position;
    }

    private int lastPlayerState;

    /**
     * Needs playingIcon to be non-null. updateAnimation checks this first, and playAt assigns it
     * just before calling.
     */
    public void startAnimation() {
        loadAnimation();
        playingIcon.setImageDrawable(animDrawable);
        animDrawable.start();
    }

    private void updateAnimation() {
        if (playingIcon != null) {
            if (playState == PlayState.START) {//起播
                startAnimation();
            } else if (playState == PlayState.PAUSE) {
                animDrawable.stop();
                resetIcon(playingIcon);
            } else if (playState == PlayState.RESTART) {//重播
                startAnimation();
            } else if (playState == PlayState.END) {//播放完成
                // On end the icon, its reference and the row position are all cleared, so later
                // rebinds show the static icon.
                animDrawable.stop();
                resetIcon(playingIcon);
                playingIcon = null;
                playingPosition = -1;
            }
        }
    }

    /**
     * Called when a list cell is bound. If this row is the playing one, playback is START or
     * RESTART and the URL matches, the animation moves to this possibly recycled ImageView;
     * otherwise the cell gets the static icon. The playState check comes before playingUrl.equals,
     * and playingUrl is nulled only together with END, so the short-circuit keeps a null URL from
     * being dereferenced.
     */
    public void playAt(int pos, String url, ImageView iv) {
        if (isPlayingPosition(pos) &&
                (playState == PlayState.START || playState == PlayState.RESTART) &&
                playingUrl.equals(url)) {
            if (playingIcon != null && playingIcon != iv)
                resetIcon(playingIcon);
            //重新引用当前的播放图标的引用
            playingIcon = iv;
            startAnimation();
        } else {
            resetIcon(iv);
        }
    }

    //使用观察者模式来监听各个地方需要的播放状态
    public enum PlayState {
        NONE, START, PAUSE, RESTART, END
    }

    private PlayState playState = PlayState.NONE;

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // BUFFERING→READY is treated as the first start after prepare. READY→READY comes only from
        // a playWhenReady flip: true gives RESTART and false gives PAUSE.
        if (lastPlayerState == Player.STATE_BUFFERING && playbackState == Player.STATE_READY) {
            playState = PlayState.START;
            updateAnimation();
        } else if (lastPlayerState == Player.STATE_READY && playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                playState = PlayState.RESTART;
                updateAnimation();
            } else {
                playState = PlayState.PAUSE;
                updateAnimation();
            }
        } else if (playbackState == Player.STATE_ENDED) {
            playState = PlayState.END;
            updateAnimation();
            // Clearing the URL makes a later play of the same URL start afresh instead of
            // toggling.
            playingUrl = null;
        } else if (playbackState == Player.STATE_IDLE) {
            // IDLE, for example after stop, sets NONE without touching the icon. play resets the
            // old icon itself.
            playState = PlayState.NONE;
        }
        // Stored after the comparisons, so each callback is compared with the state before it.
        lastPlayerState = playbackState;
        LogUtil.log("ExoPlayerManager", "onPlayerStateChanged: " + playWhenReady + " " + playbackState);

        // Every callback is forwarded, even when playState did not change.
        Iterator<OnPlayStateChangeListener> iterator = stateListeners.iterator();
        while (iterator.hasNext()) {
            OnPlayStateChangeListener next = iterator.next();
            next.changeState(playState);
        }
    }

    //如需要多个地方监听，可注册一个监听集合
    public void registerPlayStateChange(OnPlayStateChangeListener onAudioPlayListener) {
        // Null and duplicate listeners are ignored.
        if (onAudioPlayListener != null && !stateListeners.contains(onAudioPlayListener))
            stateListeners.add(onAudioPlayListener);
    }

    public void unRegisterPlayStateChange(OnPlayStateChangeListener onAudioPlayListener) {
        if (onAudioPlayListener != null && stateListeners.contains(onAudioPlayListener))
            stateListeners.remove(onAudioPlayListener);
    }

    public interface OnPlayStateChangeListener {
        void changeState(PlayState state);
    }

    private List<OnPlayStateChangeListener> stateListeners;

    /**
     * Once a message arrives, it logs position and duration on the main thread and re-posts itself
     * every 3000 ms.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("ExoPlayerManager", "handleMessage: " + player.getCurrentPosition() + " " + player.getDuration());
            sendEmptyMessageDelayed(0, 3000);
        }
    };

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // An error is handled like normal completion: the animation stops, the icon and row are
        // cleared and the URL is forgotten.
        playState = PlayState.END;
        updateAnimation();
        playingUrl = null;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }
}
