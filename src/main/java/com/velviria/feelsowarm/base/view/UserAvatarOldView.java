/*
 * Shows a circular user avatar with a crown overlay and a gender badge, and sends taps to either a
 * live room or the user's profile. loadAvatar, or setData, which unpacks a UserInfo, stores the
 * crown day count. That count then decides whether the crown is visible and, through
 * getAvatarScale and setScale, how large the avatar is in the layout. A tap on the view itself is
 * checked against the click configuration. When that configuration is enabled and has a user id,
 * the tap logs an event and then either requests live info and posts a room event, or opens the
 * user's home page from an Activity.
 */
package com.velviria.feelsowarm.base.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUrlUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ViewBackgroundUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.plat.base.R;

public class UserAvatarOldView extends ConstraintLayout implements View.OnClickListener {
    private ImageView avatarView;
    private ImageView genderView;
    private ImageView crownView;
    private ImageView liveTagView;
    /**
     * Crown day count from the last load; above zero shows the crown and shrinks the avatar, zero
     * or less means full size.
     */
    private int crownDay;
    private SoundEffectView speakerAnimation;
    /**
     * Read by the click path; when null or not enabled, taps do nothing.
     */
    @Nullable
    private ClickConfig clickConfig;

    public UserAvatarOldView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(attributeSet);
    }

    public UserAvatarOldView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(attributeSet);
    }

    private void initViews(AttributeSet attributeSet) {
        LayoutInflater.from(getContext()).inflate(R.layout.base_layout_user_avatar_view, this, true);

        avatarView = findViewById(R.id.mine_infor_usericon);
        genderView = findViewById(R.id.mine_infor_user_gender);
        crownView = findViewById(R.id.ncoin_item_bg_crown_bg);
        liveTagView = findViewById(R.id.mine_infor_user_live_tag);
        speakerAnimation = findViewById(R.id.listen_live_speaker_animation);
    }

    public void setData(UserInfo userInfo) {
        loadAvatar(userInfo.getAvatar(), userInfo.getCrownDay(), userInfo.getGender());
    }

    public void loadAvatar(String avatar, int crownDay, @IntRange(from = 0, to = 2) int gender) {
        // Stored before getAvatarScale is called, because the scale is computed from this field.
        this.crownDay = crownDay;
        ImageLoadUtils.loadCircle(avatarView, ImageUrlUtils.getSmallImageUrl(avatar), R.drawable.base_default_user_circle);
        float scale = getAvatarScale();
        if (crownDay > 0) {
            crownView.setVisibility(VISIBLE);
        } else {
            crownView.setVisibility(GONE);
        }
        setScale(scale);
        switch (gender) {
            case 0:
                genderView.setImageResource(R.drawable.base_user_female);
                break;
            case 1:
                genderView.setImageResource(R.drawable.base_user_male);
                break;
            default:
                // Any gender other than 0 or 1, such as 2, gets a transparent badge, so the slot
                // keeps its place but shows nothing.
                genderView.setImageResource(R.drawable.oms_mmc_transparent);
        }
    }

    private void setScale(float scale) {
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) avatarView.getLayoutParams();
        // Only the height percent is compared because width and height are set together here;
        // skipping an equal value avoids a needless setLayoutParams and relayout.
        if (scale != layoutParams.matchConstraintPercentHeight) {
            layoutParams.matchConstraintPercentHeight = scale;
            layoutParams.matchConstraintPercentWidth = scale;
            avatarView.setLayoutParams(layoutParams);
        }
    }

    public void setGenderScale(float scale) {
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) genderView.getLayoutParams();
        layoutParams.matchConstraintPercentHeight = scale;
        layoutParams.matchConstraintPercentWidth = scale;
        layoutParams.rightMargin = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(7.0f);
        layoutParams.bottomMargin = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(7.0f);
        genderView.setLayoutParams(layoutParams);
    }

    public void setUserIconNull(int resId) {
        ImageLoadUtils.loadUserCircle(avatarView, resId);
        // Resetting the day count makes getAvatarScale return 1, so the placeholder is drawn at
        // full size with no crown.
        crownDay = 0;
        crownView.setVisibility(GONE);
        setScale(getAvatarScale());
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            onAvatarClick();
        }
    }

    private void onAvatarClick() {
        // Taps are ignored unless a config exists, is enabled and carries a non-empty user id.
        if (clickConfig == null || !clickConfig.enabled) {
            return;
        }
        if (TextUtils.isEmpty(clickConfig.userId)) {
            return;
        }
        // The event is logged before the branch, so it is recorded whether the tap ends in a live
        // room or on the profile.
        PageLoadTracker.onEvent(clickConfig.eventName);
        if (clickConfig.fetchLive) {
            fetchLiveInfo();
        } else {
            ViewBackgroundUtils.runWithActivity(this, this::jumpToProfile);
        }
    }

    private void fetchLiveInfo() {
        HttpApi.requestLiveInfo(getContext(), getClass().getSimpleName(), clickConfig.userId, this::onLiveModelLoaded);
    }

    private void onLiveModelLoaded(LiveModel liveModel) {
        // A live room is used only with a non-empty user id and an id above zero; a null model or
        // id 0 falls back to opening the profile.
        if (liveModel != null && !TextUtils.isEmpty(liveModel.getUserId()) && liveModel.getId() > 0) {
            sendRoomEvent(String.valueOf(liveModel.getId()));
        } else {
            ViewBackgroundUtils.runWithActivity(this, this::jumpToProfile);
        }
    }

    private void sendRoomEvent(String liveId) {
        EventMessage message = new EventMessage();
        // Message type 10039 carries the live id, as a string, to subscribers on the event bus.
        message.setType(10039);
        message.setData(liveId);
        EventBusUtils.post(message);
    }

    private void jumpToProfile(Activity activity) {
        // Checked again because this runs as a callback from runWithActivity rather than inline in
        // onAvatarClick.
        if (clickConfig == null) {
            return;
        }
        RouteHelper.openUserHome(activity, clickConfig.userId);
    }

    public float getAvatarScale() {
        // With a crown the avatar takes 0.6230769 of its constraint box in each direction,
        // otherwise the whole box; setScale applies the value.
        return crownDay > 0 ? 0.6230769f : 1f;
    }

    public ImageView getUsericon() {
        return avatarView;
    }

    /**
     * Options read by the click path: enabled gates taps, userId selects whose profile or live
     * info to fetch, eventName is logged, and fetchLive chooses the live lookup before falling
     * back to the profile.
     */
    public class ClickConfig {
        private boolean enabled;
        private String userId;
        private String eventName;
        private boolean fetchLive;
    }
}
