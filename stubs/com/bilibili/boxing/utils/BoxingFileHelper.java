// Replacement for the unserved library Boxing (com.bilibili:boxing): the picker's cache folder.
package com.bilibili.boxing.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;

public class BoxingFileHelper {

    /**
     * The folder "boxing" in the app's cache folder, created when missing; null when it can't be had.
     */
    @Nullable
    public static String getCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File cacheDir = context.getApplicationContext().getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File dir = new File(cacheDir, "boxing");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
