/*
 * Shows a reward button, a more entry and a row of rewarder avatars for a content item.
 * loadRewards requests the item's reward ranking, and showRewards reveals the avatar label and row
 * only when the ranking has entries. Click handling is left to the caller through
 * setChildClickListener.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.ContentRewardRankModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.ui.icons.RewardUserIconsLayout;

import java.util.List;

/**
 * 打赏容器
 */
public class RewardContainerView extends LinearLayout {

    public RewardContainerView(Context context) {
        // Both shorter constructors chain to the three-argument one, where the layout is inflated
        // and the child views are looked up.
        this(context, null);

    }

    public RewardContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.discover_inflate_shang, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        rewardButton = findViewById(R.id.discover_reward_btn);
        userIconsLabel = findViewById(R.id.discover_reward_user_icons_label);
        userIcons = findViewById(R.id.discover_reward_user_icons);
        moreView = findViewById(R.id.discover_reward_more);
    }

    private TextView rewardButton;
    private View userIconsLabel;
    private RewardUserIconsLayout userIcons;
    private View moreView;


    public void loadRewards(PublicItemBaseModel item) {
        // A null item makes no request.
        if (item == null) return;

        HttpApi.loadContentRewardRank(getContext(), getClass().getSimpleName(), item.getId(),
                item.getObjType(), this::showRewards);
    }

    private void showRewards(ContentRewardRankModel result) {
        if (result == null) return;
        List<ContentRewardRankModel.Rank> list = result.getList();
        // With no ranks, the label and avatars keep the visibility set in the layout.
        if (list == null || list.isEmpty()) return;

        userIconsLabel.setVisibility(VISIBLE);
        userIcons.setVisibility(VISIBLE);
        userIcons.loadAvatars(list);
    }

    /**
     * 设置子View点击事件
     */
    public void setChildClickListener(View.OnClickListener l) {
        // One listener serves both views, so it must tell them apart by the clicked view.
        rewardButton.setOnClickListener(l);
        moreView.setOnClickListener(l);
    }
}
