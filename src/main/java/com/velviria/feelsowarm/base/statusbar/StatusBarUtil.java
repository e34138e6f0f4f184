package com.velviria.feelsowarm.base.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velviria.plat.base.R;

/**
 * 状态栏工具：透明/沉浸状态栏、浅色模式（深色图标）、状态栏颜色，以及给顶部控件让出状态栏高度。
 * <p>
 * The pages draw under a transparent status bar and push their top view down by the status bar
 * height. A view is pushed down only once, however often one of the fit/padding methods is called
 * on it; a view with a fixed height grows by the same amount so its content keeps its room.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    // ---- status bar height and top padding ----

    /** Height of the status bar in px; 0 when the platform defines none. */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Adds the status bar height plus extra px to the view's top padding (and to a fixed height).
     * A second call on the same view changes nothing.
     */
    private static void padTop(Context context, View view, int extra) {
        if (context == null || view == null || view.getTag(R.id.base_status_bar_padding_tag) != null) {
            return;
        }
        int added = getStatusBarHeight(context) + extra;
        view.setTag(R.id.base_status_bar_padding_tag, added);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += added;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + added,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void fitStatusBar(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void fitStatusBar(Context context, View view, int extra) {
        padTop(context, view, extra);
    }

    public static void fitsStatusBar(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void fitsStatusBar(Context context, View view, int extra) {
        padTop(context, view, extra);
    }

    public static void setStatusBarPadding(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void setStatusBarPadding(Context context, View view, int extra) {
        padTop(context, view, extra);
    }

    public static void addStatusBarPadding(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void fitStatusBarPadding(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void fitStatusBarView(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void fitStatusBarHeight(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void fitTitleBar(Context context, View titleBar) {
        padTop(context, titleBar, 0);
    }

    public static void fitTopView(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void setPadding(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void setPaddingTop(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void setTitleBarPadding(Context context, View titleBar) {
        padTop(context, titleBar, 0);
    }

    public static void setTopPadding(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void applyPadding(Context context, View view) {
        padTop(context, view, 0);
    }

    public static void adjustView(Context context, ImageView view) {
        padTop(context, view, 0);
    }

    // ---- transparent / immersive status bar ----

    /** Lays the content out under a transparent status bar, keeping the current icon mode. */
    public static void setStatusBarTransparent(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Back to an opaque status bar above the content (the theme's colour is not known here: white). */
    private static void setStatusBarOpaque(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        decor.setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.WHITE);
    }

    private static Window windowOf(Activity activity) {
        return activity == null ? null : activity.getWindow();
    }

    /** @param transparent true: transparent bar over the content; false: opaque bar above it */
    public static void setStatusBarTransparent(Activity activity, boolean transparent) {
        if (transparent) {
            setStatusBarTransparent(windowOf(activity));
        } else {
            setStatusBarOpaque(windowOf(activity));
        }
    }

    public static void setTransparentStatusBar(Activity activity, Boolean transparent) {
        setStatusBarTransparent(activity, transparent != null && transparent);
    }

    public static void setTranslucent(Activity activity, Boolean translucent) {
        setStatusBarTransparent(activity, translucent != null && translucent);
    }

    public static void setTranslucentStatus(Activity activity, boolean translucent) {
        setStatusBarTransparent(activity, translucent);
    }

    public static void setTranslucentStatus(Window window) {
        setStatusBarTransparent(window);
    }

    public static void setImmersive(Activity activity) {
        setStatusBarTransparent(windowOf(activity));
    }

    public static void setImmersive(Activity activity, boolean immersive) {
        setStatusBarTransparent(activity, immersive);
    }

    public static void applyTransparentStatusBar(Activity activity) {
        setStatusBarTransparent(windowOf(activity));
    }

    public static void transparentStatusBar(Activity activity) {
        setStatusBarTransparent(windowOf(activity));
    }

    public static void setTransparent(Activity activity) {
        setStatusBarTransparent(windowOf(activity));
    }

    public static void setStatusBar(Activity activity) {
        setStatusBarTransparent(windowOf(activity));
    }

    public static void applyStatusBar(Window window) {
        setStatusBarTransparent(window);
    }

    /** Hides the status bar; the content takes the whole screen until restoreStatusBar. */
    public static void enterImmersive(Activity activity) {
        Window window = windowOf(activity);
        if (window == null) {
            return;
        }
        setStatusBarTransparent(window);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** Shows the status bar again (transparent, over the content) with dark icons when light. */
    public static void restoreStatusBar(Activity activity, Boolean light) {
        Window window = windowOf(activity);
        if (window == null) {
            return;
        }
        setStatusBarTransparent(window);
        setLightStatusBar(activity, light != null && light);
    }

    // ---- icon mode and colour ----

    /** @param light true: dark icons for a light status bar; false: light icons */
    public static void setLightStatusBar(Activity activity, boolean light) {
        Window window = windowOf(activity);
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setStatusBarLightMode(Activity activity, Boolean light) {
        setLightStatusBar(activity, light != null && light);
    }

    public static void setStatusBarMode(Activity activity, Boolean light) {
        setLightStatusBar(activity, light != null && light);
    }

    /** Opaque status bar of the given colour above the content; dark icons on a light colour. */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = windowOf(activity);
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setLightStatusBar(activity, isLightColor(color));
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    static boolean isLightColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 186;
    }
}
