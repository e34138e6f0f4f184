// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, pre-AndroidX, not served here): playback
// is done by android.media.MediaPlayer; hands a uri to MediaPlayer: http(s) with the user agent, and (unless
// httpOnly) asset:///, file paths, content:// and android.resource:// uris.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class PlatformDataSource implements DataSource {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final String userAgent;
    private final boolean httpOnly;

    PlatformDataSource(String userAgent, boolean httpOnly) {
        this.userAgent = userAgent;
        this.httpOnly = httpOnly;
    }

    @Override
    public void openInto(MediaPlayer player, Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            Map<String, String> headers = new HashMap<>();
            if (userAgent != null) {
                headers.put("User-Agent", userAgent);
            }
            player.setDataSource(context, uri, headers);
        } else if (httpOnly) {
            throw new IOException("Unsupported scheme: " + uri);
        } else if ("asset".equalsIgnoreCase(scheme)) {
            String path = uri.getPath() != null ? uri.getPath() : "";
            path = path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length())
                    : path.startsWith("/") ? path.substring(1) : path;
            AssetFileDescriptor descriptor = context.getAssets().openFd(path);
            try {
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                descriptor.close();
            }
        } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            player.setDataSource(uri.getPath());
        } else {
            player.setDataSource(context, uri);
        }
    }
}
