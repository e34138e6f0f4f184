package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils {

    /**
     * 显示软件盘
     */
    public static void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The view is made focusable first, because requestFocus does nothing on a view that
        // cannot take focus.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软件盘
     */
    public static boolean hideSoftInputIfActive(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns true only when v itself is the active input target and a hide was requested.
        if (imm != null && imm.isActive(v)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

}
