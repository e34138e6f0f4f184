/*
 * A pager adapter backed by a list of page entries. addPage appends an entry and notifies the
 * pager. getItem creates each fragment lazily from the entry's class and arguments and caches it
 * by position. getFragmentAt first looks the fragment up by the switcher tag, so it finds
 * fragments the fragment manager added or restored, and only then falls back to getItem.
 * startUpdate records the pager id that the tag needs, so getFragmentAt relies on a prior
 * startUpdate.
 */
package com.velviria.feelsowarm.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 基于FragmentPagerAdapter实现
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {
    protected Context context;
    protected FragmentManager fragmentManager;
    protected ArrayList<PageEntry> pages;
    /**
     * Keyed by position and never cleared here, so getItem returns the same instance for a
     * position on each call.
     */
    protected SparseArray<Fragment> fragmentCache;
    /**
     * Id of the pager this adapter fills, taken in startUpdate; it names the fragments the pager
     * adds, including those the fragment manager restores.
     */
    private int viewId;

    public BaseFragmentAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.pages = new ArrayList<>();
        this.fragmentCache = new SparseArray<>();
    }

    public static String makeSwitcherTag(int viewId, long id) {
        // For example, viewId 7 and id 2 give "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + id;
    }

    public String getFragmentTag(int position) {
        // Returns the entry's own tag, which is separate from the switcher tag.
        return pages.get(position).getTag();
    }

    public void addPage(String tag, Class<?> fragmentClass,
                        Bundle arguments, String title) {
        PageEntry page = new PageEntry(tag, fragmentClass, arguments, title);
        pages.add(page);
        // The notify lets the pager pick up the new count.
        notifyDataSetChanged();
    }

    /**
     * 按位置获取Fragment，先按pager的switcher Tag查找，找不到时通过getItem获取
     *
     * @param position
     */
    public Fragment getFragmentAt(int position) {
        // Until startUpdate has run, viewId is 0, so the lookup misses and the cached or new
        // instance is returned.
        String tag = makeSwitcherTag(viewId, getItemId(position));
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            //保证在Fragment为空的时候从缓存中获取
            fragment = getItem(position);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        PageEntry page = pages.get(position);
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            // Built by class name, with the entry's arguments attached.
            fragment = Fragment.instantiate(context, page.getFragmentClass().getName(), page.getArguments());
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        viewId = container.getId();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    public static class PageEntry {
        private final String tag;
        private final Class<?> fragmentClass;
        private final Bundle arguments;
        private final String title;

        public PageEntry(String tag, Class<?> fragmentClass, Bundle arguments, String title) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
            this.title = title;
        }

        public String getTag() {
            return tag;
        }

        public Class<?> getFragmentClass() {
            return fragmentClass;
        }

        public Bundle getArguments() {
            return arguments;
        }

        public String getTitle() {
            return title;
        }
    }
}
