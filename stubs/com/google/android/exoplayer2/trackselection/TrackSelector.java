// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; chooses tracks (MediaPlayer chooses tracks itself).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
