/*
 * Fires a load-more callback when a RecyclerView stops scrolling with its last item visible.
 * onScrolled caches the item count and the last visible position on every scroll step.
 * onScrollStateChanged reads those cached values once the state turns idle, so the check relies on
 * at least one earlier onScrolled call.
 */
package com.velviria.feelsowarm.base.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 上拉加载更多
 */

public class OnLoadMoreListener extends RecyclerView.OnScrollListener {
    private int lastVisiblePosition;
    private int totalItemCount;
    private LoadMoreCallback callback;

    public void setLoadMoreCallback(LoadMoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // For example, with 20 items, a last visible position of 19 fires the callback. A
            // position of -1 (a layout manager that isn't handled) matches only an item count of
            // 0.
            if (lastVisiblePosition == totalItemCount - 1 && callback != null) {
                callback.onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        totalItemCount = layoutManager.getItemCount();
        lastVisiblePosition = findLastVisiblePosition(layoutManager);
    }

    /**
     * @return 当前最后可见的item位置
     */
    private int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int position = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest is the real
            // last item: for {7, 9, 8}, findMax returns 9.
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager)
                    .findLastVisibleItemPositions(null);
            position = findMax(lastPositions);
        }
        return position;
    }

    public static int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public interface LoadMoreCallback {
        void onLoadMore();
    }

}
