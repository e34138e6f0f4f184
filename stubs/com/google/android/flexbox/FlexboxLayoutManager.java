// Replacement for the unserved library flexbox (com.google.android.flexbox) 1.0: a RecyclerView LayoutManager
// that lays the items out in lines that wrap (flex-wrap), each line placed by justify-content along it and
// each item by align-items across it; the lines scroll vertically. ROW and ROW_REVERSE fill lines left to right
// or right to left; COLUMN directions put one item on each line.
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int mFlexDirection = FlexDirection.ROW;
    private int mFlexWrap = FlexWrap.WRAP;
    private int mJustifyContent = JustifyContent.FLEX_START;
    private int mAlignItems = AlignItems.STRETCH;

    /** item frames relative to the top of the content, in adapter order */
    private final List<Rect> mFrames = new ArrayList<>();
    private int mContentHeight;
    private int mScrollOffset;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexDirection(int flexDirection) {
        if (mFlexDirection != flexDirection) {
            mFlexDirection = flexDirection;
            requestLayout();
        }
    }

    public void setFlexWrap(int flexWrap) {
        if (mFlexWrap != flexWrap) {
            mFlexWrap = flexWrap;
            requestLayout();
        }
    }

    public void setJustifyContent(int justifyContent) {
        if (mJustifyContent != justifyContent) {
            mJustifyContent = justifyContent;
            requestLayout();
        }
    }

    public void setAlignItems(int alignItems) {
        if (mAlignItems != alignItems) {
            mAlignItems = alignItems;
            requestLayout();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    private boolean isColumn() {
        return mFlexDirection == FlexDirection.COLUMN || mFlexDirection == FlexDirection.COLUMN_REVERSE;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        mFrames.clear();
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            mContentHeight = 0;
            mScrollOffset = 0;
            return;
        }
        int left = getPaddingLeft();
        int available = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        boolean wrap = mFlexWrap != FlexWrap.NOWRAP;

        // measure every item and break them into lines
        int[] widths = new int[itemCount];
        int[] heights = new int[itemCount];
        List<int[]> lines = new ArrayList<>(); // {first, last (exclusive), used width, line height}
        int lineStart = 0;
        int used = 0;
        int lineHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            widths[i] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            heights[i] = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            removeAndRecycleView(view, recycler);
            boolean newLine = i > lineStart && (isColumn() || (wrap && used + widths[i] > available));
            if (newLine) {
                lines.add(new int[]{lineStart, i, used, lineHeight});
                lineStart = i;
                used = 0;
                lineHeight = 0;
            }
            used += widths[i];
            lineHeight = Math.max(lineHeight, heights[i]);
        }
        lines.add(new int[]{lineStart, itemCount, used, lineHeight});
        if (mFlexWrap == FlexWrap.WRAP_REVERSE) {
            java.util.Collections.reverse(lines);
        }

        // place the lines one under another
        Rect[] frames = new Rect[itemCount];
        int top = getPaddingTop();
        for (int[] line : lines) {
            int count = line[1] - line[0];
            int free = Math.max(0, available - line[2]);
            float start;
            float gap = 0;
            switch (mJustifyContent) {
                case JustifyContent.FLEX_END:
                    start = free;
                    break;
                case JustifyContent.CENTER:
                    start = free / 2f;
                    break;
                case JustifyContent.SPACE_BETWEEN:
                    start = 0;
                    gap = count > 1 ? free / (float) (count - 1) : 0;
                    break;
                case JustifyContent.SPACE_AROUND:
                    gap = free / (float) count;
                    start = gap / 2;
                    break;
                case JustifyContent.SPACE_EVENLY:
                    gap = free / (float) (count + 1);
                    start = gap;
                    break;
                default:
                    start = 0;
                    break;
            }
            float x = start;
            for (int i = line[0]; i < line[1]; i++) {
                int y;
                switch (mAlignItems) {
                    case AlignItems.FLEX_END:
                        y = top + line[3] - heights[i];
                        break;
                    case AlignItems.CENTER:
                        y = top + (line[3] - heights[i]) / 2;
                        break;
                    default:
                        y = top;
                        break;
                }
                int itemLeft = (int) x;
                if (mFlexDirection == FlexDirection.ROW_REVERSE) {
                    itemLeft = available - itemLeft - widths[i];
                }
                frames[i] = new Rect(left + itemLeft, y, left + itemLeft + widths[i], y + heights[i]);
                x += widths[i] + gap;
            }
            top += line[3];
        }
        java.util.Collections.addAll(mFrames, frames);
        mContentHeight = top + getPaddingBottom();
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxScroll()));
        fill(recycler);
    }

    private int maxScroll() {
        return Math.max(0, mContentHeight - getHeight());
    }

    /** the items whose frames meet the visible area (all of them while the height is not limited) */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        boolean unlimited = getHeightMode() == View.MeasureSpec.UNSPECIFIED;
        int visibleTop = mScrollOffset;
        int visibleBottom = mScrollOffset + getHeight();
        for (int i = 0; i < mFrames.size(); i++) {
            Rect frame = mFrames.get(i);
            if (!unlimited && (frame.bottom <= visibleTop || frame.top >= visibleBottom)) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int top = frame.top - mScrollOffset + lp.topMargin;
            int left = frame.left + lp.leftMargin;
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 && mFrames.isEmpty()) {
            return 0;
        }
        int target = Math.max(0, Math.min(mScrollOffset + dy, maxScroll()));
        int consumed = target - mScrollOffset;
        if (consumed != 0) {
            mScrollOffset = target;
            fill(recycler);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < mFrames.size()) {
            mScrollOffset = Math.max(0, Math.min(mFrames.get(position).top, maxScroll()));
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }
}
