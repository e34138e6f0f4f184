/*
 * Wraps an AudioRecorder for recording that can be paused and resumed, and a MediaPlayer for
 * playing the recorded file, and reports elapsed time to two listeners. Recording and playback
 * each drive a Runnable that reposts itself on the shared Handler every updateDelay milliseconds,
 * so each pause or stop path removes the matching callback. Recorded time is accumulatedTime plus
 * the span since recordStartTime; pauseRecord adds that span to the total and resumeRecord
 * restarts the span. Playback always builds a new MediaPlayer on the recorder's file.
 */
package com.velviria.feelsowarm.mine.util;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.LogUtil;

public class AudioRecoderUtils {
    // 文件路径
    private String recordPath;
    private long recordStartTime;
    private long playStartTime;
    /**
     * Total of the finished recording segments in milliseconds. Only pauseRecord adds to it, so
     * getDuration reflects the time up to the last pause.
     */
    private long accumulatedTime = 0;
    private boolean paused = false;

    private MediaPlayer player;

    private String timeText;

    /**
     * Created on the thread that builds this object, so the tickers and listener updates run on
     * that thread's looper.
     */
    private final Handler handler = new Handler();

    private OnAudioStatusUpdateListener recordListener;

    private OnAudioStatusUpdateListener playListener;

    private Runnable micUpdater = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    private Runnable playUpdater = new Runnable() {
        @Override
        public void run() {
            updatePlayStatus();
        }
    };

    // 录音类
    private AudioRecorder recorder;

    private boolean playing;

    private int offset = 1;

    private int updateDelay = 200;

    // 构造函数
    public AudioRecoderUtils() {
        this(Environment.getExternalStorageDirectory() + "/record/");
    }

    // 构造函数
    public AudioRecoderUtils(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        this.recordPath = filePath;

        recorder = new AudioRecorder(recordPath);
    }

    /** 开始录音 */
    public void startRecord() {
        try {
            // If start throws, the ticker is never started and the exception is only printed.
            recorder.start();
            recordStartTime = System.currentTimeMillis();
            accumulatedTime = 0;
            paused = false;
            updateMicStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 更新麦克状态 */
    private void updateMicStatus() {
        if (paused) {
            // paused不设置为false，查看在暂停状态是否可以停止
            handler.removeCallbacks(micUpdater);
            return;
        }
        if (recordListener != null) {
            // Example: resumed at t=10000 ms with 4000 ms already recorded, the tick at t=12000
            // reports 2000 + 4000 = 6000 ms. The first argument is always 0.
            long time = System.currentTimeMillis() - recordStartTime;
            recordListener.onUpdate(0, time + accumulatedTime);
        }
        handler.postDelayed(micUpdater, updateDelay);
    }

    public void pauseRecord() {
        recorder.pause();
        long time = System.currentTimeMillis() - recordStartTime;
        accumulatedTime = accumulatedTime + time;
        handler.removeCallbacks(micUpdater);
        paused = true;
    }

    public void resumeRecord() {
        recorder.resume();
        recordStartTime = System.currentTimeMillis();
        paused = false;
        updateMicStatus();
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    public void stopRecord() {
        recorder.stop();
        handler.removeCallbacks(micUpdater);
    }

    public void playRecoderAudio(final MediaPlayer.OnCompletionListener listener) {
        try {
            // The previous player is released and its ticker removed before a new one is built, so
            // at most one player exists at a time.
            if (player != null) {
                handler.removeCallbacks(playUpdater);
                stopPlayer();
            }
            player = new MediaPlayer();

            player.setDataSource(recorder.getFilePath());
            player.setVolume(1, 1);
            player.setLooping(false);
            // 事件回调初始化
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayer();
                    listener.onCompletion(mp);
                    playListener.onUpdate(0, 0);
                    handler.removeCallbacks(playUpdater);
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handler.removeCallbacks(playUpdater);
                    stopPlayer();
                    LogUtil.log("test", "播放音频失败");
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

            // 准备好才可以开始
            player.setOnPreparedListener(mp->{
                // Elapsed play time is measured from the prepared callback rather than from start.
                playStartTime = System.currentTimeMillis();
                updatePlayStatus();
            });
            // 等待音频资源准备好
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayer();
        }
    }

    // 停止播放程序
    public void stopRecoderAudioPlaying() {
        if (player != null) {
            playListener.onUpdate(0, 0);
            handler.removeCallbacks(playUpdater);
            player.stop();
            player.release();// 释放播放器---
            player = null;
        }
    }

    public boolean isRecoderAudioPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayer() {
        playing = false;
        player.release();
        player = null;
    }

    // 这部分是录音时的监听器与回调定义
    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db, long time);

        void onStop(String path);
    }

    public void setOnRecordAudioStatusUpdateListener(
            OnAudioStatusUpdateListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setOnPlayAudioStatusUpdateListener(
            OnAudioStatusUpdateListener playListener) {
        this.playListener = playListener;
    }

    public long getDuration() {
        return accumulatedTime;
    }

    private void updatePlayStatus() {

        if (playListener != null) {
            long time = System.currentTimeMillis() - playStartTime;
            playListener.onUpdate(0, time);
        }
        // The ticker keeps reposting itself until a stop, completion or error path removes
        // playUpdater.
        handler.postDelayed(playUpdater, updateDelay);
    }

    /** 获取当前时间为格式为YYYY-MM-DD HH:MM:SS */
    public String getTime() {
        Date curDate = new Date();
        SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeText = Format.format(curDate);
        return timeText;
    }

    public void getMp3Path(OrderAsync.OnDataCallBack<String> back) {
        // A null path is reported while the recorder is recording; a real path is given only when
        // it is not.
        if (recorder.isRecording()) {
            back.onCallBack(null);
            return;
        }
        // The serial executor runs the lookup on a background thread, so the callback is not
        // called on the caller's thread.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            String filePath = recorder.getFilePath();
            back.onCallBack(filePath);
        });
    }
}
