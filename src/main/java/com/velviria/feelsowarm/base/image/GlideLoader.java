/*
 * Implements an ImageLoader on top of Glide, loading URLs, files and drawable resources into
 * ImageViews or into a Bitmap callback, plus static helpers that take a plain Context. Each
 * view-loading method builds a RequestOptions with disk caching of all data, memory caching, no
 * animation and an error image. It then sets the placeholder to whatever the ImageView already
 * shows, so the old picture stays visible during loading. Circular and rounded results come from
 * two nested BitmapTransformation classes that draw the source through a BitmapShader onto a
 * pooled ARGB_8888 bitmap. Each writes a disk cache key from its class name, and the rounded one
 * adds its radius.
 */
package com.velviria.feelsowarm.base.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.security.MessageDigest;

import mmc.image.ImageLoader;
import mmc.image.LoadImageCallback;

/**
 * CheckResult is suppressed because the option calls are chained on a fresh RequestOptions and
 * their return values are ignored; the settings are still applied to that instance.
 */
@SuppressLint("CheckResult")
public class GlideLoader implements ImageLoader {
    private static final long serialVersionUID = 6785386342729186225L;

    @Override
    public void loadUrlImage(Activity activity, ImageView imageView, String url, int errorImageId) {
        RequestOptions requestOptions = new RequestOptions();
        // Error and placeholder both start as errorImageId; the placeholder is replaced just
        // below.
        requestOptions.error(errorImageId).placeholder(errorImageId).fitCenter().skipMemoryCache(false).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);

