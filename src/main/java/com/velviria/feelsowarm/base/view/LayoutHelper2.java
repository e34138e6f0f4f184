package com.velviria.feelsowarm.base.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 沉浸式（透明状态栏）页面里输入框不被软键盘挡住：软键盘弹出时给根布局加上等于键盘高度的底部内边距，
 * 收起后还原。
 * <p>
 * With a translucent status bar the window does not resize for the keyboard, so the root view
 * watches how much of it the visible window frame leaves uncovered at the bottom.
 */
public class LayoutHelper2 {

    private LayoutHelper2() {
    }

    public static void apply(final View root) {
        if (root == null) {
            return;
        }
        final int basePadding = root.getPaddingBottom();
        final Rect visible = new Rect();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastCovered = -1;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int[] location = new int[2];
                root.getLocationOnScreen(location);
                int rootBottom = location[1] + root.getHeight();
                int covered = Math.max(0, rootBottom - visible.bottom);
                // less than a sixth of the screen is a navigation bar, not a keyboard
                if (covered < root.getRootView().getHeight() / 6) {
                    covered = 0;
                }
                if (covered != lastCovered) {
                    lastCovered = covered;
                    root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), basePadding + covered);
                }
            }
        });
    }
}
