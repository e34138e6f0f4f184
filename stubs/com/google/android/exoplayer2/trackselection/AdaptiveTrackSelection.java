// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; bandwidth-adaptive track choice (MediaPlayer chooses tracks itself).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
