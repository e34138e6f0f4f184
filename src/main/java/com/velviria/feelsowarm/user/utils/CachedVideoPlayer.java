/*
 * Builds an ExoPlayer that streams one video URL through a shared disk cache and loops it forever.
 * The three public methods share state through fields and must be called in order: initDataSource
 * stores the context and the plain upstream factory, setUrl fetches the cache and parses the URI,
 * and buildPlayer wraps the upstream factory in a cache layer, prepares the player and returns it.
 * The track selector is built once per instance when the object is created.
 */
package com.velviria.feelsowarm.user.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public class CachedVideoPlayer {

    private Context context;
    private String url;
    private DataSource.Factory dataSourceFactory;
    private SimpleCache cache;
    /**
     * The bandwidth meter feeds the adaptive selection factory, which in turn feeds the
     * DefaultTrackSelector handed to the player.
     */
    private BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
    private TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
    private Uri uri;
    private ExtractorMediaSource mediaSource;
    private SimpleExoPlayer player;

    public void initDataSource(Context context) {
        this.context = context;
        // The second argument is the user agent string used by the HTTP source underneath.
        this.dataSourceFactory = new DefaultDataSourceFactory(context, "seyed");
    }

    public void setUrl(String videoUrl) {
        this.url = videoUrl;
        // Needs the context from initDataSource, because the first VideoCache call reads storage
        // directories from it.
        cache = VideoCache.getCache(context);
        uri = Uri.parse(url);
    }

    public SimpleExoPlayer buildPlayer() {
        try {
            this.player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            // Replaces the field with a cache-backed factory that reads from cache and falls back
            // to the earlier upstream factory.
            dataSourceFactory = new CacheDataSourceFactory(cache, dataSourceFactory);
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(mediaSource);
            // REPEAT_MODE_ALL restarts the video when it ends.
            this.player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } catch (Exception e) {
        }
        return player;
    }
}
