/*
 * Lists live rooms with avatar and user name; a tap sends the room either to a paid-room check or
 * straight into the room.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.FocusLiveModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingPresenter;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;

public class ListenTopAdapter extends BaseQuickAdapter<FocusLiveModel, BaseViewHolder> {

    private Activity activity;
    private LivePayingPresenter presenter;

    @Override
    protected void convert(BaseViewHolder helper, FocusLiveModel item) {
        ImageView avatarIv = helper.getView(R.id.listen_top_list_user_iv);
        ImageLoadUtils.load(avatarIv, (Object) item.getAvatar());

        helper.setText(R.id.listen_top_list_user_name_tv, item.getUserName());

        //log拾取
        LogPickHelper.setViewName(helper.itemView, "倾听-LIVE");

        // Each bind replaces the row's click listener, so a recycled view always acts on its
        // current item.
        helper.itemView.setOnClickListener((view) -> {
            onLiveItemClick(item, view);
        });
    }

    //进入直播
    private void onLiveItemClick(FocusLiveModel item, View view) {
        // The activity is taken from the clicked view's context the first time it is needed and
        // kept afterwards; if that context is not an Activity, the tap is dropped.
        if (activity == null && view.getContext() instanceof Activity) {
            activity = (Activity) view.getContext();
        }
        if (activity == null) {
            return;
        }
        // Only the "pay" channel goes through the presenter's payment check; any other channel,
        // null included, enters the live room directly.
        if ("pay".equals(item.getChannel())) {
            presenter.checkHasPaid(item);
        } else {
            RoomEntryManager.enterLive(item.getId(), true);
        }
    }

    protected ListenTopAdapter() {
        super(0);
    }

}
