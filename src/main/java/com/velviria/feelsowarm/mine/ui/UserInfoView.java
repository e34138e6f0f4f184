/*
 * A white header view that shows a user's profile: name with gender icon, signature, description,
 * tags, avatar, guard badge, gift wall and new-user badge. The layout is inflated in every
 * constructor. bindUser must run before any tap, since onClick and the helpers read the activity,
 * self flag and user it stores. The self flag switches between own-profile mode, with home page,
 * daily task, magic-finger and guard entries, and visitor mode, where the operate group shows and
 * a tap on the avatar opens an image viewer. updateGoldFingerAlpha can be called again later to
 * refresh the magic-finger icon's opacity.
 */
package com.velviria.feelsowarm.mine.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.helper.NewUserWindow;
import com.velviria.feelsowarm.base.util.AppUrls;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.MagicFingerManager;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.GuardianCorpsView;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.database.entity.user.Guard;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.UserDataActivity;
import com.velviria.feelsowarm.mine.activity.ViewImageActivity;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.ui.UserTagView;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.util.DensityUtils;

public class UserInfoView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Activity used to start the pages opened from this view.
     */
    private Activity hostActivity;
    /**
     * True for the user's own profile; it also gates analytics in onEvent.
     */
    private boolean isSelfView;

    private View operateGroup;
    ImageView newUserIcon;
    private GuardianCorpsView guardianView;

    private UserInfo userInfo;
    private ImageView goldFingerView;

    public UserInfoView(Context context) {
        super(context);
        initViews();
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(Color.WHITE);
        // Keeps 15dp of right padding beside the inflated content.
        setPadding(0, 0, DensityUtils.dpToPx(getContext(), 15f), 0);
        LayoutInflater.from(getContext()).inflate(R.layout.mine_information_user_layout, this, true);
        guardianView = findViewById(R.id.mine_infor_tag_guard);
        operateGroup = findViewById(R.id.operate_group_view);

        findViewById(R.id.mine_infor_top_liwuqiang).setOnClickListener(this);
        findViewById(R.id.mine_infor_top_liwuqiang).setOnClickListener(this);
        newUserIcon = findViewById(R.id.mine_infor_tag_NewUser);
    }

    public void bindUser(Activity activity, boolean isSelf, UserInfo userInfo) {
        // Operate controls appear only when viewing someone else.
        operateGroup.setVisibility(isSelf ? GONE : VISIBLE);

        this.hostActivity = activity;
        // Must be stored before bindUserTags, which reads isSelfView.
        this.isSelfView = isSelf;
        this.userInfo = userInfo;

        bindUserTags(userInfo);

        final ImageView userIcon = findViewById(R.id.mine_infor_usericon);
        userIcon.setOnClickListener(this);
        // Any exception while binding is printed and skips the remaining steps, such as the
        // avatar.
        try {
            bindUserDetails();
            final UserAvatarView userIconBg = findViewById(R.id.mine_infor_usericon_bg);
            userIconBg.setAvatarFull(userInfo.getAvatar(), userInfo.getCrownDay(), userInfo.getHeadWearUrl(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindUserDetails() {
        TextView userName = findViewById(R.id.mine_infor_username);
        userName.setText(userInfo.getUserName());
        userName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, getGenderIcon(userInfo), 0);
        if (TextUtils.isEmpty(userInfo.getSignature())) {
            findViewById(R.id.mine_infor_introduction).setVisibility(View.GONE);
        } else {
            findViewById(R.id.mine_infor_introduction).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.mine_infor_introduction)).setText(userInfo.getSignature());
        }
        ((TextView) findViewById(R.id.mine_infor_sign)).setText(userInfo.getDescription());
        userInfo.getCrownDay();
        // Only whether this value is above zero is tested below.
        long magicFingerSeconds = MagicFingerManager.getRemainingMinutes();

        // The gift wall shows for talent or company accounts.
        boolean isTalent = userInfo.isTalent() || userInfo.isCompany();
        findViewById(R.id.mine_infor_top_liwuqiang).setVisibility(isTalent ? VISIBLE : View.GONE);//礼物墙

        if (isSelfView) {
            findViewById(R.id.mine_infor_gold_finger).setVisibility(VISIBLE);

            View infoHomepage = findViewById(R.id.mine_info_home_page);
            infoHomepage.setVisibility(View.VISIBLE);
            infoHomepage.setOnClickListener(this);

            View meirirenwu = findViewById(R.id.mine_infor_meirirenwu);
            meirirenwu.setOnClickListener(this::onDailyTaskClick);
            meirirenwu.setVisibility(View.VISIBLE);
            findViewById(R.id.mine_infor_gold_finger).setOnClickListener(this::onMagicFingersClick);

            // Assigned only in own-profile mode, so updateGoldFingerAlpha does nothing for
            // visitors.
            goldFingerView = findViewById(R.id.mine_infor_gold_finger);
            updateGoldFingerAlpha();

            guardianView.setOnClickListener(new View.OnClickListener() {
                @AutoDataInstrumented
                @Override
                public void onClick(View view) {
                    AutoDataTracker.trackViewOnClick(view);
                    // Opens the guard page only when the user has a guard.
                    Guard guard = userInfo.getGuard();
                    if (guard != null) {
                        ServiceRouter.getService(MineService.class).openGuardPage((FragmentActivity) AppUtils.findActivity(getContext()), isSelfView, "", guard.getGuardId());
                    }
                }
            });

        } else {
            // Visitors see the magic-finger icon only while the remaining value is positive.
            if (magicFingerSeconds > 0) {
                findViewById(R.id.mine_infor_gold_finger).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.mine_infor_gold_finger).setVisibility(GONE);
            }
        }
        Guard guard = userInfo.getGuard();
        if (guard == null) {
            guardianView.setVisibility(GONE);
        } else {
            // A guard with grade zero or below is hidden like a missing one.
            if (guard.getGrade() > 0) {
                guardianView.setVisibility(VISIBLE);
                guardianView.setGuardWithLevel(guard.getGrade(), guard.getLevel(), guard.getGuardName());
            } else {
                guardianView.setVisibility(GONE);
            }
        }
        //新用户标识
        if (NewUserWindow.instance.isWithinWindowOf(userInfo.getCreated_at())) {
            // Shown, with its icon loaded from the base icon URL, when the user's creation time
            // falls inside the new-user window.
            newUserIcon.setVisibility(VISIBLE);
            ImageLoadUtils.load(newUserIcon, (Object) AppUrls.getBaseIconUrl());
        }
    }

    private void onDailyTaskClick(View view) {
        onEvent("V115_My_Dailytask_click");
        ServiceRouter.getService(MineService.class).goWebViewActivity((FragmentActivity) getContext(), "", AppUrls.getMyTaskUrl());
    }

    private void onMagicFingersClick(View view) {
        onEvent("V115_My_Magicfingers_click");
        MineService mineService = (MineService) Router.getInstance()
                .getService(MineService.class.getSimpleName());
        mineService.openWarmHeartValueActivity((Activity) getContext(), 2);
    }

    /**
     * Gender 0 gives the female icon and 1 the male icon; any other value returns 0, so no end
     * drawable is drawn.
     */
    private int getGenderIcon(UserInfo userInfo) {
        switch (userInfo.getGender()) {
            case 0:
                return R.drawable.base_user_female;
            case 1:
                return R.drawable.base_user_male;

            default:
                return 0;
        }
    }

    /**
     * Returns early without a tag view or user; otherwise fills the tags and makes them open the
     * accompany action for this user id.
     */
    private void bindUserTags(UserInfo userInfo) {
        UserTagView tagView = findViewById(R.id.mine_infor_tag_view);
        if (tagView == null || userInfo == null) {
            return;
        }
        Label tags = userInfo.getLabel();
        tagView.setLabelOrDefault(isSelfView, tags,
                12F, 8, 3, userInfo.isTalent());
        tagView.setUserId(userInfo.getId());
        tagView.setAccompanyClick(true);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // On your own avatar, a tap opens the profile data editor and logs an event; on another
        // user's avatar, it opens the image viewer.
        if (id == R.id.mine_infor_usericon) {
            if (isSelfView) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, UserDataActivity.class);
                hostActivity.startActivity(intent);
                MobclickAgent.onEvent(hostActivity, "V080_My_Personalimage_click");
            } else {
                onAvatarClick();
            }
        } else if (id == R.id.mine_info_home_page) {
            ServiceRouter.getService(MineService.class).openUserInfoActivity(hostActivity, userInfo.getId());
        } else if (id == R.id.mine_infor_top_liwuqiang) {
            onEvent("V115_My_Presentswall_click");
            ServiceRouter.getService(MineService.class).goWall(hostActivity, userInfo.getId());
        }
    }

    /**
     * Analytics events are sent only for the user's own profile.
     */
    private void onEvent(String eventId) {
        if (isSelfView) {
            PageLoadTracker.onEvent(eventId);
        }
    }

    private void onAvatarClick() {
        ViewImageActivity.startImageViewer(hostActivity, userInfo.getAvatar());
    }

    /**
     * Full opacity while the remaining value is above zero, otherwise dimmed to 0.42.
     */
    public void updateGoldFingerAlpha() {
        if (goldFingerView == null) {
            return;
        }
        if (MagicFingerManager.getRemainingMinutes() > 0) {
            goldFingerView.setAlpha(1.f);
        } else {
            goldFingerView.setAlpha(0.42f);
        }
    }

    public void refreshView() {
    }
}
