/*
 * Playback commands a bound player exposes; seekTo takes milliseconds.
 */
package com.velviria.feelsowarm.discover.ui.audioplayer;

public interface IAudioPlayerController {
    void play();
    void pausePlay();
    void continuePlay();
    void seekTo(int ms);
}
