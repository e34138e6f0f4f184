// Replacement for the maker's image library mmc.image (no source of it here): the result of loading
// an image as a bitmap.
package mmc.image;

import android.graphics.Bitmap;

public interface LoadImageCallback {
    void onSuccess(Bitmap bitmap);

    void onFail();
}
