/*
 * Shows a talent leaderboard using a plain RecyclerView adapter over the list given at
 * construction, which it reads directly. Each row shows a medal for the first three positions,
 * plus the avatar, name, signature, praise count and publish count; a tap opens that user's
 * profile through the router's MineService. Rank comes from the adapter position, so the list must
 * already be sorted by rank.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.discover.model.TalentRankData;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.service.mine.MineService;

import java.util.List;

/**
 * Description : 排行榜（达人）列表适配类
 *
 */
public class LeaderboardContentAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Holds the caller's list itself, so outside changes need the matching notify call before
     * RecyclerView sees them.
     */
    List<TalentRankData> rankList;

    public LeaderboardContentAdapter(Activity activity, List<TalentRankData> rankList) {
        this.activity = activity;
        this.rankList = rankList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createRankViewHolder is the only place holders are made.
        LeaderboardViewHolder holder = (LeaderboardViewHolder) viewHolder;
        bindRankItem(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRankViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored because there is a single row layout; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    @NonNull
    public LeaderboardViewHolder createRankViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_leaderboard_item, parent, false);
        return new LeaderboardViewHolder(itemView);
    }

    /**
     * The position serves both as the rank for the medal and as the index into rankList.
     */
    public void bindRankItem(@NonNull LeaderboardViewHolder holder, int position) {
        //已列表初始位置来判断排名
        setRankMedal(holder.rankIconView, position);

        TalentRankData data = rankList.get(position);
        ImageLoadUtils.loadAvatar(holder.avatarView, data.getAvatar());
        holder.userNameView.setText(data.getUserName());
        holder.signatureView.setText(data.getSignature());
        holder.praiseCountView.setText(String.valueOf(data.getPraiseNum()));
        holder.publishCountView.setText(String.valueOf(data.getPublishNum()));
        // The click captures this row's data, so a recycled holder gets a fresh listener on each
        // bind.
        holder.itemView.setOnClickListener(v -> onRankItemClick(data, v));
    }

    private void onRankItemClick(TalentRankData data, View view) {
        // The entry's id is passed as the user id for the profile page.
        openUserProfile(data.getId());
    }

    private void openUserProfile(String userId) {
        MineService service =
                (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        service.openUserInfoActivity(activity, userId);
    }

    /**
     * Positions 0, 1 and 2 get gold, silver and bronze, and position 3 onward hides the medal.
     * Visibility is set in both branches because a recycled holder may still carry the previous
     * row's state.
     */
    private void setRankMedal(ImageView medalView, int position) {
        if (position > 2) {
            medalView.setVisibility(View.GONE);
        } else {
            int medalRes = position == 0 ? R.drawable.base_gold_medal
                    : position == 1 ? R.drawable.base_silver_medal
                    : R.drawable.base_bronze_medal;
            medalView.setVisibility(View.VISIBLE);
            medalView.setImageResource(medalRes);
        }
    }


    @Override
    public int getItemCount() {
        // Requires a non-null list; its size is read on every call.
        return rankList.size();
    }

    /**
     * Looks up each child view once so binding avoids repeated findViewById; the divider and the
     * two label views are only looked up, not changed during binding.
     */
    static class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView userNameView;
        private TextView signatureView;
        private View dividerView;
        private TextView praiseCountView;
        private TextView praiseLabelView;
        private TextView publishCountView;
        private TextView publishLabelView;
        private ImageView rankIconView;

        public LeaderboardViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.warm_discover_leaderboard_item_header);
            userNameView = itemView.findViewById(R.id.warm_discover_leaderboard_item_username);
            signatureView = itemView.findViewById(R.id.warm_discover_leaderboard_item_des);
            dividerView = itemView.findViewById(R.id.warm_discover_leaderboard_item_line);
            praiseCountView = itemView.findViewById(R.id.warm_discover_leaderboard_item_zan_number);
            praiseLabelView = itemView.findViewById(R.id.warm_discover_leaderboard_item_zan_text);
            publishCountView = itemView.findViewById(R.id.warm_discover_leaderboard_item_issue_number);
            publishLabelView = itemView.findViewById(R.id.warm_discover_leaderboard_item_issue_text);
            rankIconView = itemView.findViewById(R.id.warm_discover_leaderboard_item_ranking_icon);
        }
    }

}
