// Replacement for the unserved library Boxing (com.bilibili:boxing): the entry that builds the picker
// intent from a BoxingConfig, starts it for a result and reads the chosen media back.
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public class Boxing {
    /** Intent extra holding the {@link BoxingConfig} of the picker. */
    public static final String EXTRA_CONFIG = "com.bilibili.boxing.Boxing.config";
    /** Intent extra holding the chosen media, an ArrayList of {@link BaseMedia}. */
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";

    private final BoxingConfig mConfig;
    private final Intent mIntent = new Intent();

    private Boxing(BoxingConfig config) {
        mConfig = config;
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    /**
     * The chosen media from the result intent, or null when there is none.
     */
    @Nullable
    public static ArrayList<BaseMedia> getResult(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getParcelableArrayListExtra(EXTRA_RESULT);
    }

    public Boxing withIntent(Context context, Class<?> cls) {
        mIntent.setClass(context, cls);
        mIntent.putExtra(EXTRA_CONFIG, mConfig);
        return this;
    }

    public void start(@NonNull Activity activity, int requestCode) {
        activity.startActivityForResult(mIntent, requestCode);
    }

    public void start(@NonNull Fragment fragment, int requestCode) {
        fragment.startActivityForResult(mIntent, requestCode);
    }
}
