/*
 * Lists rooms inside a DispatchRoomDialog, using the shared dating room item layout and
 * DiscoverItemBinder. Tapping a row asks FriendsService to open that room by id and then dismisses
 * the dialog that owns the adapter.
 */
package com.velviria.feelsowarm.friends.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.util.DiscoverItemBinder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.friends.R;
import com.velviria.feelsowarm.friends.dialog.DispatchRoomDialog;
import com.velviria.feelsowarm.service.friends.FriendsService;

public class DispatchRoomAdapter extends BaseQuickAdapter<MakeFriendsRoomData, BaseViewHolder> {

    private DispatchRoomDialog dialog;

    public DispatchRoomAdapter(DispatchRoomDialog dialog) {
        super(R.layout.base_item_datingroom);
        this.dialog = dialog;
    }
    @Override

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);

        if (holder != null) {
            // The listener is attached once per created holder and looks up the item by the
            // holder's current layout position at click time, so a recycled row opens the room it
            // now shows.
            holder.itemView.setOnClickListener(v -> openRoomAndDismiss(holder, v));
        }

        // Done at creation rather than in convert, so the text view is hidden for every row the
        // holder later shows.
        holder.setVisible(R.id.discover_item_datingroom_text, false);
        return holder;
    }

    private void openRoomAndDismiss(BaseViewHolder holder, View v) {
        MakeFriendsRoomData item = getItem(holder.getLayoutPosition());
        // 跳转到详情
        ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(item.getId());
        // The dialog is dismissed right after the room open request, in the same click.
        dialog.dismiss();
    }

    @Override
    protected void convert(BaseViewHolder helper, MakeFriendsRoomData item) {
        DiscoverItemBinder.bindEntity(helper, item);
    }
}
