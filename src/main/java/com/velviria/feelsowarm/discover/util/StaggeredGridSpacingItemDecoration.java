/*
 * Sets item offsets for a StaggeredGridLayoutManager list. Spacing is split across spans so each
 * column gets the same total inset, full-span items get a full gap on each side, and every item
 * gets a gap below.
 */
package com.velviria.feelsowarm.discover.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 瀑布流item的间距配置
 *
 */
public class StaggeredGridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public StaggeredGridSpacingItemDecoration(int spanCount, int spacing){
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Views without an adapter position, such as ones being removed, get no offsets.
        int pos = parent.getChildAdapterPosition(view);

        if(pos >= 0){

            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

            // With spacing 30 and 3 spans, the columns get left/right insets of 30/10, 20/20 and
            // 10/30, so every gap between or beside columns is 30.
            int column = lp.getSpanIndex();

            if(lp.isFullSpan()){
                //通栏 item 左右各留出一个完整间距
                outRect.left = spacing;
                outRect.right = spacing;

            }else{
                //左边=spacing-(column*spacing/spanCount)
                outRect.left = spacing - ((column * spacing)/spanCount);

                //右边=(column+1)*spacing/spanCount
                outRect.right =( spacing * (column + 1))/ spanCount;

            }

            outRect.top = 0;
            outRect.bottom = spacing;

        }else{
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }

    }
}
