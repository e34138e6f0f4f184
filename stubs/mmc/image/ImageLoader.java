// Replacement for the maker's image library mmc.image (no source of it here): the app's image loading
// interface. getInstance() gives the loader in use, by default one backed by the served Glide 4.9
// (GlideImageLoader here); loadImage / loadCircleImage / displayImage / displayCircleImage are the
// short forms the screens call.
package mmc.image;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    static ImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    /** Loads url into imageView, showing errorImageId while loading and on failure. */
    void loadUrlImage(Activity activity, ImageView imageView, String url, int errorImageId);

    /** Loads url into imageView cropped to a circle. */
    void loadUrlImageToRound(Activity activity, ImageView imageView, String url, int errorImageId);

    /** Loads url into imageView with rounded corners. */
    void loadUrlImageToCorner(Activity activity, ImageView imageView, String url, int errorImageId);

    /** Loads the local file at path into imageView. */
    void loadFileImage(Activity activity, ImageView imageView, String path, int errorImageId);

    void loadDrawableResId(Activity activity, ImageView imageView, int resId);

    /** Loads url as a bitmap and hands it to callback. */
    void loadImageToBitmap(Activity activity, String url, LoadImageCallback callback);

    void clearMemoryCache(Activity activity);

    default void loadImage(Activity activity, String url, ImageView imageView, int defaultResId) {
        loadUrlImage(activity, imageView, url, defaultResId);
    }

    default void loadCircleImage(Activity activity, String url, ImageView imageView, int defaultResId) {
        loadUrlImageToRound(activity, imageView, url, defaultResId);
    }

    default void displayImage(Activity activity, String url, ImageView imageView, int defaultResId) {
        loadUrlImage(activity, imageView, url, defaultResId);
    }

    default void displayCircleImage(Activity activity, String url, ImageView imageView, int defaultResId) {
        loadUrlImageToRound(activity, imageView, url, defaultResId);
    }

    final class Holder {
        static final ImageLoader INSTANCE = new GlideImageLoader();

        private Holder() {
        }
    }
}
