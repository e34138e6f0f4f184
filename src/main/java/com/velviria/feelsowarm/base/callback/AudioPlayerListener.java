package com.velviria.feelsowarm.base.callback;

/**
 * Start and stop of a player.
 */
public interface AudioPlayerListener {
    void onStart();

    void onStop();
}
