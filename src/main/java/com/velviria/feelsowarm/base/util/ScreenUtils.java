/*
 * Measures the display for layout code: width and height from the default display's metrics, the
 * full physical height on tall screens, and the status bar height from the system dimension
 * resource. All methods use the application context from BaseApplication, so their context
 * arguments are not used.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.core.BaseApplication;

/**
 * 屏幕相关工具类
 */
public class ScreenUtils {

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // getMetrics reports the area available to the app, which can leave out system decoration
        // such as the navigation bar.
        Context applicationContext = BaseApplication.getApplication();
        WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {

        Context applicationContext = BaseApplication.getApplication();
        WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getRealScreenHeight() {
        if (DeviceUtils.isTallScreen(BaseApplication.getApplication())) {
            Context applicationContext = BaseApplication.getApplication();
            // 解决刘海屏的手机无法获取到正常的高度
            WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics covers the whole physical display, so tall screens report their full
            // height here.
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        } else {
            return getScreenHeight(BaseApplication.getApplication());
        }
    }

    /**
     * 获取状态栏的高度
     *
     * @param context context
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {

        Context appContext = BaseApplication.getApplication().getApplicationContext();
        int statusBarHeight = 0;
        // The status bar height is looked up by name in the framework's dimension resources; an id
        // of 0 means it was not found.
        int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = appContext.getResources().getDimensionPixelSize(resourceId);
        } else {
            // Falls back to 24 dp converted with the system density, e.g. 72 px at density 3.0.
            statusBarHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics()));
        }
        return statusBarHeight;
    }

}
