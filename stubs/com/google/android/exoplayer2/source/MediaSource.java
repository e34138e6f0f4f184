// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; a source of media.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public interface MediaSource {
    /**
     * Stand-in hook: sets this source as the data source of the platform player.
     */
    void openInto(MediaPlayer player, Context context) throws IOException;
}
