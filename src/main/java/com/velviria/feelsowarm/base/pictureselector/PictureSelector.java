/*
 * Opens the boxing picker from an Activity or a Fragment and turns its result into file paths.
 * Builder gathers the options into a BoxingConfig whose crop option writes to a timestamped PNG in
 * a cache directory. start launches BoxingActivity with the builder's request code, and
 * extractPaths reads the picked media from the result intent, compressing each file when a context
 * is given.
 */
package com.velviria.feelsowarm.base.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.FileUtils;
import com.velviria.feelsowarm.base.util.ImageCompressUtil;
import com.velviria.plat.base.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PictureSelector {
    /**
     * Held weakly so the selector does not keep the screen alive; start does nothing once both
     * references have been cleared.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    private PictureSelector(Activity activity) {
        this(activity, null);
    }

    private PictureSelector(Fragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    private PictureSelector(Activity activity, Fragment fragment) {
        activityRef = new WeakReference<>(activity);
        fragmentRef = new WeakReference<>(fragment);
    }

    public static PictureSelector from(Activity activity) {
        return new PictureSelector(activity);
    }

    public static PictureSelector from(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    public void start(Builder builder) {
        if (fragmentRef.get() == null && activityRef.get() == null) {
            return;
        }
        try {
            // With no fragment the picker is started from the activity; otherwise it is started
            // from the fragment, with the activity still used to build the intent.
            if (fragmentRef.get() == null) {
                Boxing.of(builder.build())
                        .withIntent(activityRef.get(), BoxingActivity.class)
                        .start(activityRef.get(), builder.requestCode);
            } else {
                Boxing.of(builder.build())
                        .withIntent(activityRef.get(), BoxingActivity.class)
                        .start(fragmentRef.get(), builder.requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<String> extractPaths(Activity context, Intent data) {
        List<String> paths = new ArrayList<>();
        ArrayList<BaseMedia> medias = Boxing.getResult(data);
        // A null or empty result, or a null first item, yields an empty list.
        if (medias == null || medias.isEmpty() || medias.get(0) == null) {
            return paths;
        }
        for (BaseMedia media : medias) {
            String path = media.getPath();
            // Compression happens only when a context is given; if compressFile returns null, the
            // original path is kept.
            if (context != null) {
                File source = new File(path);
                File dest = ImageCompressUtil.compressFile(context, source);
                if (dest != null) {
                    path = dest.getPath();
                }
            }
            paths.add(path);
        }
        return paths;
    }

    /**
     * Passes a null context, so the paths come back uncompressed.
     */
    public static List<String> extractPaths(Intent data) {
        return extractPaths(null, data);
    }

    public static class Builder {
        /**
         * Defaults to picking a single image, with a max count of 1.
         */
        private BoxingConfig.Mode mode = BoxingConfig.Mode.SINGLE_IMG;
        private int maxCount = 1;
        private int requestCode;
        private int cropWidth;
        private int cropHeight;
        private float cropRatioX;
        private float cropRatioY;
        private boolean showCamera;

        public Builder setCropSize(int cropWidth, int cropHeight) {
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            return this;
        }

        public Builder setCropRatio(float cropRatioX, float cropRatioY) {
            this.cropRatioX = cropRatioX;
            this.cropRatioY = cropRatioY;
            return this;
        }

        public Builder setMaxCount(int count) {
            this.maxCount = count;
            return this;
        }

        public Builder setMode(BoxingConfig.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public BoxingConfig build() {
            // Prefers boxing's cache directory and falls back to the app's cache root when that
            // path is empty.
            String boxingPath = com.bilibili.boxing.utils.BoxingFileHelper.getCacheDir(BaseApplication.getApplication());
            if (TextUtils.isEmpty(boxingPath)) {
                boxingPath = FileUtils.getCacheRootPath();
            }
            // The crop output name is the current time in milliseconds plus ".png", so each build
            // targets a new file.
            BoxingCropOption option = BoxingCropOption.with(new Uri.Builder()
                    .scheme("file")
                    .appendPath(boxingPath)
                    .appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis()))
                    .build());
            // Both values must be nonzero; if either is 0, the crop option's default size is left
            // alone.
            if (cropWidth != 0 && cropHeight != 0) {
                option.withMaxResultSize(cropWidth, cropHeight);
            }
            if (cropRatioX != 0 && cropRatioY != 0) {
                option.aspectRatio(cropRatioX, cropRatioY);
            }
            // Any maxCount above 1 forces MULTI_IMG, whatever setMode chose; for example,
            // setMode(SINGLE_IMG) followed by setMaxCount(3) yields a multi-image picker, and the
            // mode field itself changes for later builds.
            if (maxCount > 1) {
                mode = BoxingConfig.Mode.MULTI_IMG;
            }
            BoxingConfig config = new BoxingConfig(mode);
            if (showCamera) {
                // The camera entry is added only when setShowCamera(true) was called.
                config.needCamera(R.drawable.ysf_ic_action_camera);
            }
            return config.withCropOption(option).withMaxCount(maxCount);
        }
    }
}
