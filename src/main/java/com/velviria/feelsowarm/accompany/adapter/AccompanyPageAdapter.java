/*
 * Supplies companion-category fragments to a ViewPager from a SparseArray that the caller passes
 * in.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.velviria.feelsowarm.accompany.fragment.AccompanyItemFragment;

public class AccompanyPageAdapter extends FragmentPagerAdapter {

    private SparseArray<AccompanyItemFragment> fragments;

    public AccompanyPageAdapter(FragmentManager fm,SparseArray<AccompanyItemFragment> fragments) {
        super(fm);
        this.fragments= fragments;
    }

    @Override
    public int getCount() {

        // A null array yields zero pages.
        return fragments==null?0:fragments.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Looks up by a key equal to the position, so keys must run from 0 to size-1; a missing
        // key returns null.
        return fragments.get(position);
    }

}
