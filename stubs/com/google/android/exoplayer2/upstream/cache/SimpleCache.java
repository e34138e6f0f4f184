// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; a cache folder (created here; this stand-in stores nothing in it, see
// CacheDataSourceFactory).
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache implements Cache {
    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        //noinspection ResultOfMethodCallIgnored
        cacheDir.mkdirs();
    }
}
