/*
 * Moves and scales a TextView as its AppBarLayout sibling scrolls inside a CoordinatorLayout.
 * CoordinatorLayout calls layoutDependsOn to link the child to the app bar, then calls
 * onDependentViewChanged on each app bar move. That callback fills cached start and target
 * positions through initMeasurements and turns the app bar's scrolled distance into a progress
 * fraction. Vertical movement follows a decelerating curve over the whole range. Scaling and
 * horizontal movement wait until 20% progress and then run together, and TextAnimator applies the
 * values.
 */
package com.velviria.feelsowarm.pingli.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.anim.TextAnimator;

public class TextScrollBehavior extends CoordinatorLayout.Behavior {
    private float startX, finalX;// 控件的起始x坐标 最终x坐标
    private float startY;// 控件的起始y坐标
    private float appBarStartY; // appBar的起始y坐标
    private int finalSize;// 最终显示大小
    private int toolbarHeight;
    private Context context;
    private DecelerateInterpolator decelerateInterpolator;
    private AccelerateInterpolator accelerateInterpolator;

    private float targetY; // 最终控件的y坐标
    private float horizontalOffset; // 偏移量， 为了控件中心点缩放

    private int appBarHeight; // appbar的高度
    private int textWidth; // text的文字宽度
    private int appBarWidth;// appBar的宽度
    private int scrollRange; //AppBarLayout可以滚动的总范围

    /**
     * Fraction of scrollRange the app bar has moved up from appBarStartY: 0 at the start and 1
     * after moving scrollRange pixels. It is recomputed on every dependency change.
     */
    private float scrollProgress;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isAppBarDependent(parent, (TextView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateOnAppBarScroll(parent, (TextView) child, dependency);
    }

    /**
     * Any attribute left at 0, either because it is absent or because attrs is null, is later
     * replaced from a dimension resource in initMeasurements.
     */
    public TextScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        decelerateInterpolator = new DecelerateInterpolator();
        accelerateInterpolator = new AccelerateInterpolator();
        if (attrs != null) {
            TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.PingliTextViewBehavior);
            finalSize = (int) ta.getDimension(R.styleable.PingliTextViewBehavior_pingli_finalSize, 0);
            finalX = ta.getDimension(R.styleable.PingliTextViewBehavior_pingli_finalX, 0);
            toolbarHeight = (int) ta.getDimension(R.styleable.PingliTextViewBehavior_pingli_toolBarHeight, 0);
            ta.recycle();
        }

    }


    /**
     * The child is attached only to AppBarLayout dependencies; parent and child are not consulted.
     */
    public boolean isAppBarDependent(CoordinatorLayout parent, TextView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    /**
     * Returns true on every call, even when dependency is not an AppBarLayout, so
     * CoordinatorLayout always treats the child as changed.
     */
    public boolean updateOnAppBarScroll(CoordinatorLayout parent, TextView child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            initMeasurements(child, dependency);
            // Example: with appBarStartY 0, a dependency Y of -150 and scrollRange 300, progress
            // is (0 - -150) / 300 = 0.5.
            scrollProgress = (appBarStartY - dependency.getY()) * 1.0f / scrollRange;     //头像的缩放范围是0.0f~1.0f
            float scaleProgress = decelerateInterpolator.getInterpolation(scrollProgress);
            //Y轴移动为了平滑，移动的比缩放要快
            TextAnimator.moveY(child, startY,
                    targetY - horizontalOffset, scaleProgress);

            // Remaps 0.2..1.0 onto 0..1. For example, progress 0.6 gives (0.6 - 0.2) / 0.8 = 0.5,
            // and progress 1.0 gives 1.0, so scaling and X movement end exactly when the scroll
            // does.
            if (scrollProgress > 0.2f) {
                float moveProgress = (scrollProgress - 0.2f) / 0.8f;
                //x轴移动要等到20%后才开始移动，并且和缩放一起完成
                float moveXProgress = accelerateInterpolator.getInterpolation(moveProgress);
                TextAnimator.scaleText(child, textWidth, finalSize, moveProgress);
                TextAnimator.moveX(child, startX,
                        finalX - horizontalOffset, moveXProgress);
            } else {
                // Below 20%, scale and X are pinned to their start values, so scrolling back past
                // the threshold fully restores them.
                TextAnimator.scaleText(child, textWidth, finalSize, 0);
                TextAnimator.moveX(child, startX,
                        finalX - horizontalOffset, 0f);
            }
        }
        return true;
    }


    /**
     * Each value is measured lazily on the first call and then cached. A value of zero counts as
     * not yet set, which is also how constructor attributes left at 0 fall back to dimension
     * resources.
     */
    private void initMeasurements(final TextView child, final View dependency) {
        // appBarStartY is captured together with the height on the first change. It serves as the
        // zero point for scrollProgress and as the base for targetY.
        if (appBarHeight == 0) {
            appBarHeight = dependency.getHeight();
            appBarStartY = dependency.getY();
        }

        if (scrollRange == 0) {
            scrollRange = ((AppBarLayout) dependency).getTotalScrollRange();
        }

        if (textWidth == 0) {
            textWidth = child.getWidth();
        }


        if (finalSize == 0) {
            finalSize = context.getResources().getDimensionPixelSize(R.dimen.pingli_avatar_final_size);
        }

        if (appBarWidth == 0) {
            appBarWidth = dependency.getWidth();
        }

        if (startX == 0) {
            startX = child.getX();
        }

        if (finalX == 0) {
            finalX = context.getResources().getDimensionPixelSize(R.dimen.pingli_avatar_final_x);
        }

        if (startY == 0) {
            startY = child.getY();
        }

        if (targetY == 0) {
            if (toolbarHeight == 0) {
                toolbarHeight = context.getResources().getDimensionPixelSize(R.dimen.pingli_toolbar_height);
            }
            // Centres the final-size box vertically in the toolbar. For example, toolbarHeight 56
            // and finalSize 32 give 0 + (56 - 32) / 2 = 12 px below the app bar's start; integer
            // division drops an odd pixel.
            targetY = appBarStartY + (toolbarHeight - finalSize) / 2;
        }

        if (horizontalOffset == 0) {
            // Half the width lost by scaling, subtracted from both targets. For example, textWidth
            // 200 and finalSize 40 give (200 - 40) / 2 = 80.
            horizontalOffset = (textWidth - finalSize) * 1.0f / 2;
        }

    }

}
