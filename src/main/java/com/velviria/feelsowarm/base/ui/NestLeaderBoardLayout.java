/*
 * Layout that measures itself one header-height taller than the space it is given and, after the
 * first layout, scrolls by the first child's height. While enabled, it accepts vertical nested
 * scrolls from a direct RecyclerView child and moves itself by every step instead of the list.
 * When the gesture ends, a Scroller animates it back to the header-height offset and disables
 * further nested scrolling, or, if it was pulled below zero, animates it to zero.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.concurrent.TimeUnit;

import oms.mmc.util.DensityUtils;

/**
 * 自定义继承LinearLayout的嵌套滑动父布局，初始时将头部滚出可见区域，
 * 子RecyclerView垂直滑动时带动整个布局滚动，停止滑动后平滑滚动到对应位置
 */
public class NestLeaderBoardLayout extends LinearLayout implements NestedScrollingParent {
    /**
     * 头部的高度，用于控制下滑的距离
     */
    private int headerHeight;
    private NestedScrollingParentHelper parentHelper;
    /**
     * Cleared the first time a gesture ends with scrollY above zero and never set again, so from
     * then on scrolls go only to the RecyclerView.
     */
    private boolean canScroll = true;

    private Scroller scroller;
    private long animDuration = TimeUnit.SECONDS.toMillis(1);

    public NestLeaderBoardLayout(Context context) {
        super(context);
        initView();
    }

    public NestLeaderBoardLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NestLeaderBoardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NestLeaderBoardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        //嵌套滑动的辅助类
        parentHelper = new NestedScrollingParentHelper(this);

        //滚动控制者
        scroller = new Scroller(getContext());

        //布局完成后才能获取第一个子控件（头部）的高度，获取后将其设为可见，并把头部滚出可见区域
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the header is measured and the initial scroll is applied only
                // once, after the first layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Expects at least one child; its laid-out height replaces the 140dp value set in
                // onFinishInflate.
                View adView = getChildAt(0);
                headerHeight = adView.getHeight();
                adView.setVisibility(VISIBLE);

                // Scrolls the content by exactly the first child's height.
                scrollTo(0, headerHeight);
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View parentView, @NonNull View childView, int axes) {
        //轴必须是垂直的，并且是可以滚动的
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL && childView instanceof RecyclerView && canScroll;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View parentView, @NonNull View childView, int axes) {
        parentHelper.onNestedScrollAccepted(parentView, childView, axes);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //直接指定头部的高度为140dp
        headerHeight = DensityUtils.dpToPx(getContext(), 140F);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        if (canScroll) {
            Log.d("NestLeaderBoardLayout", "onNestedPreScroll: onMoving -> " + dy);
            // All of dy is reported as consumed, so the RecyclerView itself does not move while
            // canScroll is true.
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public void computeScroll() {
        // On each frame while the Scroller runs, jumps to its current position and posts another
        // redraw, which calls this method again until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        parentHelper.onStopNestedScroll(target);
        if (!canScroll) {
            return;
        }
        // A scrollY of exactly 0 matches neither branch, so the layout stays where the gesture
        // left it and canScroll stays set.
        if (getScrollY() > 0) {
            smoothScrollTo(0, headerHeight, animDuration);
            canScroll = false;
        } else if (getScrollY() < 0) {
            smoothScrollTo(0, 0, animDuration);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //直接在原先的基础上增加头部高度
        int newHeight = MeasureSpec.getSize(heightMeasureSpec) + headerHeight;
        // Adds room for the header, e.g. a 1000 px spec with a 420 px header measures exactly 1420
        // px, so the remaining children still fill the original height once scrolled by 420.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 平滑滚动到指定的位置
     *
     * @param dx       目标x坐标
     * @param dy       目标y坐标
     * @param duration 整个移动时间
     */
    public void smoothScrollTo(int dx, int dy, long duration) {
        // Converts the absolute target into a delta: going from scrollY 300 to a headerHeight of
        // 420 gives dy 120.
        dx = dx - getScrollX();
        dy = dy - getScrollY();
        smoothScrollBy(dx, dy, duration);
    }

    public void smoothScrollBy(int dx, int dy, long duration) {
        // invalidate() starts the redraw chain that drives computeScroll().
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, (int) duration);
        invalidate();
    }
}
