/*
 * Binds each row of the detailed wealth-level list. It shows a finished or unfinished marker
 * chosen by achieve, the level name, and the wealth needed to reach that level. It also shows the
 * main and sub icons drawn by WealthLevelFrameLayout.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.ui.WealthLevelFrameLayout;
import com.velviria.feelsowarm.base.util.WealthLevelUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.WealthLevelDetailsModel;

/**
 * 用户财富等级详细列表
 */
public class WealthLevelDetailsAdapter extends BaseQuickAdapter<WealthLevelDetailsModel.ListBean, BaseViewHolder> {

    public WealthLevelDetailsAdapter() {
        super(R.layout.mine_item_wealth_level_details);
    }

    @Override
    protected void convert(BaseViewHolder helper, WealthLevelDetailsModel.ListBean model) {
        WealthLevelFrameLayout wealthLevelFrameLayout = helper.getView(R.id.mine_item_wealth_level_details_iv);

        // Both markers are set on every bind, so a recycled row never shows both or neither. Only
        // an achieve value of 1 shows the finished marker.
        if (model.getAchieve() != 1) {//未达成
            // 未获得财富等级
            helper.getView(R.id.mine_item_wealth_level_details_level_finished).setVisibility(View.GONE);
            helper.getView(R.id.mine_item_wealth_level_details_level_unfinished).setVisibility(View.VISIBLE);
        }else {
            helper.getView(R.id.mine_item_wealth_level_details_level_finished).setVisibility(View.VISIBLE);
            helper.getView(R.id.mine_item_wealth_level_details_level_unfinished).setVisibility(View.GONE);
        }
        helper.setText(R.id.mine_item_wealth_level_details_level_tv, WealthLevelUtils.getWealthLevelName(model.getWealth_grade()));
        // %d needs getWealth to return an integer type; a value of 500 puts 500 into the text.
        helper.setText(R.id.mine_item_wealth_level_details_level_value, String.format("需要累积%d财富值", model.getWealth()));

        // The main and sub icons are looked up with the true flag for the grade, and the last two
        // arguments are passed as -1.
        wealthLevelFrameLayout.updateIcons(WealthLevelUtils.getWealthLevelIcon(model.getWealth_grade(),true),
                WealthLevelUtils.getWealthLevelSubIcon(model.getWealth_grade(),true),
                -1,-1);
    }
}
