/*
 * Frame layout that inflates a fixed layout holding a level image and a wealth image into itself.
 * Callers can swap the drawables and sizes of both images, and -1 means leave that value
 * unchanged.
 */
package com.velviria.feelsowarm.base.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velviria.plat.base.R;

/**
 * 这是一个财富等级ui显示，有两张图片，等级图片和财富图片
 */
public class WealthLevelFrameLayout extends FrameLayout {
    private View contentView;

    //等级图片
    private ImageView levelImage;
    //财富图片
    private ImageView wealthImage;


    public WealthLevelFrameLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public WealthLevelFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WealthLevelFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // With attachToRoot true the inflater returns this layout itself, so the lookups below
        // search its newly added children.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.base_wealth_level_frame_layout,this,true);

        levelImage = contentView.findViewById(R.id.base_wealth_level_iv_level);
        wealthImage = contentView.findViewById(R.id.base_wealth_level_iv_wealth);
    }

    /**
     * 更新图片，传-1表示不修改
     *
     * @param wealthIcon 财富图片
     * @param levelIcon  等级图片
     * @param dpWealth   布局宽度，不为-1时设置到等级图片
     * @param dpLevel    布局高度，不为-1时设置到财富图片
     */
    public void updateIcons(int wealthIcon, int levelIcon,int dpWealth, int dpLevel) {
        if (wealthIcon != -1) {
            this.wealthImage.setImageResource(wealthIcon);
        }
        if (levelIcon != -1) {
            this.levelImage.setImageResource(levelIcon);
        }

        // One params object, with width dpWealth and height dpLevel in pixels, is shared: dpWealth
        // decides whether the level image gets it, and dpLevel whether the wealth image does.
        // Since -1 is also MATCH_PARENT, passing -1 and 50 gives the wealth image a match-parent
        // width and a 50 px height.
        FrameLayout.LayoutParams layoutParams = new LayoutParams(dpWealth, dpLevel);
        if (dpWealth != -1) {
            this.levelImage.setLayoutParams(layoutParams);
        }
        if (dpLevel != -1) {
            this.wealthImage.setLayoutParams(layoutParams);
        }

    }
}
