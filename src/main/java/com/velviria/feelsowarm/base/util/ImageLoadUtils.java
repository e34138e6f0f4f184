/*
 * Wraps Glide so that screens can put images into ImageView widgets or receive them through
 * callbacks. Most view overloads find the hosting activity from the view, then pick the
 * placeholder, error image, crop mode and disk cache strategy. They end in the eight-argument
 * load(), which handles null, empty and resource-id sources itself and skips a String URL already
 * recorded in the view's img_cache_url tag; only after that does it build RequestOptions and start
 * Glide. loadBitmap, loadDrawable and loadFile use custom targets and report success or failure to
 * a callback instead of a view. BlurTransformation is the downsample-and-blur step that loadBlur
 * applies.
 */
package com.velviria.feelsowarm.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.plat.base.R;

import java.io.File;
import java.security.MessageDigest;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import oms.mmc.util.DensityUtils;

public class ImageLoadUtils {

    /**
     * Default rectangle and avatar images for the overloads below. fallbackRes is public and
     * mutable; while it is 0, load() sets no error image and falls back to the placeholder for
     * empty sources.
     */
    private final static int placeholderRes = R.drawable.base_image_placeholder;
    private final static int userPlaceholderRes = R.drawable.base_default_user_circle;
    public static int fallbackRes = 0; // 默认无效图资源ID

    private static boolean isPreLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    /**
     * Same as the full load() with centre crop turned on.
     */
    public static void load(Context context, ImageView view, Object source, int placeholder, int fallback, BitmapTransformation transformation, DiskCacheStrategy diskCacheStrategy) {
        load(context, view, source, placeholder, fallback, true, transformation, diskCacheStrategy);
    }

