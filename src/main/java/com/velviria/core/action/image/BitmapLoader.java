package com.velviria.core.action.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

/**
 * Loads a picture (e.g. of a push notification) as a Bitmap, waiting for it. Must not be called
 * on the main thread.
 */
public class BitmapLoader {

    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Null for an empty url or a picture that could not be loaded.
     */
    public Bitmap load(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Glide.with(context).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            return null;
        }
    }
}
