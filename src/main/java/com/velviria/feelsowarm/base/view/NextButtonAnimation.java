package com.velviria.feelsowarm.base.view;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * “下一个”按钮点击后的收缩动画：按钮从当前宽度收成 buttonSize 宽，两侧外边距过渡到
 * marginStart / marginEnd。
 * <p>
 * The start width and margins are read when the animation object is made, so it is made just
 * before it starts (NextButton.onClicked).
 */
public class NextButtonAnimation extends Animation {

    private final NextButton button;
    private final int startWidth;
    private final int startLeftMargin;
    private final int startRightMargin;

    public NextButtonAnimation(NextButton button) {
        this.button = button;
        ViewGroup.LayoutParams lp = button.getLayoutParams();
        this.startWidth = lp != null && lp.width > 0 ? lp.width : button.getWidth();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            startLeftMargin = ((ViewGroup.MarginLayoutParams) lp).leftMargin;
            startRightMargin = ((ViewGroup.MarginLayoutParams) lp).rightMargin;
        } else {
            startLeftMargin = 0;
            startRightMargin = 0;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = button.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = (int) (startWidth + (button.buttonSize - startWidth) * interpolatedTime);
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = (int) (startLeftMargin + (button.marginStart - startLeftMargin) * interpolatedTime);
            mlp.rightMargin = (int) (startRightMargin + (button.marginEnd - startRightMargin) * interpolatedTime);
        }
        button.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