        // The placeholder comes from the view's current drawable, else its background, else
        // errorImageId. The last placeholder call wins, so a reloaded view keeps showing its old
        // image instead of flashing the error image while the new one loads.
        if (imageView.getDrawable() != null) {
            requestOptions.placeholder(imageView.getDrawable());
        } else if (imageView.getBackground() != null) {
            requestOptions.placeholder(imageView.getBackground());
        } else {
            requestOptions.placeholder(errorImageId);
        }
        Glide.with(activity).load(url).apply(requestOptions).into(imageView);
    }

    @Override
    public void loadUrlImageToRound(Activity activity, ImageView imageView, String url, int errorImageId) {
        RequestOptions requestOptions = new RequestOptions();
        // Unlike loadUrlImage, no placeholder is set in this chain; the branch below supplies one
        // in every case.
        requestOptions.error(errorImageId).fitCenter().dontAnimate().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCropTransformation(activity));

        if (imageView.getDrawable() != null) {
            requestOptions.placeholder(imageView.getDrawable());
        } else if (imageView.getBackground() != null) {
            requestOptions.placeholder(imageView.getBackground());
        } else {
            requestOptions.placeholder(errorImageId);
        }
        Glide.with(activity).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * Same as the Activity overload, but the request is tied to a Context, so it can be called
     * outside an activity.
     */
    public static void loadUrlImageToRound(Context context, ImageView imageView, String url, int errorImageId) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.error(errorImageId).fitCenter().dontAnimate().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCropTransformation(context));


        if (imageView.getDrawable() != null) {
            requestOptions.placeholder(imageView.getDrawable());
        } else if (imageView.getBackground() != null) {
            requestOptions.placeholder(imageView.getBackground());
        } else {
            requestOptions.placeholder(errorImageId);
        }
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    public static void loadUrlImageToRoundWithCenterCrop(Context context, ImageView imageView, String url, int errorImageId) {
        RequestOptions requestOptions = new RequestOptions();
        // Uses fitCenter and the circle crop, the same options as loadUrlImageToRound apart from
        // the initial errorImageId placeholder.
        requestOptions.error(errorImageId).placeholder(errorImageId).fitCenter().dontAnimate().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCropTransformation(context));


        if (imageView.getDrawable() != null) {
            requestOptions.placeholder(imageView.getDrawable());
        } else if (imageView.getBackground() != null) {
            requestOptions.placeholder(imageView.getBackground());
        } else {
            requestOptions.placeholder(errorImageId);
        }
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int errorImageId) {
        RequestOptions requestOptions = new RequestOptions();
        // centerCrop fills the view and crops the overflow, whereas most loaders here use
        // fitCenter.
        requestOptions.error(errorImageId).placeholder(errorImageId).centerCrop().dontAnimate().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL);

        if (imageView.getDrawable() != null) {
            requestOptions.placeholder(imageView.getDrawable());
        } else if (imageView.getBackground() != null) {
            requestOptions.placeholder(imageView.getBackground());
        } else {
            requestOptions.placeholder(errorImageId);
        }
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    @Override
    public void loadUrlImageToCorner(Activity activity, ImageView imageView, String url, int errorImageId) {
        RequestOptions requestOptions = new RequestOptions();
        // Building the transformation from the activity alone gives it the default 4dp corner
        // radius.
        requestOptions.error(errorImageId).placeholder(errorImageId).fitCenter().dontAnimate().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new RoundedCornersTransformation(activity));


        if (imageView.getDrawable() != null) {
            requestOptions.placeholder(imageView.getDrawable());
        } else if (imageView.getBackground() != null) {
            requestOptions.placeholder(imageView.getBackground());
        } else {
            requestOptions.placeholder(errorImageId);
        }
        Glide.with(activity).load(url).apply(requestOptions).into(imageView);
    }

    public static class CircleCropTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
        /**
         * The context is not stored; the shape depends only on the source bitmap.
         */
        public CircleCropTransformation(Context context) {

        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return cropCircle(pool, toTransform);
        }


        private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Keeps the centered square of the source. For a 200x100 bitmap, size is 100, offsetX
            // is 50 and offsetY is 0, so the middle 100x100 block is used.
            int size = Math.min(source.getWidth(), source.getHeight());
            int offsetX = (source.getWidth() - size) / 2;
            int offsetY = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, offsetX, offsetY, size, size);

            // A pooled bitmap of the exact size is reused when available; otherwise a new one is
            // allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // Painting a circle with a shader over the square draws only the pixels inside radius
            // size/2, for example radius 50 for a 100px square; anti-aliasing smooths the edge.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The key holds only the class name, so every instance shares one cache entry; the
            // transformation has no parameters that would need to differ.
            messageDigest.update(getClass().getName().getBytes(com.bumptech.glide.load.Key.CHARSET));
        }
    }

    public static class RoundedCornersTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
        private float radius = 0f;

        public RoundedCornersTransformation(Context context, int dp) {
            // The radius in pixels is dp times the system display density, so 4dp at density 3.0
            // gives 12px. The passed context is not consulted.
            float mScale = Resources.getSystem().getDisplayMetrics().density;//屏幕密度
            this.radius = dp * mScale;
        }

        public RoundedCornersTransformation(Context context) {
            this(context, 4);//默认圆角4dp
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return roundBitmap(pool, toTransform);
        }

        private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            Bitmap result;
            // The output keeps the source's full size; only the corners are cut.
            result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source,
                    Shader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(),
                    source.getHeight());
            // Only the rounded rectangle is painted from the shader, so the corner areas outside
            // it take none of the source pixels.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(getClass().getName().getBytes(com.bumptech.glide.load.Key.CHARSET));
            // Adds the radius as 4 float bytes, so transformations with different radii are cached
            // as different results.
            messageDigest.update(java.nio.ByteBuffer.allocate(4).putFloat(radius).array());
        }
    }

    @Override
    public void loadFileImage(Activity activity, ImageView imageView, String path, int errorImageId) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.error(errorImageId).placeholder(errorImageId).fitCenter().dontAnimate().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL);

        if (imageView.getDrawable() != null) {
            requestOptions.placeholder(imageView.getDrawable());
        } else if (imageView.getBackground() != null) {
            requestOptions.placeholder(imageView.getBackground());
        } else {
            requestOptions.placeholder(errorImageId);
        }
        // The path is wrapped in a File so Glide reads it from local storage instead of treating
        // it as a URL string.
        Glide.with(activity).load(new File(path)).apply(requestOptions).into(imageView);
    }

    @Override
    public void loadDrawableResId(Activity activity, ImageView imageView, int resId) {
        // Loads with Glide's default options: this method sets no placeholder, error image or
        // cache strategy.
        Glide.with(activity).load(resId).into(imageView);
    }

    @Override
    public void loadImageToBitmap(Activity activity, String url, LoadImageCallback callback) {
        // Loads a decoded Bitmap without a view. The callback gets onSuccess with the bitmap or
        // onFail, and a null callback discards the result.
        Glide.with(activity).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                deliverBitmap(resource, transition);
            }

            public void deliverBitmap(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // Failure is reported to the callback only after the base target has handled it.
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    @Override
    public void clearMemoryCache(Activity activity) {
        // Clears only Glide's in-memory cache, so the disk cache filled by DiskCacheStrategy.ALL
        // remains. Glide requires this call to be made on the main thread.
        Glide.get(activity).clearMemory();
    }

    /**
     * 源比例图片中间剪裁,同比缩放填充控件，不留空
     *
     * @param context    context
     */
    public static void loadImageWithCenterCrop(Context context, String url, ImageView imageView, int errorImgId) {
        RequestOptions requestOptions = new RequestOptions();
        // Same options as loadImage (centerCrop, error and placeholder), with the URL taken before
        // the view.
        requestOptions.error(errorImgId).placeholder(errorImgId).centerCrop().dontAnimate().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL);

        if (imageView.getDrawable() != null) {
            requestOptions.placeholder(imageView.getDrawable());
        } else if (imageView.getBackground() != null) {
            requestOptions.placeholder(imageView.getBackground());
        } else {
            requestOptions.placeholder(errorImgId);
        }

        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

}
