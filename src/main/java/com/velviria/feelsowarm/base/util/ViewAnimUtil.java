package com.velviria.feelsowarm.base.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

/**
 * 收藏、点赞按钮的点击反馈动画。
 */
public class ViewAnimUtil {

    private ViewAnimUtil() {
    }

    /** The star pops: grows to 1.3 and settles back to its size. */
    public static void playCollectAnim(ImageView view) {
        pop(view, 1.3f, 0f);
    }

    /** The heart pops with a small tilt: grows to 1.4 and settles back. */
    public static void playPraiseAnim(ImageView view) {
        pop(view, 1.4f, 15f);
    }

    private static void pop(ImageView view, float scale, float tilt) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, scale, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, scale, 1f);
        if (tilt != 0f) {
            ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0f, -tilt, tilt, 0f);
            set.playTogether(scaleX, scaleY, rotation);
        } else {
            set.playTogether(scaleX, scaleY);
        }
        set.setDuration(400);
        set.setInterpolator(new OvershootInterpolator());
        set.start();
    }
}
