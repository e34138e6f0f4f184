// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; reads local files, assets, content uris and http(s) urls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new PlatformDataSource(userAgent, false);
    }
}
