/*
 * Shows friend rooms as cover images, and tapping one opens that room. Each cover URL passes
 * through ImageUrlUtils.getSmallImageUrl before loading. The tap reaches FriendsService through
 * ServiceRouter with the room's id.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUrlUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class DispatchListAdapter extends BaseQuickAdapter<MakeFriendsRoomData, BaseViewHolder> {

    public DispatchListAdapter() {

        super(R.layout.accompany_item_dispatch_list);
    }

    @Override protected void convert(BaseViewHolder helper, MakeFriendsRoomData item) {

        ImageView imageView = helper.getView(R.id.dispatch_item_iv);

        ImageLoadUtils.load(imageView, (Object) ImageUrlUtils.getSmallImageUrl(item.getCoverUrl()));

        // A new listener capturing this item is attached on every bind, so a recycled row always
        // opens the room it currently shows.
        helper.getView(R.id.accompany_item_dispatch_root_view).setOnClickListener(new View.OnClickListener() {
            @Override @AutoDataInstrumented public void onClick(View view) {
                // The click is reported to AutoDataTracker before navigating.
                AutoDataTracker.trackViewClick(view);
                ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(item.getId());
            }
        });
    }
}
