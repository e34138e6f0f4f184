// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; the chosen tracks (MediaPlayer chooses tracks itself, so none are reported).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
