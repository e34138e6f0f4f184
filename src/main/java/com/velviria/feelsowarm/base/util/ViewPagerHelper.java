package com.velviria.feelsowarm.base.util;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * ViewPager 的通用设置。
 */
public class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Keeps every page of the pager's current adapter alive, so switching back and forth between
     * the pages of a dialog does not rebuild them. Call after setting the adapter.
     */
    public static void configure(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        }
    }
}
