package com.velviria.feelsowarm.pingli.anim;

import android.widget.TextView;

/**
 * Steps of the title animation that follows the app bar while it collapses. Each takes the
 * progress from 0 (expanded) to 1 (collapsed) and puts the view where that progress says.
 */
public class TextAnimator {

    private TextAnimator() {
    }

    /**
     * Moves the view horizontally from startX towards endX.
     */
    public static void moveX(TextView view, float startX, float endX, float progress) {
        view.setX(startX + (endX - startX) * progress);
    }

    /**
     * Moves the view vertically from startY towards endY.
     */
    public static void moveY(TextView view, float startY, float endY, float progress) {
        view.setY(startY + (endY - startY) * progress);
    }

    /**
     * Scales the view from its full width (scale 1) down to finalSize pixels wide. A view not laid
     * out yet (width 0) is left as it is.
     */
    public static void scaleText(TextView view, int textWidth, int finalSize, float progress) {
        if (textWidth <= 0) {
            return;
        }
        float finalScale = finalSize * 1f / textWidth;
        float scale = 1f - (1f - finalScale) * progress;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
