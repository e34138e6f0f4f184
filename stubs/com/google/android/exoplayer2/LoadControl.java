// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; buffering policy (MediaPlayer buffers by itself).
package com.google.android.exoplayer2;

public interface LoadControl {
}
