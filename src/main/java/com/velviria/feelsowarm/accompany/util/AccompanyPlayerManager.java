/*
 * Singleton that plays one audio URL at a time through ExoPlayer and mirrors playback in the views
 * of one list row. Audio is fetched through a local HttpProxyCacheServer, so files are cached on
 * disk. play() binds the row's icon, SVGA view and overlay view. ExoPlayer state callbacks turn
 * each previous/new playback state pair into a PlayState, applyPlayState() redraws the bound row,
 * and registered listeners are then notified. refreshItem() lets recycled rows re-bind to the
 * playing item by id and URL.
 */
package com.velviria.feelsowarm.accompany.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.plat.base.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.utils.SVGARange;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.LogUtil;

/**
 * @explain 播放管理器
 */
public class AccompanyPlayerManager implements Player.EventListener {
    private ExoPlayer player;
    private SVGAParser svgaParser;
    private DefaultDataSourceFactory dataSourceFactory;
    private HttpProxyCacheServer proxyServer;
    /**
     * Playback state from the previous callback; onPlayerStateChanged compares it with the new
     * state to tell start, pause and resume apart.
     */
    private int lastPlayerState;
    private List<OnPlayStateChangeListener> stateListeners;
    /**
     * The three current* views belong to the row whose audio is loaded; play() and refreshItem()
     * replace them together, and applyPlayState() draws into them.
     */
    private ImageView currentPlayIcon;
    private ImageView currentPlayView;
    private SVGAImageView currentSvgaView;
    private AnimationDrawable voiceAnimation;
    /**
     * URL of the loaded source. play() compares it with the tapped URL to choose between toggling
     * and reloading. It is cleared on end or error, so the next tap reloads.
     */
    private String currentUrl;
    //是否停止
    private boolean stopped;
    private static AccompanyPlayerManager instance;
    //播放状态枚举
    public enum PlayState {NONE, START, PAUSE, RESTART, END}
    /**
     * -1 means no item is marked as playing; callers set it through setPlayingId, and END resets
     * it to -1.
     */
    private int playingId = -1;
    private PlayState playState = PlayState.NONE;

