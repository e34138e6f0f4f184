/*
 * Pager adapter over a list of views that already exist. Each page's view is added to the
 * container when the page is created and removed when it is destroyed. The view itself serves as
 * the page key.
 */
package com.velviria.feelsowarm.base.adpter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public BaseViewPagerAdapter(List<View> views) {
        // Stored as given; getCount reads its size directly, so the list must be non-null.
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This matches because instantiateItem returns the view itself as the key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view at this position rather than the passed object; the two are the same
        // view as long as the list is unchanged.
        container.removeView(views.get(position));
    }
}
