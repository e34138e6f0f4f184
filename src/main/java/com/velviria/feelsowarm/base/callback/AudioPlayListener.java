package com.velviria.feelsowarm.base.callback;

import android.media.MediaPlayer;

/**
 * Playback progress of an audio item: a tick each second with the time label, and finished=true
 * once at the end.
 */
public interface AudioPlayListener {
    void onError();

    void onOneSecondTick(MediaPlayer player, String durationLabel, boolean finished);
}
