// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; where media bytes come from.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /**
     * Stand-in hook: sets uri, read the way this source reads, as the data source of the platform player.
     */
    void openInto(MediaPlayer player, Context context, Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
