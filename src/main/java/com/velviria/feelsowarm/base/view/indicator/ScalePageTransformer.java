/*
 * Scales and fades ViewPager pages by their position relative to the current page, where 0 is
 * centred, -1 is one page left and 1 is one page right. Pages to the left and the current page
 * stay full size and opaque. A page coming from the right is held in place by an opposite
 * translation while it fades and grows. For example, at position 0.5 its alpha is 0.5, its scale
 * is 0.875 and it is shifted left by half its width. Pages further off are held at 0.75 scale.
 */
package com.velviria.feelsowarm.base.view.indicator;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            if (position < -1) {
                page.setScaleX(0.75f);
                page.setScaleY(0.75f);
            } else if (position <= 0) {
                page.setAlpha(1);
                page.setTranslationX(0F);
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= 1) {
                page.setAlpha(1 - position);
                page.setTranslationX(-page.getWidth() * position);
                page.setScaleX(0.75f + (1 - position) * 0.25f);
                page.setScaleY(0.75f + (1 - position) * 0.25f);
            } else {
                page.setScaleX(0.75f);
                page.setScaleY(0.75f);
            }
        }
    }
