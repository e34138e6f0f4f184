/*
 * Adjusts a TabLayout's tab spacing by editing the tab views inside its first child, the sliding
 * strip. If that child is not a ViewGroup, nothing changes.
 */
package com.velviria.feelsowarm.base.util;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.feelsowarm.base.tablayout.TabLayout;

public class TabLayoutUtils {

	/**
	 * 设置TabLayout两边和每项的 margin
	 */
	public static void setTabSpacing(TabLayout tabLayout, int edgeMargin, int innerMargin) {
		View child = tabLayout.getChildAt(0);

		if (child instanceof ViewGroup) {
			ViewGroup slidingTabStrip = (ViewGroup) child;

			int count = slidingTabStrip.getChildCount();

			for (int i = 0; i < count; i++) {
				View tabView = slidingTabStrip.getChildAt(i);

				// 取消内边界的不设置最小宽度
				tabView.setMinimumWidth(0);
				// 取消内部padding
				tabView.setPadding(0, tabView.getPaddingTop(), 0, tabView.getPaddingBottom());

				// Tabs without margin layout params still lose their minimum width and horizontal
				// padding but keep their old margins.
				ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
				if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
					// The first tab gets the edge margin at its start, the last at its end, and
					// the rest the inner margin on both sides. A single tab takes the first
					// branch, so its end margin is the inner one.
					if (i == 0) {
						setMargins(lp, edgeMargin, innerMargin);
					} else if (i == count - 1) {
						setMargins(lp, innerMargin, edgeMargin);
					} else {
						setMargins(lp, innerMargin, innerMargin);
					}
				}
			}

			// Layout is requested once, after every tab has been changed.
			tabLayout.requestLayout();
		}
	}

	private static void setMargins(ViewGroup.MarginLayoutParams lp, int start, int end) {
		// On API 17 and later the relative start and end margins are set together with left and
		// right, so both RTL-aware and plain layouts read the new values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			lp.setMarginStart(start);
			lp.setMarginEnd(end);
			lp.leftMargin = start;
			lp.rightMargin = end;
		} else {
			lp.leftMargin = start;
			lp.rightMargin = end;
		}
	}

}
