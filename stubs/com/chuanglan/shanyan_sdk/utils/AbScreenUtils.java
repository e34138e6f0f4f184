// Replacement for ShanYan's AbScreenUtils: dp to px with the display's density.
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;

public class AbScreenUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
