/*
 * Lays out a stack of overlapping cards centred in the RecyclerView, showing at most
 * CardStackScale.getMaxShowCount() items from position 0 up. Cards are added from the bottom of
 * the stack upward, so item 0 is added last and drawn on top. The bottom cards are shrunk in X and
 * scaled in Y by the gaps and direction set in CardStackScale, which gives the stacked look.
 * Scrolling is not overridden, so the layout changes only when it is rebuilt.
 */
package com.velviria.feelsowarm.warmword.manager;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    private int startOffset;
    /**
     * Number of cards placed in the current pass: the item count, capped at the max show count.
     */
    private int visibleCount;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every attached view is scrapped first, so each pass rebuilds the whole stack from
        // scratch.
        detachAndScrapAttachedViews(recycler);
        int nCount = getItemCount();
        if (nCount < 1) return;

        if (nCount < CardStackScale.getMaxShowCount()) {
            visibleCount = nCount;
            startOffset = 0;
        } else {
            visibleCount = CardStackScale.getMaxShowCount();
            startOffset = 0;
        }

        // 从最底层的卡片开始添加，居中摆放
        for (int i = visibleCount - 1; i >= 0; i--) {
            // Going from visibleCount - 1 down to 0 adds the deepest card first; later children
            // draw over earlier ones.
            View view = recycler.getViewForPosition(i);
            // Elevation is zeroed so that child order alone decides which card is in front.
            ViewCompat.setElevation(view, 0);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            // Centring example: width 1080 and card 900 give widthSpace 180, so left is 90 and
            // right is 990.
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            int left = widthSpace / 2;
            int top = heightSpace / 2;
            layoutDecoratedWithMargins(view,
                    left,
                    top,
                    getDecoratedMeasuredWidth(view) + (widthSpace / 2),
                    getDecoratedMeasuredHeight(view) + (heightSpace / 2));
            // Depth in the stack. In a full stack, the bottom card (i = visibleCount - 1) gets 2,
            // the one above it gets 1, and the rest stay at 0 and are not scaled. With exactly two
            // items, below the max, only the bottom card gets 1.
            int position = 0;
            if (nCount >= CardStackScale.getMaxShowCount()) {
                if (visibleCount - i == 1) {
                    position = 2;
                } else if (visibleCount - i == 2) {
                    position = 1;
                }
            } else if (nCount == 2) {
                if (visibleCount - i == 1) {
                    position = 1;
                }
            }

            if (position > 0) {
                float scaleX = CardStackScale.scaleXGap;
                // Depth is capped at max - 1 here. For example, a scaleXGap of 0.1 at depth 2,
                // below that cap, gives scaleX 0.8.
                float value = 1 - scaleX * (position >= CardStackScale.getMaxShowCount() ? CardStackScale.getMaxShowCount() - 1 : position);
                view.setScaleX(value);
                // Y scale depends on depth compared with max - 1, and scaleYGrows chooses
                // enlarging or shrinking. At depth max - 1 with growth on, Y is reset to 1.
                if (position < CardStackScale.getMaxShowCount() - 1) {
                    if (CardStackScale.scaleYGrows) {
                        view.setScaleY(1 + CardStackScale.scaleYGap * position);
                    } else {
                        view.setScaleY(1 - CardStackScale.scaleYGap * position);
                    }
                } else if (position == CardStackScale.getMaxShowCount() - 1) {
                    if (CardStackScale.scaleYGrows) {
                        view.setScaleY(1);
                    } else {
                        view.setScaleY(1 - CardStackScale.scaleYGap * (position - 1));
                    }
                } else {
                    if (CardStackScale.scaleYGrows) {
                        view.setScaleY(1 + CardStackScale.scaleYGap * (position - 1));
                    } else {
                        view.setScaleY(1 - CardStackScale.scaleYGap * (position - 1));
                    }
                }
            }
        }
    }
}
