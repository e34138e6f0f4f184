/*
 * A ViewGroup that shows up to 12 avatar ImageViews in two centred rows of six. loadAvatars grows
 * or shrinks the child list to match the rank count and loads each avatar. onMeasure derives a
 * cell size and a spacing from the width. onLayout then places each row from the left offset that
 * computeStartOffset returns for that row's icon count.
 */
package com.velviria.feelsowarm.discover.ui.icons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.bean.ContentRewardRankModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;

import java.util.List;

/**
 * 动态详情内容 - 点赞 icons 布局 - 自定义 [绘制 ImageView]
 */
public class RewardUserIconsLayout extends ViewGroup {

    private int cellSize;
    private int spacing;

    public RewardUserIconsLayout(Context context) {
        this(context, null);
    }

    public RewardUserIconsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellSize = 0;
        spacing = 0;
    }

    public void loadAvatars(List<ContentRewardRankModel.Rank> rankList) {
        int childCount = getChildCount();
        // At most 12 icons (two rows of 6): only the shortfall is added, so 5 ranks and 3 children
        // adds 2, and more than 12 ranks show the first 12. Fewer ranks than children removes the
        // extra icons, and the rest are rebound.
        int needContentChildCount = (rankList.size() > 12 ? 12 : rankList.size()) - childCount;
        if (needContentChildCount < 0) {
            // Children are removed from the end: 3 ranks and 5 children give -2, which drops the
            // children at indexes 3 and 4.
            removeViews(childCount + needContentChildCount, -needContentChildCount);
        }

        for (int i = 0; i < needContentChildCount; ++i) {
            addIconView();
        }

        // Binds rank i to child i, for as many ranks as there are icons.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView icon = (ImageView) getChildAt(i);
            ImageLoadUtils.loadUserCircle(icon, rankList.get(i).getAvatar());
        }
    }


    private void addIconView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(view);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With a width of 720, cellSize is 120 and spacing is 24, and every icon is measured 96 by
        // 96, four spacings wide.
        cellSize = width / 6;
        spacing = cellSize / 5;

        int childWidthSpec = MeasureSpec.makeMeasureSpec(spacing * 4, MeasureSpec.EXACTLY);
        measureChildren(childWidthSpec, childWidthSpec);
        int childCount = getChildCount();
        int maxHeight;
        // A second row exists only past 6 children; the height is then 3 cells (360 at width 720),
        // otherwise one cell.
        if (childCount > 6) {
            maxHeight = 3 * cellSize;
        } else {
            maxHeight = cellSize;
        }
        setMeasuredDimension(width, maxHeight);
    }


    /**
     * 分左右排布头像布局
     *
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        // The first row is centred for up to 6 icons, and the second row for the remainder,
        // childCount - 6.
        int oneLineCount = childCount > 6 ? 6 : childCount;
        int left = computeStartOffset(oneLineCount);
        int left2 = computeStartOffset(childCount - oneLineCount);

        for (int i = 0; i < childCount; i++) {
            ImageView child = (ImageView) getChildAt(i);
            // left and right
            int col = i <= 5 ? i : i - 6;
            // Indexes 0-5 go to row 0 and 6-11 to row 1, and each column steps one cellSize to the
            // right.
            int row = i / 6;
            if (row == 1) {
                // Row 1 starts at cellSize + 2 * spacing - 2 (166 at width 720), while row 0
                // starts at spacing (24).
                int top = row * cellSize + spacing + spacing - 2;
                int childLeft = col * cellSize + left2;
                child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                int top = row * cellSize + spacing;
                int childLeft = col * cellSize + left;
                child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Returns the left edge that centres lineCount icons, each spacing*4 wide with one spacing
     * between them, on the measured width. At width 720, 6 icons give 360 - 288 - 48 - 12 = 12,
     * matching a 696-px run. 3 icons take the odd branch: 360 - 192 - 24 + 48 = 192. A count of 0
     * yields an offset that no child uses.
     */
    private int computeStartOffset(int lineCount) {
        int spacing = this.spacing;
        int cellSize = this.spacing * 4;

        int startOffset;
        int center = getMeasuredWidth()/2;
        if (lineCount % 2 == 0) {
            startOffset = center - ((lineCount/2) * cellSize);
            startOffset = startOffset - ((lineCount/2 - 1) * spacing);
            startOffset = startOffset - spacing/2;
        } else {
            startOffset = center - ((lineCount/2 + 1) * cellSize);
            startOffset = startOffset - ((((lineCount+1)/2) - 1) * spacing);
            startOffset = startOffset + cellSize/2;
        }

        return startOffset;
    }

}
