/*
 * Shows MicItemModel items as selectable cells and keeps the selection in a set that survives
 * rebinding. A click toggles one item, while selectAll and clearSelection change the whole set.
 * Each of these three changes redraws the affected cells and then calls the listener with null.
 * The listener gets no payload, so it must read getSelectedModels itself. convert picks the
 * selected or unselected drawables and text colour from set membership.
 */
package com.velviria.feelsowarm.reward.adapter;

import android.view.View;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.reward.R;

import java.util.HashSet;
import java.util.Set;

public class RewardPeopleListAdapter extends BaseQuickAdapter<MicItemModel, BaseViewHolder> {
    private Consumer<Void> selectListener;
    /**
     * Membership goes by MicItemModel's equals and hashCode, as with any HashSet. The capacity of
     * 9 is only a sizing hint, not a limit.
     */
    private Set<MicItemModel> selectedModels = new HashSet<>(9);

    public RewardPeopleListAdapter(Consumer<Void> selectListener) {
        super(R.layout.reward_item_people_list_layout);
        this.selectListener = selectListener;
        setOnItemClickListener((adapter, view, position) -> {
            toggleSelect(position);
        });
    }

    public void toggleSelect(int position) {
        MicItemModel data = getItem(position);
        // Returns without redrawing or notifying when there is no item at this position.
        if (data == null) return;
        if (selectedModels.contains(data)) {
            selectedModels.remove(data);
        } else {
            selectedModels.add(data);
        }
        // Adapter rows count header views and data indexes do not, so the header count is added.
        // For example, with one header, data item 2 is redrawn as adapter row 3.
        notifyItemChanged(position + getHeaderLayoutCount());
        // Runs after every toggle, whether the item was added or removed.
        selectListener.accept(null);
    }

    public void selectAll() {
        // Items already in the set are ignored, so calling this twice adds nothing new.
        selectedModels.addAll(getData());
        notifyDataSetChanged();
        selectListener.accept(null);
    }

    public void clearSelection() {
        selectedModels.clear();
        notifyDataSetChanged();
        selectListener.accept(null);
    }

    public Set<MicItemModel> getSelectedModels() {
        // Returns the live set, not a copy. Changing it changes the selection without any redraw
        // or listener call.
        return selectedModels;
    }

    @Override
    protected void convert(BaseViewHolder helper, MicItemModel item) {
        updateItemStyle(helper, item);
        ImageLoadUtils.loadUserCircle(helper.getView(R.id.friends_dialog_rewarder_list_view_item_avatar), item.getAvatar());
    }

    private void updateItemStyle(BaseViewHolder helper, MicItemModel item) {
        TextView tag = helper.getView(R.id.friends_dialog_rewarder_list_view_item_tag);
        int position = helper.getLayoutPosition();
        // "主" appears only when the row at layout position 0 is a master. Every other row shows
        // the item's own getPosition value.
        String tagText = position == 0 && getData().get(position).isMaster() ? "主" : String.valueOf(item.getPosition());
        tag.setText(tagText);
        int bgTag;
        int bg;
        int textColor;
        // The selected cell gets the red tag with white text. Otherwise it gets the white tag with
        // grey text. The same check also picks the cell background.
        if (selectedModels.contains(item)) {
            bgTag = R.drawable.reward_item_people_list_tag_bg_red;
            bg = R.drawable.reward_item_people_select_bg;
            textColor = 0xFFFFFFFF;
        } else {
            bgTag = R.drawable.reward_item_people_tag_bg_white;
            bg = R.drawable.reward_item_people_unselect;
            textColor = 0xFF999999;
        }
        tag.setBackgroundResource(bgTag);
        tag.setTextColor(textColor);
        helper.itemView.setBackgroundResource(bg);
    }

}
