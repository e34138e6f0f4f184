/*
 * Shows one row per MoreJsModel in the mine_item_dialog_more layout and sets only the item's name
 * text. Click handling is left to whoever uses the adapter.
 */
package com.velviria.feelsowarm.mine.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.MoreJsModel;

public class WebMoreAdapter extends BaseQuickAdapter<MoreJsModel, BaseViewHolder> {

    public WebMoreAdapter() {
        super(R.layout.mine_item_dialog_more);
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreJsModel item) {
        helper.setText(R.id.mine_item_dialog_more_name, item.getName());
    }
}
