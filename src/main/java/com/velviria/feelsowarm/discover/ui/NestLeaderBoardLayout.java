/*
 * Keeps a 148dp leader board strip above its content, hidden by scrolling the whole layout down by
 * that height, and slides it into view on request. expandLeaderBoard animates the scroll to the
 * top with a Scroller, which computeScroll advances frame by frame. While expanded, the layout
 * acts as a nested scrolling parent for a vertically scrolling RecyclerView and takes the scroll
 * distance before the list sees it. When that nested scroll stops with any offset left, the layout
 * collapses by scrolling back to the strip height. The expanded flag is the state these paths
 * share.
 */
package com.velviria.feelsowarm.discover.ui;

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
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.concurrent.TimeUnit;

public class NestLeaderBoardLayout extends LinearLayout implements NestedScrollingParent {

    private NestedScrollingParentHelper scrollingParentHelper;
    private Scroller scroller;

    private boolean expanded = false;

    /**
     * Set to 148dp in onFinishInflate. It stays 0 when the view is built in code, so then nothing
     * is hidden and measuring adds no extra height.
     */
    private int leaderBoardHeight;

    public NestLeaderBoardLayout(Context context) {
        super(context);
        initScroller();
    }

    public NestLeaderBoardLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public NestLeaderBoardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NestLeaderBoardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScroller();
    }

    private void initScroller() {
        scrollingParentHelper = new NestedScrollingParentHelper(this);
        scroller = new Scroller(getContext());
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int nestedScrollAxes) {
        Log.i("--->child", child.getClass().getSimpleName());
        Log.i("--->target", target.getClass().getSimpleName());
        // Accepts only vertical scrolls from a RecyclerView, and only while expanded; otherwise
        // the child scrolls on its own.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL && target instanceof RecyclerView && expanded;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        scrollingParentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollingParentHelper.getNestedScrollAxes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leaderBoardHeight = DensityUtil.dp2px(148f);
        // Starts collapsed: scrolling down by the strip height moves the leader board out of view.
        scrollTo(0, leaderBoardHeight);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        if (expanded) {
            // Upward moves are clamped at the top: with scrollY 30 and dy -50, the layout scrolls
            // by -30 to reach 0. consumed[1] still reports the whole dy, so the list does not
            // scroll while expanded.
            scrollBy(0, Math.max(dy, -getScrollY()));
            consumed[1] = dy;
        }
    }

    /**
     * The flag is set before animating, so nested scrolls are accepted during and after the
     * one-second slide to the top.
     */
    public void expandLeaderBoard() {
        expanded = true;
        smoothScrollToTop();
    }

    public void smoothScrollToTop() {
        smoothScrollTo(0, 0, TimeUnit.SECONDS.toMillis(1));
    }

    @Override
    public void computeScroll() {
        // Scroller only computes positions. Each frame applies the next one and posts another
        // redraw until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        scrollingParentHelper.onStopNestedScroll(target);
        Log.i("--->", "onStopNestedScroll");
        // Any offset left after the gesture collapses the board back to the strip height over one
        // second; a gesture that ends exactly at the top keeps it expanded.
        if (expanded && getScrollY() > 0) {
            expanded = false;
            smoothScrollTo(0, leaderBoardHeight, TimeUnit.SECONDS.toMillis(1));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content is measured taller by the strip height so it still fills the given height after
        // being scrolled down by that amount. Example: with 1920px given and a 444px strip,
        // children are measured in 2364px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + leaderBoardHeight, MeasureSpec.EXACTLY));
    }

    public void smoothScrollTo(int x, int y, long duration) {
        // Converts a target position into a delta from the current scroll; for example, target 0
        // from scrollY 444 gives dy -444.
        int dx = x - getScrollX();
        int dy = y - getScrollY();
        startScroll(dx, dy, duration);
    }

    public void startScroll(int dx, int dy, long duration) {
        // The duration is narrowed to int milliseconds, and invalidate starts the computeScroll
        // cycle.
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, (int) duration);
        invalidate();
    }
}
