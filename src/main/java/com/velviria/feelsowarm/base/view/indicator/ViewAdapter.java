/*
 * Serves a fixed list of ImageViews as ViewPager pages. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key. This is why
 * isViewFromObject can compare by identity, and why destroyItem can remove the view by looking it
 * up again at the same position. The list needs distinct views, because one view cannot be in two
 * parents at once.
 */
package com.velviria.feelsowarm.base.view.indicator;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ViewAdapter extends PagerAdapter {

    private List<ImageView> imageViews;

    public ViewAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }


    @Override
    public int getCount() {
        return this.imageViews.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {


        // The view is reused rather than built each time, so it must have been removed by
        // destroyItem before it is added again.
        View item = this.imageViews.get(position);

        container.addView(item);

        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView(this.imageViews.get(position));
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
