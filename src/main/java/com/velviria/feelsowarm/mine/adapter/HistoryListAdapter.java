/*
 * Lists crown history records, showing a signed amount with a unit, a title and a time for each
 * one. The type given to the constructor fixes the sign and the unit for the whole list.
 */
package com.velviria.feelsowarm.mine.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.view.MultipleSizesTxtView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CrownHistoryModel;

public class HistoryListAdapter extends BaseQuickAdapter<CrownHistoryModel.CrownHistory, BaseViewHolder> {

    // 0: days, 1: N coins, 2: warmth value (shown as a deduction)
    private int unitType;

    public HistoryListAdapter(int type) {
        super(R.layout.mine_activity_crown_history_list);
        unitType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, CrownHistoryModel.CrownHistory item) {
        bindNumber(helper.getView(R.id.mine_activity_crown_history_list_day), item.getNum());
        helper.setText(R.id.mine_activity_crown_history_list_title, item.getTitle());
        helper.setText(R.id.mine_activity_crown_history_list_time, item.getTime());
    }

    /**
     * Type 2 gets a minus sign and every other type a plus. For example, type 1 with 5 gives "+5"
     * followed by "N币", type 2 with 30 gives "-30" with "暖心值", and a type outside 0 to 2 gives a
     * plus with an empty unit.
     */
    private void bindNumber(MultipleSizesTxtView mstv, int number) {
        String flag;
        if (unitType == 2) {
            flag = "-" + number;
        } else {
            flag = "+" + number;
        }
        String unit = "";
        if (unitType == 0) {
            unit = "天";
        } else if (unitType == 1) {
            unit = "N币";
        } else if (unitType == 2) {
            unit = "暖心值";
        }
        // The signed number and the unit are passed with separate colors and sizes, so the amount
        // and its unit are styled independently.
        mstv.setStyledText(flag, 0xFFFE4278, 18.0F, unit, 0xFF999999, 11.0F);
    }
}
