/*
 * Binds each recommended talent to a card in a horizontal search list and handles the card's two
 * taps. The avatar tap either checks the talent's current live and announces it on the event bus,
 * or opens the user's profile through the host activity. The action button follows the talent
 * while they are not yet followed, then restyles itself and broadcasts the change. Once the talent
 * is followed, the same button opens a private-message screen through the message-center service
 * looked up from the router.
 */
package com.velviria.feelsowarm.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.BaseEvent;
import com.velviria.feelsowarm.base.http.UserHttpRequest;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.ViewBackgroundUtils;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.bean.SearchRecommendModel.HotTalent;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;

public class TalentAdapter extends BaseQuickAdapter<HotTalent, BaseViewHolder> {
    /**
     * Every card inflates the same layout, and BaseQuickAdapter calls convert for each bound
     * position.
     */
    public TalentAdapter() {
        super(R.layout.search_talent_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, final HotTalent talent) {
        // Read once per bind and captured by the avatar listener, so a tap acts on the live state
        // the card was bound with, not on any later change.
        final boolean living = talent.isLiving();
        // Both branches set visibility because cards are recycled and may still show the label
        // from a previous talent.
        if (living) {
            helper.getView(R.id.search_talent_live_label).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.search_talent_live_label).setVisibility(View.GONE);
        }
        View tvLivePerson = helper.getView(R.id.search_talent_user_iv);
        LogPickHelper.setViewName(tvLivePerson, "搜索-人气达人");
        tvLivePerson.setOnClickListener((View v) -> {
            onAvatarClick(living, tvLivePerson, talent, v);
        });
        ImageLoadUtils.load(helper.getView(R.id.search_talent_user_iv), (Object) talent.getAvatar());
        helper.setText(R.id.search_talent_user_name_tv, talent.getUser_name());
        TextView tvMessage = helper.getView(R.id.search_talent_focus_tv);
        // The followed look is the message label with the message background, and onFocusSuccess
        // applies the same look.
        if (talent.isFollow()) {
            tvMessage.setText("私信");
            tvMessage.setTextColor(mContext.getResources().getColor(R.color.base_text_color_f7));
            tvMessage.setBackground(mContext.getResources().getDrawable(R.drawable.search_talent_list_msg_bg));
        } else {
            // The layout's unfollowed look, so a recycled card is put back to it.
            tvMessage.setText("关注");
            tvMessage.setTextColor(Color.WHITE);
            tvMessage.setBackground(mContext.getResources().getDrawable(R.drawable.search_guanzhu_btn_background));
        }
        // The listener re-reads isFollow at tap time, so the same button follows on the first tap
        // and opens messaging afterwards.
        tvMessage.setOnClickListener((View v) -> {
            onFocusClick(talent, tvMessage, v);
        });
    }

    private void onAvatarClick(boolean living, View avatarView, HotTalent talent, View clickedView) {
        // The tracking event fires for every avatar tap, whether or not the talent is live.
        PageLoadTracker.onEvent("V093_search_Popularpeople_click");
        // A talent marked live still gets a server check before anything opens; see
        // onLiveStatusLoaded for the fallback.
        if (living) {
            loadLiveStatus(mContext, avatarView, String.valueOf(talent.getId()));
        } else {
            ViewBackgroundUtils.runWithActivity(avatarView, activity -> openProfile(activity, String.valueOf(talent.getId())));
        }
    }

    private void onFocusClick(HotTalent talent, TextView tvMessage, View clickedView) {
        // The flag is set before the request returns, so a second tap while the request is in
        // flight takes the messaging branch.
        if (!talent.isFollow()) {//未关注
            talent.setFollow(true);
            UserHttpRequest.followUser(mContext, getClass().getSimpleName(), talent.getId(), model -> {
                onFocusSuccess(talent, tvMessage, model);
            });
        } else {
            // The service is looked up by its interface's simple name, the same key modules
            // register services under with Router. mContext must be an Activity for the cast
            // below.
            MsgCenterService msgCenterService = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
            msgCenterService.goInnerLetterActivity(
                    ((Activity) mContext),
                    talent.getUser_name(),
                    String.valueOf(talent.getWf_id()),
                    talent.getAvatar()
            );

        }
    }

    private void onFocusSuccess(HotTalent talent, TextView tvMessage, StateResult model) {
        // Only the event's data depends on the server status, where 1 counts as followed; the
        // toast and the restyle run on every callback.
        postFollowEvent(talent.getId(), model.getStatus() == 1);
        ToastUtils.getInstance().show(R.string.focus_success);
        tvMessage.setText("私信");
        tvMessage.setTextColor(mContext.getResources().getColor(R.color.base_text_color_f7));
        tvMessage.setBackground(mContext.getResources().getDrawable(R.drawable.search_talent_list_msg_bg));
    }

    private void postFollowEvent(String id, boolean state) {
        BaseEvent event = new BaseEvent();
        // Listeners filter on this type, then read the follow result from data and the followed
        // user's id from extra.
        event.setType(PublicConstants.userFollowUpdateHash);
        event.setData(state);//是否关注成功
        event.setExtra(id);//关注人id
        EventBusUtils.post(event);
    }

    private void loadLiveStatus(Context context, View v, String id) {
        UserHttpRequest.getUserLive(context, getClass().getSimpleName(), id, model -> onLiveStatusLoaded(v, id, model));
    }

    /**
     * A live is entered only when the response exists, names a user and has a positive id. For
     * example, an id of 0 or a null model falls back to opening the profile of the tapped id.
     */
    private void onLiveStatusLoaded(View v, String id, LiveModel liveModel) {
        if (liveModel != null && !TextUtils.isEmpty(liveModel.getUserId()) && liveModel.getId() > 0) {
            postEnterLiveEvent(String.valueOf(liveModel.getId()));
        } else {
            ViewBackgroundUtils.runWithActivity(v, activity -> openProfile(activity, String.valueOf(id)));
        }
    }

    /**
     * Entering the live is left to whoever handles this event type; the live id is sent as a
     * string.
     */
    private void postEnterLiveEvent(String liveId) {
        BaseEvent event = new BaseEvent();
        event.setType(10039);
        event.setData(liveId);
        EventBusUtils.post(event);
    }

    private void openProfile(Activity activity, String id) {
        RouteHelper.openUserPage(activity, id);
    }
}
