/*
 * Shows option buttons whose icon state and label follow each model's select flag: selected items
 * show getSelectName, the others getName.
 */
package com.velviria.feelsowarm.listen_component.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.MoreModel;

public class OperateMoreAdapter extends BaseQuickAdapter<MoreModel, BaseViewHolder> {

    public OperateMoreAdapter() {
        super(R.layout.friends_item_operate_more);
    }

    @Override
    protected void convert(BaseViewHolder holder, MoreModel item) {
        holder.setImageResource(R.id.friends_item_operate_more_icon, item.getIcon());
        // Set true or false on every bind, so a reused view never keeps an old selected state.
        holder.getView(R.id.friends_item_operate_more_icon).setSelected(item.isSelect());
        holder.setText(R.id.friends_item_operate_more_name, item.isSelect() ? item.getSelectName() : item.getName());
    }
}
