// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; a player that plays a MediaSource.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);

    /**
     * @param resetPosition false keeps the current position for the new source
     * @param resetState    kept for the API; this stand-in has no playlist state to reset
     */
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
