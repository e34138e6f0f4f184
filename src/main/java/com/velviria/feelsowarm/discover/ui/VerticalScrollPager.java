/*
 * ViewPager that can page vertically by disguising vertical drags as horizontal ones. The
 * orientation attribute, read once at construction, selects vertical mode when it is 1. In that
 * mode a page transformer redraws the horizontal page slide as a vertical one, and each touch
 * event has its x and y swapped and scaled before ViewPager's own intercept and touch handling
 * sees it. Any other value leaves standard horizontal paging.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velviria.feelsowarm.discover.R;

/***
 * 描述：垂直滚动布局
 */
public class VerticalScrollPager extends ViewPager {
    private int orientation;
    /**
     * -1 means not computed yet; the width-to-height ratio is cached on the first transformed
     * event.
     */
    private float aspectRatio = -1;

    private float lastX;
    private float lastY;


    public VerticalScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalScrollPager);
        // Defaults to 0, which keeps horizontal paging.
        orientation = a.getInt(R.styleable.VerticalScrollPager_app_layout_orientation, 0);
        a.recycle();
        setScrollModeHorizontal(orientation);
    }

    /**
     * 修改ViewPager的滚动方向
     * 1 为垂直滚动，其他值保持默认的横向滚动
     *
     * @param orientation
     */
    public void setScrollModeHorizontal(int orientation) {
        // A later call with another value updates the stored orientation but does not remove an
        // installed transformer or restore overscroll.
        if (orientation == 1) {
            setOverScrollMode(OVER_SCROLL_NEVER);
            setPageTransformer(true, new ScrollPageTransformer());
        }
        this.orientation = orientation;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A copy obtained from the event is transformed here, so the event later passed to
        // onTouchEvent still has its original coordinates.
        return super.onInterceptTouchEvent(transformTouchEvent(MotionEvent.obtain(ev)));
    }

    /**
     * 垂直滚动时交换事件的x、y坐标，并按宽高比缩放，
     * 使ViewPager把垂直滑动当作水平滑动处理。
     *
     * @param ev
     * @return
     */
    private MotionEvent transformTouchEvent(MotionEvent ev) {
        if (orientation == 1) {
            if (aspectRatio == -1) {
                aspectRatio = getWidth() / (float) getHeight();
            }

            lastX = ev.getX();
            lastY = ev.getY();

            // Swapped coordinates are scaled so they stay inside the view. With width 1080 and
            // height 1920 the ratio is 0.5625, so a touch at (540, 960) maps to (540, 960) and a
            // 100px vertical drag becomes a 56.25px horizontal one.
            ev.setLocation(lastY * aspectRatio, lastX / aspectRatio);
        }
        return ev;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Here the incoming event itself is changed in place.
        return super.onTouchEvent(transformTouchEvent(ev));
    }


    private class ScrollPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {

            // Pages at position 1 or less are shown. The X translation cancels ViewPager's
            // horizontal offset, and the Y translation slides the page vertically by the same
            // fraction. Example: position 0.5 on a 1080x1920 page gives translationX -540 and
            // translationY 960. Pages further right are hidden.
            if (position <= 1.0f) {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            } else {
                page.setAlpha(0);
            }
        }
    }
}
