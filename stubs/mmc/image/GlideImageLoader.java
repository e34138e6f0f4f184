// Replacement for the maker's image library mmc.image (no source of it here): the default ImageLoader,
// handing every load on to the served Glide 4.9. Loads for a finished or destroyed activity are
// skipped, as Glide refuses them.
package mmc.image;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

final class GlideImageLoader implements ImageLoader {
    private static final long serialVersionUID = 1L;
    private static final int CORNER_DP = 4;

    private static boolean gone(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    private static RequestOptions options(int errorImageId) {
        RequestOptions options = new RequestOptions();
        if (errorImageId != 0) {
            options = options.placeholder(errorImageId).error(errorImageId);
        }
        return options;
    }

    @Override
    public void loadUrlImage(Activity activity, ImageView imageView, String url, int errorImageId) {
        if (gone(activity)) {
            return;
        }
        Glide.with(activity).load(url).apply(options(errorImageId).centerCrop()).into(imageView);
    }

    @Override
    public void loadUrlImageToRound(Activity activity, ImageView imageView, String url, int errorImageId) {
        if (gone(activity)) {
            return;
        }
        Glide.with(activity).load(url).apply(options(errorImageId).circleCrop()).into(imageView);
    }

    @Override
    public void loadUrlImageToCorner(Activity activity, ImageView imageView, String url, int errorImageId) {
        if (gone(activity)) {
            return;
        }
        int radius = Math.round(CORNER_DP * Resources.getSystem().getDisplayMetrics().density);
        Glide.with(activity).load(url).apply(options(errorImageId).transform(new RoundedCorners(radius))).into(imageView);
    }

    @Override
    public void loadFileImage(Activity activity, ImageView imageView, String path, int errorImageId) {
        if (gone(activity) || path == null) {
            return;
        }
        Glide.with(activity).load(new File(path)).apply(options(errorImageId)).into(imageView);
    }

    @Override
    public void loadDrawableResId(Activity activity, ImageView imageView, int resId) {
        if (gone(activity)) {
            return;
        }
        Glide.with(activity).load(resId).into(imageView);
    }

    @Override
    public void loadImageToBitmap(Activity activity, String url, final LoadImageCallback callback) {
        if (gone(activity)) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        Glide.with(activity).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onSuccess(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    @Override
    public void clearMemoryCache(Activity activity) {
        if (activity != null) {
            Glide.get(activity).clearMemory();
        }
    }
}
