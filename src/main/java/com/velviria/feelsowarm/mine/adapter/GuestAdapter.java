/*
 * Fills each guest row with the user name, signature and circular avatar taken from a GuestModel,
 * using one row layout for all items.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.GuestModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;

/**
 * 直播嘉宾列表适配器
 */
public class GuestAdapter extends BaseQuickAdapter<GuestModel, BaseViewHolder> {

    public GuestAdapter() {
        super(R.layout.mine_activity_live_broadcast_notice_guest_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, GuestModel item) {
        // Text fields are set straight from the model; convert runs for each row as it is bound,
        // reused rows included, so every field is written each time.
        helper.setText(R.id.mine_activity_live_broadcast_notice_guest_list_name, item.getUserName());
        helper.setText(R.id.mine_activity_live_broadcast_notice_guest_list_signature, item.getSignature());
        ImageView avatarView = helper.getView(R.id.mine_activity_live_broadcast_notice_guest_list_avatar);
        ImageLoadUtils.loadUserCircle(avatarView, item.getAvatar());
    }
}
