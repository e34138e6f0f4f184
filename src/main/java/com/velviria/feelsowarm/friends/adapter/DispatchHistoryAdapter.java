/*
 * Binds each dispatch history record to one list row: a title that joins skill and gender, the
 * creation time, and the content text.
 */
package com.velviria.feelsowarm.friends.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.friends.R;
import com.velviria.feelsowarm.friends.model.DispatchHistoryModel;

/**
 * 语音室陪聊 历史记录 适配器
 */
public class DispatchHistoryAdapter extends BaseQuickAdapter<DispatchHistoryModel, BaseViewHolder> {

    public DispatchHistoryAdapter() {
        super(R.layout.friends_dialog_dispatch_history_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, DispatchHistoryModel item) {
        // %s formats each value with String.valueOf, so a null skill or gender shows as the text
        // null, and the two are joined as "skill | gender".
        helper.setText(R.id.friends_dialog_dispatch_history_title, String.format("%s | %s", item.getSkill(), item.getGender()));
        helper.setText(R.id.friends_dialog_dispatch_history_time, item.getCreated_at());
        helper.setText(R.id.friends_dialog_dispatch_history_content, item.getContent());
    }
}
