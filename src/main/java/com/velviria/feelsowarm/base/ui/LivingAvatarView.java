/*
 * Avatar view that shows a user's round picture, marks it as live with a tag and border, and
 * handles taps. Callers build a LivingAvatarConfig with createConfig, chain its setters and call
 * apply, which stores the config, loads the picture and sets the live styling. A tap on a
 * clickable config with a user id records an event, then opens the user's profile or, for a live
 * user, asks the server for the live record and posts its id on the event bus. When that record is
 * unusable, the profile opens instead.
 */
package com.velviria.feelsowarm.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUrlUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ViewBackgroundUtils;
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.plat.base.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 封装头像相关的事件：点击、直播状态、头像url
 */
public class LivingAvatarView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Stays null until a config is applied, so taps before then do nothing.
     */
    @Nullable
    private LivingAvatarConfig config;

    public LivingAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LivingAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.base_layout_living_avatar_view, this, true);
        avatarView = findViewById(R.id.mine_infor_usericon);
        liveTagView = findViewById(R.id.live_tag_view);
    }

    public void loadAvatar(String avatar, int crownDay) {
        // Gender 2 is passed for callers that only have a URL and a crown day.
        loadAvatarImage(avatar, crownDay, 2);
    }

    public void setData(UserInfo user) {
        // Takes the picture, crown day and gender straight from the given user.
        loadAvatarImage(user.getAvatar(), user.getCrownDay(), user.getGender());
    }

    public void loadAvatarImage(String avatar, int crownDay, @IntRange(from = 0L, to = 2L) int gender) {
        // The URL is swapped for its small variant before loading.
        avatar = ImageUrlUtils.getSmallImageUrl(avatar);
        ImageLoadUtils.loadCircle(avatarView, avatar, R.drawable.base_default_user_circle);
    }

    public void setUserIconNull(int id) {
        ImageLoadUtils.loadUserCircle(avatarView, Integer.valueOf(id));
    }

    @Override
    public void onClick(View v) {
        // The listener is only ever set on this view itself, so other sources are ignored.
        if (v == this) {
            onAvatarTapped();
        }
    }

    private void onAvatarTapped() {
        // A listener attached by an earlier clickable config is never removed, so this check is
        // what ignores taps once a non-clickable config is applied.
        if (config == null || !config.clickable) {
            return;
        }
        if (TextUtils.isEmpty(config.userId)) {
            return;
        }
        // Recorded once per accepted tap, before either branch runs.
        PageLoadTracker.onEvent(config.eventName);
        if (config.live) {
            // Live users need a server lookup for their live record before anything opens.
            fetchUserProfile();
        } else {
            ViewBackgroundUtils.runWithActivity(this, this::openProfile);
        }
    }


    private void fetchUserProfile() {
        // Only reached after onAvatarTapped has checked config, so it is non-null here; the
        // class's simple name goes along with the request and handleUserInfo receives the result.
        HttpApi.getLiveUser(getContext(), getClass().getSimpleName(), config.userId, this::handleUserInfo);
    }

    private void handleUserInfo(LiveModel liveModel) {
        // A missing record, an empty user id or a non-positive id means no usable live record, so
        // the tap falls back to the profile page.
        if (liveModel == null || TextUtils.isEmpty(liveModel.getUserId()) || liveModel.getId() <= 0) {
            ViewBackgroundUtils.runWithActivity(this, this::openProfile);
        } else {
            // The live id is sent as a string, e.g. 42 becomes "42".
            postEvent(String.valueOf(liveModel.getId()));
        }
    }

    private void postEvent(String id) {
        EventMessage message = new EventMessage();
        // Message code 10039 carries the live id as data to event bus subscribers.
        message.setCode(10039);
        message.setData(id);
        EventBusUtils.post(message);
    }


    private void openProfile(Activity activity) {
        // Rechecked because this runs through the runWithActivity callback rather than directly.
        if (config == null) {
            return;
        }
        RouteHelper.openUserProfile(activity, config.userId);
    }

    /**
     * Bound in initViews from the inflated layout.
     */
    private RoundedImageView avatarView;
    private TextView liveTagView;

    public ImageView getUsericon() {
        return avatarView;
    }

    public LivingAvatarConfig createConfig() {
        return new LivingAvatarConfig();
    }

    /**
     * Each apply replaces the previous config outright.
     */
    private void applyConfig(LivingAvatarConfig config) {
        this.config = config;
        loadAvatar(config.avatarUrl, config.gender);
        // Live avatars show the tag and a 2dp border in the live color; otherwise the tag is
        // removed from layout and the border width is set to 0.
        if (config.live) {
            liveTagView.setVisibility(VISIBLE);
            avatarView.setBorderColor(Color.parseColor("#FFFF3985"));
            // dp2px returns an int, so the border is a whole number of pixels made float.
            avatarView.setBorderWidth(DensityUtil.dp2px(2.0F) * 1f);
        } else {
            liveTagView.setVisibility(GONE);
            avatarView.setBorderColor(Color.parseColor("#00000000"));
            avatarView.setBorderWidth(0.0F);
        }
        // Only attached when clickable; an unclickable config leaves any existing listener in
        // place.
        if (config.clickable) {
            setOnClickListener(this);
        }
    }

    /**
     * Inner, non-static class so apply can reach the view that created it; a new config starts as
     * not live and not clickable.
     */
    public class LivingAvatarConfig {
        String userId;
        String avatarUrl;
        int gender = 0;
        boolean live = false;
        boolean clickable = false;
        String eventName;

        public LivingAvatarConfig setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public LivingAvatarConfig setLive(boolean live) {
            this.live = live;
            return this;
        }

        public LivingAvatarConfig setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Clickability can only be turned on; no setter turns it off again.
         */
        public LivingAvatarConfig setClickable() {
            this.clickable = true;
            return this;
        }

        public void apply() {
            // Nothing in the view changes until this runs.
            LivingAvatarView.this.applyConfig(this);
        }
    }

}
