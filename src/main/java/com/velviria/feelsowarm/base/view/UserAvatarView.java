/*
 * Shows a circular user avatar with an optional crown image, a gender badge, a live tag and a
 * volume-driven speaker animation, and sends taps to a live room or the user's profile. The
 * setAvatar methods all end in setAvatarFull. It loads the avatar or a placeholder, decides the
 * crown from an explicit image URL or the day count, and then picks the badge. builder() returns a
 * Builder whose apply() stores it as the config, redraws through setAvatarGender, shows and sizes
 * the live tag, and can attach the click listener. Taps read that config to log an event, then
 * either request live info, posting a room event when a room exists, or open the profile.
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
import com.velviria.plat.base.R;

public class UserAvatarView extends ConstraintLayout implements View.OnClickListener {
    private ImageView avatarView;
    private ImageView genderView;
    private ImageView crownView;
    private ImageView liveTagView;
    private SoundEffectView speakerAnimation;
    @Nullable
    private Builder config;

    public UserAvatarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(attributeSet);
    }

    public UserAvatarView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(attributeSet);
    }

    private void initViews(AttributeSet attributeSet) {
        LayoutInflater.from(getContext()).inflate(R.layout.base_layout_user_avatar_view_v2, this, true);

        avatarView = findViewById(R.id.mine_infor_usericon);
        genderView = findViewById(R.id.mine_infor_user_gender);
        crownView = findViewById(R.id.ncoin_item_bg_crown_bg);
        liveTagView = findViewById(R.id.mine_infor_user_live_tag);
        speakerAnimation = findViewById(R.id.listen_live_speaker_animation);
    }

    /**
     * 该方法不支持资源皇冠
     */
    public void setAvatarAndCrown(String avatarUrl, int day) {
        setAvatarGender(avatarUrl, day, 2);
    }

    /**
     * 支持给皇冠URL地址
     */
    public void setAvatarCrownUrl(String avatarUrl, int day, String url) {
        setAvatarFull(avatarUrl, day, url, 2);
    }

    public void setAvatarGender(String avatarUrl, int day, @IntRange(from = 0, to = 2) int gender) {
        setAvatarFull(avatarUrl, day, "", gender);
    }

    public void setAvatarFull(String avatarUrl, int day, String url, @IntRange(from = 0, to = 2) int gender) {
        // Only non-empty strings starting with http are loaded; anything else, including null,
        // shows the empty-site placeholder and hides the crown, though the crown step below then
        // sets crown visibility again.
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
            ImageLoadUtils.loadCircle(avatarView, ImageUrlUtils.getSmallImageUrl(avatarUrl), R.drawable.base_default_user_circle);
        } else {
            setUserIconNull(R.drawable.ic_site_empty);
        }
        // An explicit crown URL wins over the day count: day 3 with an empty URL shows the default
        // crown image, day 0 with an empty URL hides it, and any non-empty URL shows that image
        // even when day is 0.
        if (TextUtils.isEmpty(url)) {
            if (day > 0) {
                crownView.setVisibility(VISIBLE);
                ImageLoadUtils.loadWithSize(crownView, "https://images.example/image/crown-300x300.png", 0);
            } else {
                crownView.setVisibility(GONE);
            }
        } else {
            crownView.setVisibility(VISIBLE);
            ImageLoadUtils.loadWithSize(crownView, url, 0);
        }
        switch (gender) {
            case 0:
                genderView.setImageResource(R.drawable.base_user_female);
                break;
            case 1:
                genderView.setImageResource(R.drawable.base_user_male);
                break;
            // Gender 2, the value passed by the crown-only setters and the Builder default, lands
            // here and gets a transparent badge.
            default:
                genderView.setImageResource(R.drawable.oms_mmc_transparent);
        }
    }

    public void setGenderScale(float scale) {
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) genderView.getLayoutParams();
        layoutParams.matchConstraintPercentHeight = scale;
        layoutParams.matchConstraintPercentWidth = scale;
        // Both margins are 7dp converted to pixels for the current screen density.
        layoutParams.rightMargin = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(7.0f);
        layoutParams.bottomMargin = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(7.0f);
        genderView.setLayoutParams(layoutParams);
    }

    public void setUserIconNull(int resId) {
        ImageLoadUtils.loadUserCircle(avatarView, resId);
        // Only hides the crown; callers that want one, such as setAvatarFull, set its visibility
        // again afterwards.
        crownView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            openProfile();
        }
    }

    private void openProfile() {
        // Taps are ignored unless a config was applied with setClickable and has a non-empty user
        // id.
        if (config == null || !config.clickable) {
            return;
        }
        if (TextUtils.isEmpty(config.userId)) {
            return;
        }
        // Logged before the branch, so the event is recorded whether the tap ends in a live room
        // or on the profile.
        PageLoadTracker.onEvent(config.eventName);
        // showLiveTag also decides whether live status is checked first; without it, the tap goes
        // straight to the profile.
        if (config.showLiveTag) {
            fetchLiveInfo();
        } else {
            ViewBackgroundUtils.runWithActivity(this, this::jumpToProfile);
        }
    }

    private void fetchLiveInfo() {
        HttpApi.requestLiveInfo(getContext(), getClass().getSimpleName(), config.userId, this::onLiveModelLoaded);
    }

    private void onLiveModelLoaded(LiveModel liveModel) {
        // A room is used only when the model has a non-empty user id and an id above zero; a null
        // model or id 0 falls back to the profile.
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
        // openProfile.
        if (config == null) {
            return;
        }
        RouteHelper.openUserHome(activity, config.userId);
    }

    public ImageView getUsericon() {
        return avatarView;
    }

    public SoundEffectView getSpeakerAnimation() {
        return speakerAnimation;
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public void setCrownUrl(String url) {
        // Unlike setAvatarFull, this ignores any day count: an empty URL hides the crown.
        if (TextUtils.isEmpty(url)) {
            crownView.setVisibility(GONE);
        } else {
            crownView.setVisibility(VISIBLE);
            ImageLoadUtils.loadWithSize(crownView, url, 0);
        }
    }

    /*-V2 配置方式*/
    public Builder builder() {
        // Each call gives a fresh Builder with default values, so options from an earlier apply
        // are not carried over.
        return new Builder();
    }

    public class Builder {
        private int crownDay = 0;
        /**
         * The default 2 maps to the transparent gender badge in setAvatarFull.
         */
        private int gender = 2;

        private boolean showLiveTag = false;
        private boolean clickable = false;
        private String userId;
        private String avatarUrl;
        private String eventName;
        /**
         * Fractions of this view's height and width given to the live tag when it is shown.
         */
        private float tagHeightPercent = 0.15f;
        private float tagWidthPercent = 0.3f;

        public Builder setAvatarUrl(String url) {
            avatarUrl = url;
            return this;
        }

        public Builder setCrownDay(int day) {
            crownDay = day;
            return this;
        }

        public Builder setShowLiveTag(boolean showLiveTag) {
            this.showLiveTag = showLiveTag;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder setClickable() {
            clickable = true;
            return this;
        }

        public void apply() {
            // Hands the Builder to the outer view, which keeps it as the current config for later
            // taps.
            UserAvatarView.this.applyConfig(this);
        }
    }

    private void applyConfig(Builder config) {
        this.config = config;
        //设置头像、性别、皇冠
        setAvatarGender(config.avatarUrl, config.crownDay, config.gender);
        // The tag is shown or hidden on every apply, but its size is set only when it is shown.
        liveTagView.setVisibility(config.showLiveTag ? VISIBLE : GONE);
        if (config.showLiveTag) {
            ConstraintLayout.LayoutParams layoutParams = (LayoutParams) liveTagView.getLayoutParams();
            layoutParams.matchConstraintPercentHeight = config.tagHeightPercent;
            layoutParams.matchConstraintPercentWidth = config.tagWidthPercent;
            liveTagView.setLayoutParams(layoutParams);
        }
        // The listener is only attached here; after a later apply without setClickable, a tap
        // still reaches openProfile but returns early because the stored config is not clickable.
        if (config.clickable) {
            setOnClickListener(this);
        }
    }

    /**
     * 音浪
     */
    public void setSpeakerProgress(int volume) {
        if (volume == 0) {
            speakerAnimation.setVisibility(GONE);
        } else {
            speakerAnimation.setVisibility(VISIBLE);
            // Volume is divided by 255, so 255 gives progress 1.0 and 128 about 0.5; a volume of 0
            // hides the animation instead.
            speakerAnimation.setProgress(volume / 255.0f);
        }
    }
}
