// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; bandwidth estimate (MediaPlayer does its own).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
