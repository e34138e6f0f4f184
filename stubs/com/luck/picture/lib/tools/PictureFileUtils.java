// Replacement for the unserved library PictureSelector 2.x (com.luck.picture.lib): file helpers of the
// picker.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    /**
     * Deletes the files the picker leaves in the app's external pictures folder (camera shots, crops
     * and compressed copies).
     */
    public static void deleteCacheDirFile(Context context) {
        if (context == null) {
            return;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }
}
