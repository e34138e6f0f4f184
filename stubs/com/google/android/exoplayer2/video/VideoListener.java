// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; told the size of the video being played.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
