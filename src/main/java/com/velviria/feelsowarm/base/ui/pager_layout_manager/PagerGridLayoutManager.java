package com.velviria.feelsowarm.base.ui.pager_layout_manager;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分页网格布局：每页 rows x columns 个格子，整页横向（或纵向）排列，配合
 * {@link PagerGridSnapHelper} 按页滑动。
 * <p>
 * Item i is on page i / (rows * columns) and fills the cells of its page row by row. Every cell
 * is 1/columns of the list's width and 1/rows of its height. The listener hears the page count
 * whenever it changes and the page index whenever the list settles on another page.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int rows;
    private final int columns;
    private final int orientation;
    private final int onePageSize;

    private int offsetX;
    private int offsetY;
    private int pageCount = -1;
    private int pageIndex = -1;
    private int pendingPage = -1;
    private PageListener pageListener;
    private RecyclerView recyclerView;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.orientation = orientation;
        this.onePageSize = this.rows * this.columns;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
        if (pageListener != null && pageCount >= 0) {
            pageListener.onPageSizeChanged(pageCount);
            if (pageIndex >= 0) {
                pageListener.onPageSelect(pageIndex);
            }
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    private int usableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int usableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    int getOnePageSize() {
        return onePageSize;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            offsetY = 0;
            setPageCount(0);
            setPageIndex(0);
            return;
        }
        if (state.isPreLayout() || usableWidth() <= 0 || usableHeight() <= 0) {
            return;
        }
        setPageCount((count + onePageSize - 1) / onePageSize);
        if (pendingPage >= 0) {
            if (orientation == HORIZONTAL) {
                offsetX = pendingPage * usableWidth();
            } else {
                offsetY = pendingPage * usableHeight();
            }
            pendingPage = -1;
        }
        // keep the offset inside the pages that still exist
        offsetX = Math.max(0, Math.min(offsetX, maxOffsetX()));
        offsetY = Math.max(0, Math.min(offsetY, maxOffsetY()));
        fill(recycler, state);
        setPageIndex(currentPage());
    }

    private int maxOffsetX() {
        return orientation == HORIZONTAL ? Math.max(0, (pageCount - 1) * usableWidth()) : 0;
    }

    private int maxOffsetY() {
        return orientation == VERTICAL ? Math.max(0, (pageCount - 1) * usableHeight()) : 0;
    }

    /** Place of item i in the whole (unscrolled) content. */
    private void itemRect(int position, Rect out) {
        int w = usableWidth();
        int h = usableHeight();
        int itemWidth = w / columns;
        int itemHeight = h / rows;
        int page = position / onePageSize;
        int inPage = position % onePageSize;
        int row = inPage / columns;
        int column = inPage % columns;
        int left = column * itemWidth;
        int top = row * itemHeight;
        if (orientation == HORIZONTAL) {
            left += page * w;
        } else {
            top += page * h;
        }
        out.set(left, top, left + itemWidth, top + itemHeight);
    }

    /** Lays out the items that show in the current window of the content. */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int w = usableWidth();
        int h = usableHeight();
        Rect visible = new Rect(offsetX, offsetY, offsetX + w, offsetY + h);
        Rect rect = new Rect();
        Rect insets = new Rect();
        int itemWidth = w / columns;
        int itemHeight = h / rows;
        for (int i = 0; i < state.getItemCount(); i++) {
            itemRect(i, rect);
            if (!Rect.intersects(visible, rect)) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            // every cell is exactly one grid cell (less its decorations)
            calculateItemDecorationsForChild(view, insets);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, itemWidth - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, itemHeight - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
            layoutDecorated(view,
                    rect.left - offsetX + getPaddingLeft(), rect.top - offsetY + getPaddingTop(),
                    rect.right - offsetX + getPaddingLeft(), rect.bottom - offsetY + getPaddingTop());
        }
        // views scrolled out of the window go back to the pool
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(offsetX + dx, maxOffsetX()));
        int consumed = target - offsetX;
        if (consumed != 0) {
            offsetX = target;
            fill(recycler, state);
        }
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(offsetY + dy, maxOffsetY()));
        int consumed = target - offsetY;
        if (consumed != 0) {
            offsetY = target;
            fill(recycler, state);
        }
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            setPageIndex(currentPage());
        }
    }

    /** Page nearest to the current scroll offset. */
    int currentPage() {
        if (orientation == HORIZONTAL) {
            int w = usableWidth();
            return w <= 0 ? 0 : Math.round(offsetX / (float) w);
        }
        int h = usableHeight();
        return h <= 0 ? 0 : Math.round(offsetY / (float) h);
    }

    int getPageCount() {
        return Math.max(pageCount, 0);
    }

    /** Scroll distance {dx, dy} from the current offset to the start of the given page. */
    int[] distanceToPage(int page) {
        if (orientation == HORIZONTAL) {
            return new int[]{page * usableWidth() - offsetX, 0};
        }
        return new int[]{0, page * usableHeight() - offsetY};
    }

    @Nullable
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int[] distance = distanceToPage(targetPosition / onePageSize);
        return new PointF(Integer.signum(distance[0]), Integer.signum(distance[1]));
    }

    @Override
    public void scrollToPosition(int position) {
        int page = Math.max(0, position / onePageSize);
        pendingPage = page;
        if (orientation == HORIZONTAL) {
            offsetX = page * usableWidth();
        } else {
            offsetY = page * usableHeight();
        }
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int[] distance = distanceToPage(Math.max(0, position / onePageSize));
        recyclerView.smoothScrollBy(distance[0], distance[1]);
    }

    private void setPageCount(int count) {
        if (count != pageCount) {
            pageCount = count;
            if (pageListener != null) {
                pageListener.onPageSizeChanged(count);
            }
        }
    }

    private void setPageIndex(int index) {
        if (index != pageIndex) {
            pageIndex = index;
            if (pageListener != null) {
                pageListener.onPageSelect(index);
            }
        }
    }
}
