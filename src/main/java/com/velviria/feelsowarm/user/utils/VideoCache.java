/*
 * Supplies one process-wide ExoPlayer SimpleCache for videos, created on first request in a
 * StoryCache folder with least-recently-used eviction. getCacheDir picks app-specific external
 * storage when it is mounted and internal storage otherwise, creating the folder if needed.
 */
package com.velviria.feelsowarm.user.utils;

import android.content.Context;
import android.os.Environment;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class VideoCache {
    private static SimpleCache cache;

    public static SimpleCache getCache(Context context) {
        // Only the first call's context is used; later calls return the same cache whatever
        // context they pass.
        if (cache == null) {
            // 512 * 1024 * 1024 = 536,870,912 bytes, which still fits in an int.
            cache = new SimpleCache(new File(getCacheDir(context), "StoryCache"), new LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024)); //512 mb
        }
        return cache;
    }

    public static File getCacheDir(Context context) {
        String filePath = "";
        // A mounted external medium selects getExternalFilesDir("exoPlayer"); otherwise an
        // "exoPlayer" folder under the internal files directory is used.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            try {
                filePath = File.separator + context.getExternalFilesDir("exoPlayer").getAbsolutePath();
            } catch (Exception e) {}
        } else {
            filePath = File.separator + context.getFilesDir().getAbsolutePath() + File.separator + "exoPlayer";
        }
        File file = new File(filePath);
        // Missing parent folders are created as well, via mkdirs.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

}
