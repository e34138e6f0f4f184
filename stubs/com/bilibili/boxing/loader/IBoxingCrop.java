// Replacement for the unserved library Boxing (com.bilibili:boxing): the crop step of the picker.
package com.bilibili.boxing.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.BoxingCropOption;

public interface IBoxingCrop {
    void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption cropConfig,
                     @NonNull String path, int requestCode);

    /**
     * The cropped image uri, or null when there is none.
     */
    Uri onCropFinish(int resultCode, Intent data);
}
