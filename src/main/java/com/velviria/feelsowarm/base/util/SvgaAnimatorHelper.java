package com.velviria.feelsowarm.base.util;

import com.velviria.feelsowarm.base.view.LivingView;
import com.velviria.feelsowarm.base.view.NumberPeopleView;

/**
 * 列表里“直播中”人数标签的跳动动画跟随列表的播放状态：列表可见时播放，不可见时停止。
 */
public class SvgaAnimatorHelper {

    /** A list adapter whose items animate only while its screen is visible. */
    public interface ISvgaPlayState {
        void setSvgaPlayState(boolean isPlay);

        boolean isSvgaPlaying();
    }

    private SvgaAnimatorHelper() {
    }

    /** Starts or stops the bars of the number label as the adapter's play state says. */
    public static void bind(ISvgaPlayState state, NumberPeopleView numberView) {
        if (state == null || numberView == null) {
            return;
        }
        LivingView animationView = numberView.getAnimationView();
        if (animationView == null) {
            return;
        }
        if (state.isSvgaPlaying()) {
            if (!animationView.isBarAnimating()) {
                animationView.startBarAnimation();
            }
        } else if (animationView.isBarAnimating()) {
            animationView.stopBarAnimation();
        }
    }
}
