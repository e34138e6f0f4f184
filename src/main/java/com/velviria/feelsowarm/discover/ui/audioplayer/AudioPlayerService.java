/*
 * A bound service that owns one MediaPlayer for its whole lifetime: the player is created in
 * onCreate and stopped, released and nulled in onDestroy. Clients bind to get an
 * AudioPlayerBinder, whose IAudioPlayerController methods forward to playFromStart, pause, resume
 * and seekPlayerTo on this service.
 */
package com.velviria.feelsowarm.discover.ui.audioplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AudioPlayerService extends Service{



    private MediaPlayer mediaPlayer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new binder; because it is an inner class, it reaches this
        // service's player directly.
        return new AudioPlayerBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    class AudioPlayerBinder extends Binder implements IAudioPlayerController{

        @Override
        public void play() {
            playFromStart();
        }

        @Override
        public void pausePlay() {
            pause();
        }

        @Override
        public void continuePlay() {
            resume();
        }

        @Override
        public void seekTo(int ms) {
            seekPlayerTo(ms);
        }
    }

    /**
     * A null player is recreated first. reset clears any earlier source so that setDataSource is
     * accepted again, and prepare blocks until the stream is buffered before start runs. Any
     * failure is printed, and playback simply does not start.
     */
    public void playFromStart() {
        String path = "http://audio.example/audio/yqw/27d30025075ca9-x.mp3";

        try {
            if(mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare(); // 进行缓冲
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        mediaPlayer.pause();
    }
    public void resume () {
        mediaPlayer.start();
    }
    public void seekPlayerTo (int ms) {
        mediaPlayer.seekTo(ms);
    }
}
