/*
 * Renders a user header for a feed item (avatar, name, description, tag and follow button) and
 * keeps the follow button in step with follow changes made elsewhere. bind stores the item and
 * activity that the click handler and the event handler later read, so it must run before either
 * can act. Taps on the button go through FollowHelper.followUser. Follow updates arrive over
 * EventBus and are applied only when they concern the bound user. The view registers with EventBus
 * when it is constructed and unregisters when it is detached from its window.
 */
package com.velviria.feelsowarm.discover.ui;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.UserExtraData;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.service.helper.FollowHelper;
import com.velviria.feelsowarm.service.ui.UserTagView;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.Objects;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoveryUserInfoView extends ConstraintLayout implements View.OnClickListener {

    private TextView followButton;
    private PublicItemBaseModel model;
    private Activity activity;

    public DiscoveryUserInfoView(Context context) {
        super(context);
        initView();
    }

    public DiscoveryUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DiscoveryUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Registration happens here, once per instance, and is paired with the unregister in
     * onDetachedFromWindow.
     */
    private void initView() {
        EventBusUtils.register(this);

        // Gives 7dp of horizontal padding on both sides, converted to pixels for the current
        // screen density.
        int padding = DensityUtils.dipToPx(getContext(), 7f);
        DensityUtils.dipToPx(getContext(), 75f);
        DensityUtils.dipToPx(getContext(), 15f);
        setPadding(padding, 0, padding, 0);
        setBackgroundColor(0xFFF6F6F6);

        LayoutInflater.from(getContext()).inflate(R.layout.discovery_user_info_layout, this, true);
        followButton = findViewById(R.id.user_infor_follow_button);
    }

    public void bind(Activity activity, PublicItemBaseModel model, String desc) {
        this.model = model;
        this.activity = activity;
        // Sets the button's starting state from the bound user's id before any click is possible.
        FollowHelper.checkFollowStatus(followButton, model.getUserId());

        UserAvatarView avatarView = findViewById(R.id.user_info_avatar);

        ((TextView) findViewById(R.id.user_info_username)).setText(model.getUserName());
        ((TextView) findViewById(R.id.user_info_desc)).setText(desc);
        followButton.setOnClickListener(this);
        final UserExtraData userExtraData = model.getUserExtraData();
        // Without extra data, the avatar builder and the tag view are both skipped.
        if (userExtraData != null) {
            avatarView.builder()
                    .setAvatarUrl(model.getAvatar())
                    .setCrownDay(userExtraData.getCrownDay())
                    .setShowLiveTag(userExtraData.isLive())
                    .setUserId(model.getUserId())
                    .apply();

            final Label label = userExtraData.getLabel();
            if (label != null) {
                UserTagView userTagView = findViewById(R.id.user_infor_tag_view);
                // A user type of 2 turns the last flag on; every other type leaves it off.
                userTagView.setLabel(label, 10.0F, 6, 1, userExtraData.getType() == 2);
            }
        }
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v.getId() == R.id.user_infor_follow_button) {
            FollowHelper.followUser(activity,followButton,model.getUserId());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // Three checks run in order. The event code must be the follow-update code. The target id
        // must match the bound user, using Objects.equals so that two null ids count as equal and
        // a null never throws. The payload must be a non-null Boolean.
        if (PublicConstants.userFollowUpdateHash != message.getCode()) {
            return;
        }


        if (model == null || !Objects.equals(model.getUserId(), message.getTargetId())) {
            return;
        }

        // Senders of this code must put a Boolean or null in data, because the cast here accepts
        // nothing else.
        final Boolean isNowFollow = (Boolean) message.getData();
        if (isNowFollow == null) {
            return;
        }
        FollowHelper.setFollowButtonState(followButton, isNowFollow);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtils.unregister(this);
    }
}
