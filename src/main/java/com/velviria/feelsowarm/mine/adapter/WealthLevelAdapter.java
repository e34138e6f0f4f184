/*
 * Binds each wealth-level row: the tier name from the grade, a gray style for levels not yet
 * reached and a default style otherwise, plus the level's icon when one exists.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.WealthLevelUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.WealthLevelModel;

/**
 * 用户财富等级列表
 */
public class WealthLevelAdapter extends BaseQuickAdapter<WealthLevelModel.ListBean, BaseViewHolder> {
    private Context context;
    public WealthLevelAdapter(Context context) {
        super(R.layout.mine_item_wealth_level_layout);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, WealthLevelModel.ListBean model) {
        TextView textView = helper.getView(R.id.mine_wealth_item_tv);
        ImageView imageView = helper.getView(R.id.mine_wealth_item_iv);
        LinearLayout linearLayout = helper.getView(R.id.mine_wealth_item_ll_color);

        helper.setText(R.id.mine_wealth_item_tv, WealthLevelUtils.getTierName(model.getGrade()));

        // Only an achieve value of exactly 1 counts as reached. A value of 0, 2 or anything else
        // takes the gray style.
        if (model.getAchieve() != 1) {
            textView.setTextColor(Color.parseColor("#999999"));
            imageView.setBackgroundResource(R.drawable.mine_wealth_level_gray);
            linearLayout.setBackgroundResource(R.drawable.base_user_tag_view_wealth_level_no_achieve);
        } else {
            // A reached level gets the layout's own look back on a recycled row.
            textView.setTextColor(Color.parseColor("#333333"));
            imageView.setBackground(null);
            linearLayout.setBackground(null);
        }
        // The second argument is false here, while the details list passes true. A -1 result skips
        // the image load.
        int wealthLevelIcon = WealthLevelUtils.getWealthLevelIcon(model.getGrade(), false);
        if(wealthLevelIcon!=-1){
            ImageLoadUtils.load(helper.getView(R.id.mine_wealth_item_img), wealthLevelIcon);
        }
    }
}
