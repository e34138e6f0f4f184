package com.velviria.feelsowarm.viewpager;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * <p>页面缩放动画变换</p>
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View view, float position) {
        // Only scale is reset here; alpha and translation keep whatever the last in-range call
        // set.
        if (position < -1f){ // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(0.75f);
            view.setScaleY(0.75f);
        } else if (position <= 0f){ // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);

        } else if (position <= 1f){ // (0,1]
            // Fade the page out.
            view.setAlpha(1f - position);

            // Counteract the default slide transition
            view.setTranslationX(-view.getWidth() * position);

            // Scale the page down (between 0.75 and 1)
            float scaleFactor = 0.75f + (1 - 0.75f) * (1 - position);
            // At position 0.5 the page is at 0.875 scale and 0.5 alpha. At position 1 it reaches
            // 0.75, the same scale used off-screen.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        }else { //(1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(0.75f);
            view.setScaleY(0.75f);
        }
    }
}