    /**
     * A null view throws here, whereas most shorter overloads return quietly on null. The empty
     * and resource-id cases return before the URL tag is recorded or any Glide request is built.
     */
    public static void load(Context context, ImageView view, Object source, int placeholder, int fallback, boolean isCenterCrop, BitmapTransformation transformation, DiskCacheStrategy diskCacheStrategy) {
        if (view == null) {
            throw new IllegalArgumentException("argument error");
        }
        // A null source or empty string shows the fallback if it is positive, otherwise the
        // placeholder if that is positive, and otherwise leaves the current image. The tag is
        // cleared so that the same URL bound later is loaded again rather than skipped.
        if (source == null || source instanceof String && TextUtils.isEmpty((String) source)) {
            // 清空已经设置好的标记
            view.setTag(R.id.img_cache_url, null);
            if (fallback > 0) {
                view.setImageResource(fallback);
            } else if (placeholder > 0) {
                view.setImageResource(placeholder);
            }
            return;
        }

        if (source instanceof Integer) {
            view.setTag(R.id.img_cache_url, null);
            Integer resId = (Integer) source;
            if (resId != -1) { // -1 表示不设置图片
                // Clearing first cancels any Glide request still running for this view, so it
                // cannot overwrite the resource image when it finishes. The clear is skipped when
                // the context is no longer valid.
                if (AppUtils.isContextValid(context)) {
                    Glide.with(context).clear(view);
                }
                view.setImageResource(resId);
            }
            return;
        }

        if (source instanceof String) {

            // url相同则不重新加载
            String url = (String) source;
            Object tag = view.getTag(R.id.img_cache_url);
            // Binding the same URL string to a reused row twice starts only one request. Sources
            // that are neither String nor Integer, such as a File or Uri, skip this check and
            // start a new request every time.
            if (tag != null && tag.toString().equals(url)) return;

            view.setTag(R.id.img_cache_url, url);
        }

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(diskCacheStrategy);
        // A value of 0 means no image for both the placeholder and the error image.
        if (placeholder != 0) {
            options.placeholder(placeholder);
        }
        if (fallback != 0) {
            options.error(fallback);
        }

        if (isCenterCrop) {
            options.centerCrop();
        } else {
            options.fitCenter();
        }

        // dontAnimate asks Glide for a still resource, so an animated source is shown as a static
        // image.
        options.dontAnimate();

        if (transformation != null) {
            options.transform(transformation);
        }

        // Glide.with rejects a destroyed activity, so a stale context ends the call with nothing
        // loaded.
        if (!AppUtils.isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(source)
                .apply(options)
                .into(view);
    }

    /*
     * 加载矩形图片
     * @param imageView
     * @param source
     */
    public static void load(ImageView view, Object source) {
        // Returns quietly on a null view. It uses the activity found from the view's context, the
        // standard placeholder, fallbackRes as the error image, centre crop and full disk caching.
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        Activity activity = AppUtils.findActivity(context);
        load(activity, view, source, placeholderRes, fallbackRes, null, DiskCacheStrategy.ALL);
    }

    /*
     * 模糊加载
     * @param imageView
     * @param source
     */
    @SuppressLint("CheckResult")
    public static void loadBlur(ImageView view, Object source) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        Activity activity = AppUtils.findActivity(context);

        // A missing activity and one that AppUtils deems invalid both end the call before any
        // request starts.
        if (activity == null || !AppUtils.isContextValid(activity)) {
            return;
        }

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.centerCrop();
        // Radius 8 on a copy shrunk sixfold; BlurTransformation shows the steps.
        options.transform(new ImageLoadUtils.BlurTransformation(8, 6));

        Glide.with(activity)
                .load(source)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // The result arrives asynchronously, so the activity may have been
                        // destroyed in the meantime; in that case nothing is set.
                        if (DensityUtils.isActivityDestroyed(activity)) return;
                        // mutate() gives this drawable its own state, so the alpha of 102 out of
                        // 255 (about 40% opacity) does not affect other drawables that share the
                        // cached state.
                        resource.mutate().setAlpha(102);
                        view.setImageDrawable(resource);
                    }
                });
    }

    public static void loadRounded(ImageView view, Object source, int radiusDp) {
        // The standard placeholder doubles as the error image, and all corners are rounded.
        loadRounded(view, source, placeholderRes, placeholderRes, radiusDp);
    }

    public static void loadRounded(ImageView view, Object source, int placeholder, int fallback, int radiusDp) {
        loadRounded(view, source, placeholder, fallback, radiusDp, GlideRoundedCornersTransform.CornerType.ALL);

    }

    public static void loadRounded(ImageView view, Object source, int placeholder, int fallback, int radiusDp, GlideRoundedCornersTransform.CornerType type) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        // This context only feeds the dp-to-px conversion; the application context stands in if it
        // is null.
        if (context == null) {
            context = ApplicationHolder.getContext();
        }
        // Disk caching is ALL only when all corners are rounded; partial corner rounding uses
        // NONE, so nothing is stored on disk.
        DiskCacheStrategy diskCacheStrategy = GlideRoundedCornersTransform.CornerType.ALL == type ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE;
        Activity activity = AppUtils.findActivity(view.getContext());
        load(activity, view, source, placeholder, fallback, new GlideRoundedCornersTransform(DensityUtils.dp2px(context, radiusDp), type), diskCacheStrategy);
    }

    public static void loadWithSize(ImageView view, Object source, int corner) {
        if (view == null) {
            return;
        }
        Activity activity = AppUtils.findActivity(view.getContext());
        // corner serves as both the placeholder and the error image, with centre crop and no
        // transformation.
        load(activity, view, source, corner, corner, true, null, DiskCacheStrategy.ALL);
    }

    public static void loadUserCircle(ImageView view, Object source) {
        loadCircle(view, source, userPlaceholderRes);
    }

    /** A user's avatar: circle-cropped, with the default avatar while loading or when missing. */
    public static void loadAvatar(ImageView view, Object source) {
        loadUserCircle(view, source);
    }

    /** A rectangular image, centre-cropped, with the standard placeholder. */
    public static void loadImage(ImageView view, Object source) {
        load(view, source);
    }

    /** A rectangular image, centre-cropped, showing placeholder while loading or when missing. */
    public static void loadImageWithPlaceholder(ImageView view, Object source, int placeholder) {
        loadWithSize(view, source, placeholder);
    }

    public static void loadCircle(ImageView view, Object source, int fallback) {
        if (view == null) {
            return;
        }
        Activity activity = AppUtils.findActivity(view.getContext());
        // fallback serves as both the placeholder and the error image, with fitCenter and no
        // transformation.
        load(activity, view, source, fallback, fallback, false, null, DiskCacheStrategy.ALL);
    }

    public static void load(final Context context, ImageView view, Object source) {
        // The avatar default is both the placeholder and the error image, with fitCenter and full
        // disk caching.
        load(context, view, source, userPlaceholderRes, userPlaceholderRes, false, null, DiskCacheStrategy.ALL);
    }

    /**
     * Java picks this overload over load(ImageView, Object) whenever the argument's static type is
     * String. Such calls therefore skip the tag check, placeholders and crop options and just hand
     * the URL to Glide.
     */
    public static void load(ImageView view, String url) {
        if (view == null) {
            throw new IllegalArgumentException("argument error");
        }

        Activity activity = AppUtils.findActivity(view.getContext());

        if (!AppUtils.isContextValid(activity)) {
            return;
        }

        Glide.with(activity)
                .load(url)
                .into(view);
    }

    public static void loadGif(ImageView view, Object source) {
        Activity activity = AppUtils.findActivity(view.getContext());

        if (!AppUtils.isContextValid(activity)) {
            return;
        }

        // asGif comes before load so that the request decodes a GIF.
        Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).load(source).into(view);
    }

    /**
     * 按照设备高度等比缩放图片
     *
     * @param view 加载图
     * @param source  加载路径
     */
    public static void loadFitHeight(ImageView view, Object source) {

        Activity activity = AppUtils.findActivity(view.getContext());

        if (!AppUtils.isContextValid(activity)) {
            return;
        }

        // Because callbackOnLoadFailed is false, a failed load never reaches setBitmapFitHeight
        // and the view is left unchanged.
        loadBitmap(activity, source, false, bitmap -> setBitmapFitHeight(view, bitmap));
    }

    private static void setBitmapFitHeight(ImageView view, Bitmap bitmap) {
        // The view must already have layout params. The height from
        // ImageUtils.scaleHeightForScreen is applied before the bitmap is set.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = ImageUtils.scaleHeightForScreen(bitmap, 0);//按照高度 缩放图片
        params.height = width;
        view.setLayoutParams(params);
        view.setImageBitmap(bitmap);
    }


    public static void loadBitmap(Context context, Object url, boolean callbackOnLoadFailed, BaseCallBack<Bitmap> callback) {
        // With -1 for both sizes no override is set, so the bitmap arrives at its original size.
        loadBitmap(context, url, -1, -1, callbackOnLoadFailed, callback);
    }

    public static void loadBitmap(Context context, Object url, int width, int height, boolean callbackOnLoadFailed, BaseCallBack<Bitmap> callback) {
        RequestOptions options = new RequestOptions();
        // The override applies only when both sizes are positive; the values are in dp and are
        // converted to px.
        if (height > 0 && width > 0) {
            options.override(DensityUtil.dp2px((float) width), DensityUtil.dp2px((float) height));
        }
        // The placeholder is also the error image, and Glide hands that drawable to onLoadFailed;
        // this is how a failed load can still deliver a bitmap below.
        options.placeholder(placeholderRes);
        options.error(placeholderRes);

        if (!AppUtils.isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.call(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // With callbackOnLoadFailed false, failures are silent. Otherwise the
                        // callback gets the error image's bitmap when it is a BitmapDrawable, and
                        // null otherwise, so callers must accept either.
                        if (!callbackOnLoadFailed) {
                            return;
                        }
                        if (callback != null) {
                            if (errorDrawable instanceof BitmapDrawable) {
                                callback.call(((BitmapDrawable) errorDrawable).getBitmap());
                            } else {
                                callback.call(null);
                            }
                        }
                    }
                });
    }

    /**
     * No placeholder or error image is set; success passes the drawable and failure passes null.
     */
    public static void loadDrawable(Context context, Object url, BaseCallBack<Drawable> callback) {
        if (!AppUtils.isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .asDrawable()
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (callback != null) {
                            callback.call(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.call(null);
                        }
                    }
                });
    }

    /**
     * The same load, but start, ready and failure are all forwarded. Because no placeholder or
     * error image is set, onLoadStarted and onLoadFailed receive null drawables.
     */
    public static void loadDrawable(Context context, Object url, LoadCallback<Drawable> callback) {
        if (!AppUtils.isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .asDrawable()
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (callback != null) {
                            callback.onResourceReady(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onLoadFailed(errorDrawable);
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (callback != null) {
                            callback.onLoadStarted(placeholder);
                        }
                    }
                });
    }

    /**
     * T is the drawable type in the use shown. The failure and start methods receive the error and
     * placeholder drawables, which may be null.
     */
    public interface LoadCallback<T> {
        void onResourceReady(T t);

        void onLoadFailed(T t);

        void onLoadStarted(T t);
    }

    public static void loadFile(String url, BaseCallBack<File> callback) {
        // Uses the application context, so the request is not tied to any activity's lifecycle and
        // keeps running after screens close.
        Glide.with(BaseApplication.getApplication())
                .asFile()
                .load(url)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        if (callback != null) {
                            // A result that is not a regular file is dropped without a callback,
                            // so the callback may never fire; a failure calls back with null.
                            if (resource.isFile()) {
                                callback.call(resource);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.call(null);
                        }
                    }
                });
    }

    /**
     * Shrinks the bitmap by the sampling factor and blurs the small copy. For example, 1080x1920
     * with sampling 6 becomes 180x320 before the radius-8 blur.
     */
    public static class BlurTransformation extends BitmapTransformation {

        private static int defaultRadius = 25;
        private static int defaultSampling = 8;

        private int radius;
        private int sampling;

        public BlurTransformation() {
            this(defaultRadius, defaultSampling);
        }

        public BlurTransformation(int radius, int sampling) {
            this.radius = radius;
            this.sampling = sampling;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            int scaledWidth = width / sampling;
            int scaledHeight = height / sampling;

            // Taken from Glide's bitmap pool so that memory is reused; integer division drops any
            // remainder pixels.
            Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // Scaling the canvas by 1/sampling makes drawBitmap fit the whole source into the
            // small bitmap, and FILTER_BITMAP_FLAG smooths that downscale.
            canvas.scale(1 / (float) sampling, 1 / (float) sampling);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(toTransform, 0, 0, paint);

            // The true flag lets the blur work on the scaled copy itself instead of allocating
            // another bitmap.
            return jp.wasabeef.glide.transformations.internal.FastBlur.blur(bitmap, radius, true);
        }

        @Override
        public String toString() {
            return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
        }

        @Override
        public boolean equals(Object o) {
            // equals, hashCode and the disk key all depend on radius and sampling, so blurs with
            // different settings are cached apart. Radius 8 and sampling 6 give the key text
            // BlurTransformation.186 and a hash offset of 8060.
            if (o instanceof BlurTransformation) {
                BlurTransformation other = (BlurTransformation) o;
                return other.radius == radius && other.sampling == sampling;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            String id = "BlurTransformation.1";
            return id.hashCode() + radius * 1000 + sampling * 10;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            String id = "BlurTransformation.1" + radius + sampling;
            messageDigest.update(id.getBytes(CHARSET));
        }
    }
}
