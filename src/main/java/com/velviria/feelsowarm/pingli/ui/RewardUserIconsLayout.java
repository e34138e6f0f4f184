/*
 * Lays out one avatar image per list entry in a grid of six per row, using a default placeholder
 * drawable until each image loads. setImageUrls rebuilds the child views and requests layout.
 * onMeasure derives the cell and image sizes from the offered width, and onLayout places each
 * child from those sizes, so layout depends on a prior measure pass.
 */
package com.velviria.feelsowarm.pingli.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.model.PingliAvatarListModel;

import java.util.List;

import mmc.image.ImageLoader;

public class RewardUserIconsLayout extends ViewGroup {

    private final Context context;

    private List<PingliAvatarListModel.ListBean> avatars;
    private int columns = 6;
    private int spacing = 1;
    private int itemWidth = 0;
    private int itemMargin = 0;

    public RewardUserIconsLayout(Context context) {
        this(context, null);
    }

    public RewardUserIconsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Replaces any earlier avatars; passing null or an empty list leaves the view with no
     * children.
     */
    public void setImageUrls(List<PingliAvatarListModel.ListBean> avatars) {
        removeAllViews();
        this.avatars = avatars;
        loadAvatars(context);
    }

    private void loadAvatars(Context context) {
        if (null != avatars && 0 != avatars.size()) {
            for (int i = 0; i < avatars.size(); i++) {
                ImageView avatar = new ImageView(context);
                // The cast requires the view's context to be an Activity; any other Context throws
                // ClassCastException here.
                ImageLoader.getInstance().loadImage((Activity) context, avatars.get(i).getAvatar(), avatar, R.drawable.base_default_user_circle);
                addView(avatar);
            }
        }
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);// 宽度
        int height = View.MeasureSpec.getSize(heightMeasureSpec);// 高度

        //依赖columns
        itemWidth = width / 6;
        // Each margin is a fifth of a cell: with width 720, itemWidth is 120, itemMargin 24, and
        // each image is measured exactly 96 by 96.
        itemMargin = itemWidth / 5;
        int imageWidthInfo = View.MeasureSpec.makeMeasureSpec(itemMargin * 4, View.MeasureSpec.EXACTLY);
        measureChildren(imageWidthInfo, imageWidthInfo);
        // The view takes the spec sizes as given, so its height does not grow with the number of
        // rows.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // The cast holds while children are only added by loadAvatars, which adds ImageViews.
            ImageView child = (ImageView) getChildAt(i);
            int column = i % columns;
            int row = i / columns;
            // Each image sits itemMargin in from its cell's top-left corner and fills the rest:
            // with itemWidth 120, child 7 is in row 1, column 1, and is laid out from (144,144) to
            // (240,240).
            int left = column * itemWidth + itemMargin;
            int top = row * itemWidth + itemMargin;
            int right = left + child.getMeasuredWidth();
            int bottom = top + child.getMeasuredHeight();
            child.layout(left, top, right, bottom);

        }

    }
}
