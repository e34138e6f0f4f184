/*
 * Shows the signed-in user's daren level page. A rules request fills experienceRuleLayout with one
 * DarenLevelModelView per ExperienceRule. The user held by UserService supplies the avatar, name
 * and label level at once. A second request for that user's id then fills the upgrade prompt, the
 * now/next text, the progress line and the label again. Without a signed-in user the screen opens
 * login and closes. The rules callback needs experienceRuleLayout, which initData assigns.
 */
package com.velviria.feelsowarm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.ui.ExperienceProgressLine;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.database.entity.user.Experience;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.model.ExperienceRule;
import com.velviria.feelsowarm.mine.ui.DarenLevelModelView;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.List;
import java.util.Locale;

public class DarenLevelActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    /**
     * Assigned in initData. Rule views are only appended to it, never removed, so each rules
     * response adds its rows after any already shown.
     */
    private LinearLayout experienceRuleLayout;
    /**
     * User read from UserService in initViews; loadUserInfo only runs once it is non-null, and its
     * id is the one sent with the user info request.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 获取 mine_activity_daren_level 的布局ID
    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_daren_level;
    }

    @Override
    protected void initViews() {
        // The rules request starts before the login check, so it is sent even when the screen then
        // closes for a missing user.
        loadExperienceRules();

        // The service is looked up in the router by the simple class name of UserService and cast
        // to that interface.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());
        // With no stored user, the login screen is opened and this one finished; returning here
        // keeps loadUserInfo and the view setup below from reading a null user.
        if (userInfo == null) {
            userService.goLogin(this);
            finish();
            return;
        }

        loadUserInfo();


        ImageView mAvatarImg = findViewById(R.id.mine_activity_daren_level_avatar);
        ImageLoadUtils.loadUserCircle(mAvatarImg, userInfo.getAvatar());

        TextView mNemeTxt = findViewById(R.id.mine_activity_daren_level_neme);
        mNemeTxt.setText(userInfo.getUser_name());

        // Shows the cached label level first; showExperience rewrites the same view from the fresh
        // user info.
        TextView tagLevelTv = findViewById(R.id.base_user_tag_view_daren_level);
        if (userInfo.getLabel() != null) {
            tagLevelTv.setText("达人LV " + userInfo.getLabel().getLevel());
        }
    }


    @Override
    protected void initData() {
        // 经验规则
        experienceRuleLayout = findViewById(R.id.mine_activity_daren_level_experience_rule);


    }

    private void loadExperienceRules() {
        MineApi.getExperienceRules(this, getTagName(), list -> showExperienceRules(list));
    }

    private void showExperienceRules(List<ExperienceRule> data) {
        // A null list leaves the container as it is.
        if (data == null) {
            return;
        }

        for (ExperienceRule rule : data) {
            DarenLevelModelView darenLevelModelView = new DarenLevelModelView(this);
            darenLevelModelView.setData(rule);
            experienceRuleLayout.addView(darenLevelModelView);
        }

    }


    private void loadUserInfo() {
        // The reply goes to showExperience, whose parameter shadows the userInfo field, so the
        // field itself is not replaced by the fresh data.
        HttpApi.requestUserInfo(this, getTagName(), userInfo.getId(), info -> showExperience(info));
    }

    private void showExperience(UserInfo userInfo) {
        // A null reply or one flagged as a request error leaves the prompt, text and progress as
        // the layout set them.
        if (userInfo == null || userInfo.isRequestError()) {
            return;
        }

        Experience experience = userInfo.getExperience();

        // Example: prev 100, now 150, next 300 gives a prompt of 150 still needed and the text
        // 150/300; the values are cast to int, dropping any fraction.
        int nextLevelNeed = (int) (experience.getNext() - experience.getNow());
        TextView levelPromptTxt = findViewById(R.id.mine_activity_daren_level_upgrade_prompt);
        levelPromptTxt.setText(String.format(Locale.CHINA, "还差%d经验升下一级", nextLevelNeed));

        TextView expTxt = findViewById(R.id.mine_activity_daren_level_experience);
        expTxt.setText(String.format(Locale.CHINA, "%d/%d", (int) experience.getNow(), (int) experience.getNext()));

        {
            ExperienceProgressLine experienceProgressLine = findViewById(R.id.mine_activity_daren_level_experienceprogressline);
            experienceProgressLine.setColors(0xfffe4278, 0xffffa9c2);
            double now = experience.getNow();
            double prev = experience.getPrev();
            double next = experience.getNext();
            // The bar shows progress inside the current level, not overall: with the same numbers
            // (150 - 100) / (300 - 100) = 0.25.
            double value = (now - prev) * 1.0 / (next - prev);
            experienceProgressLine.setLineLength((float) value);
        }

        if (userInfo.getLabel() != null) {
            TextView tagLevelTv = findViewById(R.id.base_user_tag_view_daren_level);
            tagLevelTv.setText(String.format("达人LV %s", userInfo.getLabel().getLevel()));
        }

    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The back id closes this screen; the upgrade prompt id opens LevelDescriptionActivity.
        if (viewId == R.id.mine_activity_warm_heart_value_title_bar_back) {
            finish();
        }
        if (viewId == R.id.mine_activity_daren_level_upgrade_prompt) {
            startActivity(new Intent(this, LevelDescriptionActivity.class));
        }

    }
}
