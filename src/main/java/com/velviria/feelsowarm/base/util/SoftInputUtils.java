/*
 * Shows and hides the soft keyboard and, per activity, measures the keyboard's height so chosen
 * views can be shifted above it. The private watcher method creates a KeyboardWatcher for an
 * activity on first use. It listens for global layouts on the decor view, or on a root given to
 * observe, and on each layout recomputes the height and reapplies a Y translation to its views.
 * Watchers live in a WeakHashMap and are removed when the decor view detaches. attach only sets
 * the soft input mode, while init also creates the watcher.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SoftInputUtils {

    /**
     * 显示软件盘
     */
    public static void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Making the view focusable in both modes lets requestFocus succeed on views that are not
        // focusable by default. SHOW_FORCED then asks for the keyboard outright.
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
        // isActive(v) checks this particular view, so when another view holds the input, nothing
        // is hidden and false is returned.
        if (imm != null && imm.isActive(v)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    // region the keyboard of an activity

    private static final Map<Activity, KeyboardWatcher> WATCHERS = new WeakHashMap<>();

    /**
     * The window resizes for the keyboard, which starts hidden.
     */
    public static void attach(Activity activity) {
        if (activity != null) {
            setupWindow(activity.getWindow());
        }
    }

    public static void init(Activity activity) {
        attach(activity);
        watcher(activity);
    }

    public static void setupWindow(Window window) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Follows the keyboard of the activity whose content is root (see isKeyboardShown).
     */
    public static void observe(Activity activity, View root) {
        KeyboardWatcher watcher = watcher(activity);
        if (watcher != null && root != null) {
            watcher.watch(root);
        }
    }

    public static boolean isKeyboardShown(Activity activity) {
        KeyboardWatcher watcher = activity == null ? null : WATCHERS.get(activity);
        // Only reads the map: with no watcher yet, or a measured height of 0, the answer is false.
        return watcher != null && watcher.keyboardHeight > 0;
    }

    /**
     * The view moves up by the keyboard's height while adjusting is on.
     */
    public static void adjustView(Activity activity, View view) {
        KeyboardWatcher watcher = watcher(activity);
        if (watcher != null && view != null) {
            // Views are not deduplicated. apply runs at once so the new view takes the current
            // keyboard offset.
            watcher.views.add(view);
            watcher.apply();
        }
    }

    public static void setAdjustEnabled(Activity activity, boolean enabled) {
        KeyboardWatcher watcher = watcher(activity);
        if (watcher != null) {
            // Disabling resets every registered view's translation to 0. Re-enabling restores the
            // current offset without waiting for a layout.
            watcher.enabled = enabled;
            watcher.apply();
        }
    }

    /**
     * Hides the keyboard of the activity's focused view.
     */
    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so the window token still belongs
        // to this activity.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        hideFromWindow(activity, target);
    }

    public static void hideSoftInput(Activity activity) {
        hide(activity);
    }

    public static void hideSoftInputFrom(Activity activity, TextView view) {
        if (activity != null && view != null) {
            hideFromWindow(activity, view);
        }
    }

    private static void hideFromWindow(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static KeyboardWatcher watcher(Activity activity) {
        if (activity == null) {
            return null;
        }
        KeyboardWatcher watcher = WATCHERS.get(activity);
        if (watcher == null) {
            watcher = new KeyboardWatcher();
            watcher.watch(activity.getWindow().getDecorView());
            WATCHERS.put(activity, watcher);
            // The listener removes itself and the activity's map entry when the decor view
            // detaches, so the watcher is dropped along with its window.
            activity.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    WATCHERS.remove(activity);
                }
            });
        }
        return watcher;
    }

    /**
     * Measures the keyboard as the part of the root view its visible frame lost.
     */
    private static class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        final List<View> views = new ArrayList<>();
        boolean enabled = true;
        int keyboardHeight;
        private View root;

        void watch(View root) {
            // Watching the same root again does nothing. A different root moves the layout
            // listener from the old root to the new one.
            if (this.root == root) {
                return;
            }
            if (this.root != null) {
                this.root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            this.root = root;
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // Example: a root view 2000 px high whose visible frame ends at 1200 has 800 hidden,
            // above the 400 threshold, so keyboardHeight is 800. A frame ending at 1900 hides 100,
            // which counts as 0.
            int hidden = root.getRootView().getHeight() - visible.bottom;
            // Less than a fifth of the screen is the navigation bar, not a keyboard.
            keyboardHeight = hidden > root.getRootView().getHeight() / 5 ? hidden : 0;
            apply();
        }

        void apply() {
            // A negative translation moves the views up by the keyboard height. While adjusting is
            // disabled they sit at 0.
            float shift = enabled ? -keyboardHeight : 0;
            for (View view : views) {
                view.setTranslationY(shift);
            }
        }
    }

    // endregion
}
