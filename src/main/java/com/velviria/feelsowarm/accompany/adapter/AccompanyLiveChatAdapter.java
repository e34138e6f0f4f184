/*
 * Extends the shared chat adapter with a red-packet message row (item type 2). convertExtra lets
 * the base class try each item first; otherwise it renders the packet's remark, styled by whether
 * Data1 marks it as claimed. setChatModels gives the adapter the room's list, and appendItems
 * announces entries the room has already added to that list.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.listen_component.adapter.BaseChatAdapter;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;

import java.util.List;
import java.util.Map;

public class AccompanyLiveChatAdapter extends BaseChatAdapter {

    public AccompanyLiveChatAdapter() {

        addItemType(2, R.layout.accompany_item_live_chat_red_pick);
    }

    @Override
    protected boolean convertExtra(ChatModel item, BaseViewHolder holder, Map<String, Object> extraData) {
        // When the base class reports that it handled the item, nothing more is drawn.
        if (super.convertExtra(item, holder, extraData)) return false;
        String redPicketRemark = null;
        // A missing or empty remark falls back to a fixed default greeting.
        if (extraData.containsKey("redPicketRemark")) {
            redPicketRemark = extraData.get("redPicketRemark").toString();
        }
        if (TextUtils.isEmpty(redPicketRemark)) {
            redPicketRemark = "恭喜发财，大吉大利";
        }
        //Data1 红包是否已领取
        SpannableStringBuilder builder;
        // Data1 is cast to Boolean, and null counts as unclaimed. Claimed packets are dimmed to
        // 0.7 alpha and use the default text colour; unclaimed ones reset alpha to 1 so a recycled
        // row is not left dimmed.
        if (item.getData1() != null && (boolean) item.getData1()) {
            holder.getView(R.id.accompany_item_live_chat_red_picket_bg).setAlpha(0.7f);
            builder = new SpanUtils().append("已领取\n").setForegroundColor(defaultTextColor).setFontSize(15, true).append(redPicketRemark).setForegroundColor(defaultTextColor).create();
            holder.setText(R.id.accompany_item_live_chat_red_picket_content, builder);
        } else {
            holder.getView(R.id.accompany_item_live_chat_red_picket_bg).setAlpha(1);
            builder = new SpanUtils().append("暖流红包\n").setFontSize(15, true).append(redPicketRemark).create();
        }
        holder.setText(R.id.accompany_item_live_chat_red_picket_content, builder);
        return false;
    }


    /**
     * Shows the room's own message list: the adapter keeps the same list object, so messages the
     * room appends to it appear after appendItems.
     */
    public void setChatModels(List<ChatModel> chatModels) {
        setNewData(chatModels);
    }

    /**
     * 添加item
     */
    public void appendItems(int count) {
        // Called after count items were appended to the shared list, so positions are counted back
        // from the end. For example, size 10, count 3 and no header give a range insert of 3 rows
        // at position 7.
        int oldSize = mData == null ? 0 : mData.size();
        if (count == 1) {
            notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
        } else {
            notifyItemRangeInserted(mData.size() - count + getHeaderLayoutCount(), count);
        }
        // When the list holds only the new items, the whole data set is refreshed as well.
        if (oldSize == count) {
            notifyDataSetChanged();
        }
    }

}
