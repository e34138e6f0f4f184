/*
 * Shows local image files in the boxing picker through Glide. Each absolute path is turned into a
 * file URL and decoded as a bitmap. Thumbnails are resized to the requested size, center-cropped
 * and given a placeholder while loading. Full images are reported to the picker's callback when it
 * is given.
 */
package com.velviria.feelsowarm.base.pictureselector;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velviria.plat.base.R;

public class GlideImageLoader implements IBoxingMediaLoader {

    @Override
    public void displayThumbnail(@NonNull final ImageView img, @NonNull String absPath, int width, int height) {
        final String url = "file://" + absPath;
        // An IllegalArgumentException thrown while starting the load is swallowed, so the view
        // keeps whatever it showed before.
        try {
            Glide.with(img.getContext())
                    .asBitmap()
                    .load(url)
                    .apply(new RequestOptions()
                            .override(width, height)
                            .placeholder(R.drawable.base_image_placeholder)
                            .centerCrop())
                    .into(img);
        } catch (IllegalArgumentException e) {
            // No-op
        }
    }

    @Override
    public void displayRaw(@NonNull final ImageView img, @NonNull final String absPath, int width, int height, final IBoxingCallback callback) {
        final String url = "file://" + absPath;
        Glide.with(img.getContext())
                .asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning true tells Glide the failure was handled, so it does not apply
                        // its own failure handling to the target; without a callback it falls back
                        // to its default.
                        if (callback != null) {
                            callback.onFail(e);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Here the bitmap is set on the view directly, and returning true stops
                        // Glide's target from setting it again; without a callback Glide sets it
                        // itself and the picker gets no success call.
                        if (resource != null && callback != null) {
                            img.setImageBitmap(resource);
                            callback.onSuccess();
                            return true;
                        }
                        return false;
                    }
                }).into(img);
    }
}
