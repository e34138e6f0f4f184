/*
 * Shows popular users as avatar, name and one follow button, and turns a tap on that button into
 * either a follow request or opening a private-message screen. convert draws each row from
 * PopularityModel and registers the button as a child view; the child-click listener routes taps
 * to onFollowClick, whose network callback updates both the model and the tapped TextView.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.model.PopularityModel;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;

import oms.mmc.util.LogUtil;

/**
 * 独身专区 - 人气列表Adapter
 */
public class PopularityListAdapter extends BaseQuickAdapter<PopularityModel, BaseViewHolder> {

    private static final String TAG = PopularityListAdapter.class.getSimpleName();

    private Activity activity;

    /**
     * Event name given to each avatar view; null until setSource is called.
     */
    private String source;

    public PopularityListAdapter(Activity activity) {
        super(R.layout.discover_leave_single_popularity_list_item, null);
        this.activity = activity;
        setOnItemChildClickListener(this::onChildClick);
    }

    private void onChildClick(BaseQuickAdapter adapter, View view, int position) {
        PopularityModel item = getItem(position);
        // Only the follow button is registered as a child in convert, so the clicked view is that
        // button.
        TextView textView = (TextView) view;
        onFollowClick(textView, item);
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    protected void convert(BaseViewHolder helper, PopularityModel item) {
        LogUtil.log("test", "   item: " + item);

        UserAvatarView avatarView = helper.getView(R.id.popularity_list_item_avatar);
        avatarView.builder()
                .setAvatarUrl(item.getAvatar())
                .setShowLiveTag(item.isLive())
                .setUserId(item.getUser_id())
                .setClickable()
                .setEventName(source)
                .apply();


        helper.setText(R.id.popularity_list_item_name, item.getUser_name());

        // Label follows the model's follow flag: 私信 once followed, 关注 otherwise.
        String follow = item.isFollow() ? "私信" : "关注";
        helper.setText(R.id.popularity_list_item_follow, follow);

        helper.addOnClickListener(R.id.popularity_list_item_follow);

    }

    private void onFollowClick(TextView textView, @Nullable PopularityModel item) {
        if (item == null) {
            return;
        }

        // An already-followed user opens the message screen with name, wf_id and avatar, and no
        // request is sent.
        if (item.isFollow()) {
            MsgCenterService msgService = ServiceRouter.getService(MsgCenterService.class);
            msgService.goInnerLetterActivity(activity, item.getUser_name(), item.getWf_id(), item.getAvatar());
            return;
        }

        // The callback keeps the item and the tapped view so both can be updated when the result
        // arrives.
        HttpApi.followUser(activity, TAG, item.getUser_id(), result -> onFollowResult(item, textView, result));
    }

    private void onFollowResult(PopularityModel item, TextView textView, StateResult result) {
        // Only code 1 with status 1 marks the user followed and swaps the label; code 1 with
        // another status changes nothing, and any other code shows the result message with
        // operate_fail as fallback. Setting the model flag keeps the label right when the row is
        // rebound.
        if (result.getCode() == 1) {
            if (result.getStatus() == 1) {
                item.setFollow(true);
                textView.setText("私信");
                ToastUtils.getInstance().show(activity, R.string.focus_success);
            }
        } else {
            ToastUtils.getInstance().showStateMsg(activity, result, R.string.operate_fail);
        }
    }

}