    /**
     * Each handled message logs the position and duration, then reposts itself after 3 seconds, so
     * once started it repeats until its messages are removed.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Log.d("AccompanyPlayerManager", "handleMessage: "+player.getCurrentPosition()+" "+player.getDuration());
            this.sendEmptyMessageDelayed(0, 3 * 1000);
        }
    };

    /**
     * Builds the parser, player, cache proxy and data source once; the context is only read here,
     * so later getInstance arguments have no effect.
     */
    private AccompanyPlayerManager(Context context){

        svgaParser = new SVGAParser(context);
        player = ExoPlayerFactory.newSimpleInstance(context);
        proxyServer = new HttpProxyCacheServer.Builder(context)
                .cacheDirectory(getAudioCacheFile(context))
                .fileNameGenerator(new AudioFileNameGenerator())
                .build();
        dataSourceFactory = new DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, "audio/mpeg")
        );
        player.addListener(this);
        stateListeners = new ArrayList<>();

        loadVoiceAnimation();

    }

    private void loadVoiceAnimation() {
        if(voiceAnimation == null){
            // Loaded once from application resources and shared by every row.
            voiceAnimation = (AnimationDrawable) BaseApplication.getApplication().getResources().getDrawable(R.drawable.base_voice_gif);
        }
    }

    /**
     * Lazily creates the singleton; only the context passed on the first call is used.
     */
    public static AccompanyPlayerManager getInstance(Context context) {

        if (instance == null) {
            synchronized (AccompanyPlayerManager.class) {
                if (instance == null) {
                    instance = new AccompanyPlayerManager(context);
                }
            }
        }
        return instance;
    }



    //播放或暂停
    public void play(String url, ImageView playIcon, SVGAImageView svgaView, ImageView playView){

        if(TextUtils.isEmpty(url)){
            return;
        }

        //点击播放icon
        if(url.equals(currentUrl) && playIcon == currentPlayIcon){

            togglePlayPause();
            return;
        }
        //切换播放icon icon替换为runable 状态替换为播放状态
        if(currentPlayIcon != null){

            // The previous row gets the play icon and its overlay back, and its SVGA animation is
            // stopped.
            resetPlayIcon(currentPlayIcon, currentPlayView);
            playSvga(currentSvgaView);
        }

        currentPlayIcon = playIcon;
        currentSvgaView = svgaView;
        currentPlayView = playView;


        playUrl(url);

    }

    private void resetPlayIcon(ImageView playIcon, ImageView playView){

        playIcon.setImageResource(com.velviria.feelsowarm.accompany.R.drawable.accompany_play_red);
        playView.setVisibility(View.VISIBLE);

    }

    public void playSvga(SVGAImageView svgaView){
        // Passing true also clears the shown frame.
        svgaView.stopAnimation(true);

    }

    /**
     * Loads a URL from scratch. Playback starts once ExoPlayer reports READY after buffering,
     * which onPlayerStateChanged turns into START.
     */
    public void playUrl(String url){

        if(TextUtils.isEmpty(url)){
            return;
        }

       // Only stops a player that is set to play; a paused player is simply re-prepared below.
       if(!stopped && player!=null && player.getPlayWhenReady()){
           player.stop();
       }

        // The proxy returns a local URL that streams and caches the remote file; true allows a
        // fully cached file to be played directly.
        String netUrl = proxyServer.getProxyUrl(url, true);
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(netUrl));
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        currentUrl = url;
        stopped = false;
        LogUtil.log("test", currentUrl);

    }

    /**
     * Flips play-when-ready. ExoPlayer then reports a READY-to-READY change, which
     * onPlayerStateChanged maps to PAUSE or RESTART.
     */
    public void togglePlayPause(){
        if(!stopped){

            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }


    /**
     * 获取缓存目录
     * @param context
     * @return
     */
    public static File getAudioCacheFile(Context context){

        String cacheDir = null;

        // When external storage reports mounted, the cache goes under
        // Android/<package>/cache/audio-cache on external storage; otherwise it goes under a
        // cache/audio-cache folder in the app's internal cache directory.
        String storage = Environment.getExternalStorageState();
        if(storage == Environment.MEDIA_MOUNTED){ //有内置或外置sd

            cacheDir = "/Android/" + context.getPackageName()+"/cache/audio-cache";
            return new File(Environment.getExternalStorageDirectory(), cacheDir);
        }else {

            cacheDir = "/cache/audio-cache";
            return new File(context.getCacheDir(), cacheDir);

        }

    }

    /**
     * 缓存文件命名生成器
     */
    public class AudioFileNameGenerator implements FileNameGenerator{

        @Override
        public String generate(String url) {

            // Uses the last path segment plus .mp3, for example ".../audio/abc" becomes "abc.mp3".
            // Without any "/", lastIndexOf gives -1, so the whole URL is kept.
            String audioName = url.substring(url.lastIndexOf("/") + 1);
            return audioName+".mp3";

        }
    }


    /**
     * Callers mark the item being played so refreshItem can recognise its row after recycling.
     */
    public void setPlayingId(int id){
        playingId = id;
    }

    public boolean isPlayingId(int id){
        return playingId == id;
    }

    /**
     * Shows the playing look: stop icon, overlay hidden and the play SVGA started. It needs
     * currentPlayIcon and currentPlayView to be non-null.
     */
    public void showStopState(){
        currentPlayIcon.setImageResource(com.velviria.feelsowarm.accompany.R.drawable.accompany_stop_red);
        currentPlayView.setVisibility(View.GONE);
        playAccompanySvga();

    }

    private void playAccompanySvga(){

        // Parsing is asynchronous, and the callback reads currentSvgaView when it completes. If
        // another row was bound in the meantime, that row gets the animation.
        svgaParser.parse("accompany_play.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                currentSvgaView.setImageDrawable(drawable);
                currentSvgaView.startAnimation(new SVGARange(0, 1), false);
                currentSvgaView.startAnimation();

            }

            // A parse failure leaves the view as it was.
            @Override
            public void onError() {

            }
        });
    }

    /**
     * Does nothing when no row is bound. START and RESTART show the playing look, while PAUSE and
     * END stop the voice animation and restore the idle look.
     */
    private void applyPlayState(){
        if(currentPlayIcon != null){

            if(playState == PlayState.START){

               showStopState();

            }else if(playState == PlayState.PAUSE){

                voiceAnimation.stop();
                resetPlayIcon(currentPlayIcon, currentPlayView);
                playSvga(currentSvgaView);
            }else if(playState == PlayState.RESTART){

                showStopState();
            }else if(playState == PlayState.END){

                voiceAnimation.stop();
                resetPlayIcon(currentPlayIcon, currentPlayView);
                playSvga(currentSvgaView);
                // END also unbinds the row, so later callbacks skip drawing until play() or
                // refreshItem() binds a row again.
                currentPlayIcon = null;
                playingId = -1;
            }

        }


    }

    /**
     * Called when a row is bound. If the row's id is the playing id, the state is START or RESTART
     * and the URL matches, the row becomes the current row and shows the playing look. A different
     * previously bound icon is reset first. Otherwise the row is drawn idle.
     */
    public void refreshItem(int roomId, String url, ImageView playIcon, SVGAImageView svgaView, ImageView playView){


        if(isPlayingId(roomId) && (playState == PlayState.START || playState == PlayState.RESTART) && currentUrl.equals(url)){

            //有播放数据源
            if(currentPlayIcon != null && currentPlayIcon != playIcon){

                resetPlayIcon(currentPlayIcon, currentPlayView);
                playSvga(currentSvgaView);
            }

            currentPlayIcon = playIcon;
            currentSvgaView = svgaView;
            currentPlayView = playView;
            showStopState();

        }else {

            resetPlayIcon(playIcon, playView);
            playSvga(svgaView);
        }


    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * A BUFFERING-to-READY change is START. READY-to-READY is RESTART when play-when-ready is true
     * and PAUSE when it is false. Any ENDED is END and IDLE is NONE. Other changes keep the
     * previous playState. For example, play then toggle gives BUFFERING to READY (START), then
     * READY to READY with false (PAUSE).
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        if (lastPlayerState == ExoPlayer.STATE_BUFFERING
                && playbackState == ExoPlayer.STATE_READY) {

            //start
            playState = PlayState.START;
            applyPlayState();

        }else if(lastPlayerState == ExoPlayer.STATE_READY
                 && playbackState == ExoPlayer.STATE_READY){

            if(playWhenReady){
                //restart
                playState = PlayState.RESTART;
                applyPlayState();

            }else {
                //pause
                playState = PlayState.PAUSE;
                applyPlayState();

            }

        }else if (playbackState == ExoPlayer.STATE_ENDED){

            //end
            playState = PlayState.END;
            applyPlayState();
            // Cleared after redrawing so that tapping the same row again reloads instead of
            // toggling.
            currentUrl = null;

        }else if(playbackState == ExoPlayer.STATE_IDLE){

            playState = PlayState.NONE;
        }

        // Stored last, so the checks above always compare against the prior callback.
        lastPlayerState = playbackState;

        LogUtil.log("AccompanyPlayerManager", "onPlayerStateChanged: "+playWhenReady+" "+playbackState);

        // Every callback notifies listeners, even when playState did not change.
        for (OnPlayStateChangeListener listener :stateListeners) {

            listener.changeState(playState);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // An error is handled like END: the row is reset and currentUrl cleared. No listener is
        // notified from here.
        playState = PlayState.END;
        applyPlayState();
        currentUrl = null;
    }



    public void registerPlayStateChange(OnPlayStateChangeListener listener){
        // Null and duplicate listeners are ignored; the list keeps each listener until it is
        // unregistered.
        if(listener != null && !stateListeners.contains(listener)){

            stateListeners.add(listener);
        }

    }

    public void unRegisterPlayStateChange(OnPlayStateChangeListener listener){
        if(listener != null && stateListeners.contains(listener)){

            stateListeners.remove(listener);
        }

    }


    /**
     * 播放状态改变接口
     */
    public  interface  OnPlayStateChangeListener{

        /**
         * Called on each player state callback with the current PlayState.
         */
        void changeState(PlayState state);

    }

}
