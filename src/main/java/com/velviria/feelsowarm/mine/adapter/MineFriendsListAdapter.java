/*
 * Shows rooms as cards using BaseQuickAdapter with one shared item layout, and hands each card's
 * drawing to DiscoverItemBinder with the stored activity. A tap looks up the room at that position
 * and opens it according to its item type.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.util.DiscoverItemBinder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.main.MainService;

public class MineFriendsListAdapter extends BaseQuickAdapter<MakeFriendsRoomData, BaseViewHolder> {

    private Activity activity;

    public MineFriendsListAdapter(Activity activity) {
        super(R.layout.base_item_datingroom);
        this.activity = activity;
        // The click listener is registered once in the constructor and resolves the item from the
        // tapped position at click time.
        setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // openRoom returns early if getItem hands back null.
        openRoom(getItem(position));
    }

    @Override
    protected void convert(BaseViewHolder helper, MakeFriendsRoomData item) {
        DiscoverItemBinder.bindItem(activity, helper, item);
    }

    private void openRoom(MakeFriendsRoomData item) {
        if (item == null) {
            return;
        }
        // Only item type 13 opens anything; every other type leaves the tap without effect.
        switch (item.getItemType()) {
            // 交朋友房间
            case 13: {
                ((FriendsService) Router.getInstance().getService(FriendsService.class.getSimpleName()))
                        .openFriendsRoomActivity(item.getId());
                ServiceRouter.getService(MainService.class).openMainActivity(activity);
            }
            break;
            default:
                break;
        }
    }
}
