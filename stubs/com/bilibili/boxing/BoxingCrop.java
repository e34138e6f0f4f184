// Replacement for the unserved library Boxing (com.bilibili:boxing): holds the crop step of the
// picker; without one set, the crop is handed to the served uCrop (PNG output, the option's size and
// aspect ratio).
package com.bilibili.boxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.yalantis.ucrop.UCrop;

public class BoxingCrop {
    private static final BoxingCrop INSTANCE = new BoxingCrop();

    private IBoxingCrop mCrop;

    private BoxingCrop() {
    }

    public static BoxingCrop getInstance() {
        return INSTANCE;
    }

    public void init(@NonNull IBoxingCrop crop) {
        mCrop = crop;
    }

    public void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption cropOption,
                            @NonNull String path, int requestCode) {
        if (mCrop != null) {
            mCrop.onStartCrop(context, fragment, cropOption, path, requestCode);
            return;
        }
        Uri source = Uri.fromFile(new java.io.File(path));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        if (cropOption.getMaxWidth() > 0 && cropOption.getMaxHeight() > 0) {
            options.withMaxResultSize(cropOption.getMaxWidth(), cropOption.getMaxHeight());
        }
        if (cropOption.getAspectRatioX() > 0 && cropOption.getAspectRatioY() > 0) {
            options.withAspectRatio(cropOption.getAspectRatioX(), cropOption.getAspectRatioY());
        }
        UCrop.of(source, cropOption.getDestination()).withOptions(options).start(context, fragment, requestCode);
    }

    /**
     * The cropped image, or null when the crop was cancelled or failed.
     */
    public Uri onCropFinish(int resultCode, Intent data) {
        if (mCrop != null) {
            return mCrop.onCropFinish(resultCode, data);
        }
        if (data == null || resultCode != android.app.Activity.RESULT_OK || UCrop.getError(data) != null) {
            return null;
        }
        return UCrop.getOutput(data);
    }
}
