package com.velviria.feelsowarm.base.ui.pager_layout_manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * 让 {@link PagerGridLayoutManager} 的列表停在整页上：松手时回到最近的一页，快速滑动时翻到前/后一页。
 */
public class PagerGridSnapHelper extends SnapHelper {

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return new int[]{0, 0};
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int page = manager.getPosition(targetView) / manager.getOnePageSize();
        return manager.distanceToPage(page);
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return null;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        return manager.findViewByPosition(manager.currentPage() * manager.getOnePageSize());
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int pages = manager.getPageCount();
        if (pages == 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = manager.canScrollHorizontally() ? velocityX : velocityY;
        int[] toCurrent = manager.distanceToPage(manager.currentPage());
        int current = manager.currentPage();
        // the page the list has started to leave, in the direction of the fling
        int offsetFromCurrent = manager.canScrollHorizontally() ? -toCurrent[0] : -toCurrent[1];
        int target;
        if (velocity > 0) {
            target = offsetFromCurrent >= 0 ? current + 1 : current;
        } else if (velocity < 0) {
            target = offsetFromCurrent <= 0 ? current - 1 : current;
        } else {
            target = current;
        }
        target = Math.max(0, Math.min(target, pages - 1));
        return target * manager.getOnePageSize();
    }
}
