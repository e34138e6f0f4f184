// Replacement for the unserved library Boxing (com.bilibili:boxing): holds the media loader that the
// picker shows thumbnails with; without one set, thumbnails are loaded with the served Glide.
package com.bilibili.boxing;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();

    private IBoxingMediaLoader mLoader;

    private BoxingMediaLoader() {
    }

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(@NonNull IBoxingMediaLoader loader) {
        mLoader = loader;
    }

    public void displayThumbnail(@NonNull ImageView img, @NonNull String path, int width, int height) {
        if (mLoader != null) {
            mLoader.displayThumbnail(img, path, width, height);
            return;
        }
        try {
            Glide.with(img)
                    .load(new File(path))
                    .apply(new RequestOptions().override(width, height).centerCrop())
                    .into(img);
        } catch (IllegalArgumentException e) {
            // the view's screen is already gone
        }
    }
}
