// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; decides what leaves a media cache.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
}
