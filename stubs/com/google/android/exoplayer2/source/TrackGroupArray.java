// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; the tracks of a source (MediaPlayer chooses tracks itself, so none are reported).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
