/*
 * Binds mixed discover items on the search page, with view type 6 shown as a live card and view
 * type 13 as a voice-room card. Every item must be a LiveModel, because both bind paths cast to
 * it. A tap on a voice-room card logs an event, opens the room through the friends service and
 * finishes the activity. A tap on a live card goes to the listener if one was given; otherwise it
 * opens the live or replay page, logs the same event and finishes the activity.
 */
package com.velviria.feelsowarm.search.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.util.DiscoverItemBinder;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.mine.MineService;

import java.util.List;

/**
 * 发现精彩-Adapter
 */
public class SearchLiveAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder> {

    private Activity activity;
    private OnLiveClickListener listener;

    public SearchLiveAdapter(Activity activity,OnLiveClickListener listener) {
        // Starts with no data; items arrive through setNewData.
        super(null);
        this.activity = activity;
        // Each view type is tied to its layout here; convert dispatches on the same two numbers.
        addItemType(6, R.layout.base_item_live);
        addItemType(13, R.layout.base_item_datingroom);
        this.listener = listener;
    }

    @Override
    public void setNewData(@Nullable List<MultiItemEntity> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The type is read from the holder's layout position; types other than 6 and 13 are left
        // unbound.
        switch (getItemViewType(helper.getLayoutPosition())) {
            case 6:
                bindLiveItem(helper,item);
                break;
            case 13:
                bindDatingRoomItem(helper,item);
                break;
            default:
                break;
        }
    }

    //语音房
    private void bindDatingRoomItem(BaseViewHolder helper,MultiItemEntity item){
        DiscoverItemBinder.bindEntity(helper,item);
        // The cast means the entity must be a LiveModel, or the bind throws.
        LiveModel model = (LiveModel) item;
        helper.itemView.setOnClickListener(v -> openLiveRoom(model,v));
    }

    private void openLiveRoom(LiveModel model, View view){
        PageLoadTracker.onEvent("V093_search_Findfascinating_click");
        ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(model.getId());
        // Finishing the activity closes the search screen once the room is opened.
        activity.finish();
    }

    //视频直播
    private void bindLiveItem(BaseViewHolder helper, MultiItemEntity item){
        LiveModel model = (LiveModel) item;
        // The live card is filled from the item model that transToItemModel builds from the
        // LiveModel.
        DiscoverItemBinder.bindLiveItem(helper, model.transToItemModel());
        // Tapping the avatar opens the streamer's profile, keyed by the user id rather than the
        // room id.
        helper.getView(R.id.base_item_live_user_head).setOnClickListener(v -> openLiveUserInfo(model, v));
        LogPickHelper.setViewName(helper.itemView, "搜索-发现精彩");
        helper.itemView.setOnClickListener(v -> onLiveItemClick(model, v));
    }

    private void openLiveUserInfo(LiveModel model, View v){
        ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).openUserInfoActivity(activity, model.getUserId());
    }

    private void onLiveItemClick(LiveModel model, View v) {
        // A non-null listener takes over the whole tap: no page is opened, no event is logged and
        // the activity stays open.
        if (listener != null) {
            listener.onItemClick(model);
            return;
        }
        ((ListenService) Router.getInstance().getService(ListenService.class.getSimpleName())).displayLiveOrReplayPage(model.getId(), true);
        PageLoadTracker.onEvent("V093_search_Findfascinating_click");
        // As with voice rooms, the search activity is finished after the live page is opened.
        activity.finish();
    }

    /**
     * Lets the host handle live card taps in place of the default navigation.
     */
    public interface OnLiveClickListener {
        void onItemClick(LiveModel model);
    }
}
