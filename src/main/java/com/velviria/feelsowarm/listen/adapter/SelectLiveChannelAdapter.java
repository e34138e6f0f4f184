/*
 * Single-choice channel list. selectedBean records the chosen channel, and selectedItem holds the
 * row view currently painted as selected, so a new click can restore that row without a full
 * refresh. convert repaints rows from selectedBean, and getSelectedChannelName reads the name
 * back.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.bean.LiveChannelListBean;

import java.util.List;

/**
 * Single-choice channel list. The selection is tracked by its channel item, not by position.
 */
public class SelectLiveChannelAdapter extends BaseQuickAdapter<LiveChannelListBean.LiveChannelItemBean, BaseViewHolder> {

    //选中的频道
    private View selectedItem;

    /**
     * Compared by reference in convert, so a new data list with equal but distinct beans loses the
     * highlight.
     */
    private LiveChannelListBean.LiveChannelItemBean selectedBean;

    public SelectLiveChannelAdapter(@Nullable List<LiveChannelListBean.LiveChannelItemBean> data) {
        super(R.layout.listen_new_live_select_channel_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveChannelListBean.LiveChannelItemBean item) {
        helper.setText(R.id.select_channel_item_word, item.getName());

        helper.setGone(R.id.select_channel_item_check, false);
        // The check mark is hidden first and shown only for the selected bean, because recycled
        // views may still carry it from an earlier row.
        if (item == selectedBean) {
            helper.itemView.setBackgroundColor(Color.parseColor("#CCD8D8D8"));
            helper.setGone(R.id.select_channel_item_check, true);
            this.selectedItem = helper.itemView;
        } else {
            helper.itemView.setBackgroundColor(Color.WHITE);
            // When the highlighted view is rebound to another channel, the reference is dropped so
            // a later click doesn't repaint a row that is no longer selected.
            if (helper.itemView == selectedItem) {
                this.selectedItem = null;
            }
        }
        helper.itemView.setOnClickListener((v) -> {
            selectedBean = item;
            selectItem(helper, v);
        });
    }

    /**
     * The old row is restored before the new one is painted, so at most one visible row is
     * highlighted.
     */
    private void selectItem(BaseViewHolder helper, View v) {
        //还原之前点击的View
        if (selectedItem != null) {
            selectedItem.setBackgroundColor(Color.WHITE);
            selectedItem.findViewById(R.id.select_channel_item_check).setVisibility(View.GONE);
        }
        //设置选中的View背景色
        helper.itemView.setBackgroundColor(Color.parseColor("#CCD8D8D8"));
        helper.setGone(R.id.select_channel_item_check, true);
        this.selectedItem = helper.itemView;
    }

    /**
     * 获取选中的直播频道名称
     */
    public String getSelectedChannelName() {
        // The channel name is read from the chosen channel item and trimmed; the result is null
        // when nothing is selected.
        if (selectedBean != null) {
            return selectedBean.getName() == null ? "" : selectedBean.getName().trim();
        }
        // With no selected bean, the name falls back to the text of the highlighted row.
        if (selectedItem == null) {
            return null;
        }
        TextView channelNameTv = selectedItem.findViewById(R.id.select_channel_item_word);
        if (channelNameTv == null) {
            return null;
        }
        return channelNameTv.getText().toString().trim();
    }
}
