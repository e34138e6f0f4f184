/*
 * Plugs uCrop into boxing's crop step. The picked file is opened in uCrop with the size and ratio
 * limits from the crop option, and the result is written as PNG to the option's destination. After
 * cropping, the output Uri is read back from the result intent.
 */
package com.velviria.feelsowarm.base.pictureselector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.yalantis.ucrop.UCrop;

public class UCropCropper implements IBoxingCrop {

    @Override
    public void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption cropOption, @NonNull String filePath, int requestCode) {
        // Builds a "file" scheme Uri from the picked file path for uCrop's source.
        Uri uri = new Uri.Builder().scheme("file").appendPath(filePath).build();
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.withMaxResultSize(cropOption.getMaxWidth(), cropOption.getMaxHeight());
        options.withAspectRatio(cropOption.getAspectRatioX(), cropOption.getAspectRatioY());
        // The crop runs from the given fragment under requestCode, and the result comes back to
        // onCropFinish.
        UCrop.of(uri, cropOption.getDestination()).withOptions(options).start(context, fragment, requestCode);
    }

    @Override
    public Uri onCropFinish(int resultCode, Intent data) {
        // Missing data or an error reported by uCrop both give null; otherwise uCrop's output Uri
        // is returned.
        if (data == null) {
            return null;
        }
        Throwable error = UCrop.getError(data);
        if (error != null) {
            return null;
        }
        return UCrop.getOutput(data);
    }
}
