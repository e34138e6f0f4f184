/*
 * Adds spacing around RecyclerView items: left, right and bottom on every item, and top only on
 * the item at adapter position 0, so adjacent rows are separated by one spacing, not two.
 */
package com.velviria.feelsowarm.pingli.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DetailItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private int spacing;//定义的Item的偏移量

    /**
     * @param spacing 这里即在构造函数中传递需要设置的偏移量
     */
    public DetailItemSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;  //每一个item的左边都设置偏移量
        outRect.right = spacing; //右边
        outRect.bottom = spacing;//底部
        if (parent.getChildPosition(view) == 0) {//看看itemView的位置
            outRect.top = spacing;//如果是第一个item顶部也设置偏移量
        }
    }
}
