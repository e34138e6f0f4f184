/*
 * Resolves a color resource through the application context, so callers need no Context of their
 * own.
 */
package com.velviria.feelsowarm.base.util;

import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.velviria.feelsowarm.base.core.BaseApplication;

public class ColorUtils {
    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(BaseApplication.getApplication(), resId);
    }
}
