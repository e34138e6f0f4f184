/*
 * Shows the on-mic users who can receive a reward and tracks which of them are selected, in a set
 * that callers reach through getSelectedItems. selectAll and clearSelection change the set, redraw
 * every row and notify the optional selection listener. Each row's tag and background show whether
 * its item is in the set.
 */
package com.velviria.feelsowarm.friends.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.friends.R;

import java.util.HashSet;
import java.util.Set;

public class RewarderListAdapter extends BaseQuickAdapter<MicItemModel, BaseViewHolder> {

    /**
     * Membership relies on MicItemModel equals and hashCode. The set itself is returned to
     * callers, so their changes appear at the next bind.
     */
    private Set<MicItemModel> selectedItems = new HashSet<>();
    /**
     * Called with null as a bare change signal that carries no data.
     */
    private Consumer<Void> selectionListener;

    protected RewarderListAdapter() {
        super(0);
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Items already selected stay single entries, since the target is a set.
        selectedItems.addAll(getData());
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.accept(null);
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.accept(null);
    }

    public Set<MicItemModel> getSelectedItems() {
        return selectedItems;
    }

    @Override
    protected void convert(BaseViewHolder helper, MicItemModel item) {
        bindTag(helper, item);

        ImageLoadUtils.loadUserCircle(helper.getView(R.id.friends_dialog_rewarder_list_view_item_avatar), item.getAvatar());
    }

    private void bindTag(BaseViewHolder helper, MicItemModel item) {
        TextView tag = helper.getView(R.id.friends_dialog_rewarder_list_view_item_tag);
        int position = helper.getLayoutPosition();
        // The first row shows the master label when its item is the master; every other row, and a
        // first row whose item is not the master, shows the item's seat position.
        tag.setText(position == 0 && getData().get(position).isMaster() ? "主" : String.valueOf(item.getPosition()));

        int bgObjectRes, bgItemRes, textColor;
        // Selected rows get a red tag, white text and the selected row background; other rows get
        // a white tag, grey text and the unselected background.
        if (selectedItems.contains(item)) {
            bgObjectRes = R.drawable.friends_rewarder_list_view_item_tag_bg_red;
            bgItemRes = R.drawable.friends_dialog_rewarder_list_view_item_bg_select;

            textColor = Color.WHITE;
        } else {
            bgObjectRes = R.drawable.friends_rewarder_list_view_item_tag_bg_white;
            bgItemRes = R.drawable.friends_dialog_rewarder_list_view_item_bg_unselect;

            textColor = 0xFF999999;
        }
        tag.setBackgroundResource(bgObjectRes);
        tag.setTextColor(textColor);
        helper.itemView.setBackgroundResource(bgItemRes);
    }
}
