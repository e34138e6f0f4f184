/*
 * Shows reward ranks as avatar and description rows, using a plain RecyclerView adapter with one
 * layout and its own holder class. setRanks copies the given list into the adapter's own list and
 * redraws everything; getItemCount and bindRank read that copy by position.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.ContentRewardRankModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.discover.R;

import java.util.ArrayList;
import java.util.List;

public class RewardListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Owned by the adapter: setRanks fills it from the caller's list, so later changes to that
     * list are not seen here.
     */
    List<ContentRewardRankModel.Rank> ranks = new ArrayList<>();

    public RewardListAdapter(Context context) {
        this.context = context;
    }

    public void setRanks(List<ContentRewardRankModel.Rank> ranks) {
        this.ranks.clear();
        this.ranks.addAll(ranks);
        // Redraws every row because the whole content was replaced.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout.
        return createRewardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns RewardViewHolder.
        bindRank((RewardViewHolder)holder, position);
    }

    @NonNull
    public RewardViewHolder createRewardViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.discover_reward_list_item, parent, false);
        return new RewardViewHolder(inflate);
    }

    public void bindRank(@NonNull RewardViewHolder holder, int position) {
        ContentRewardRankModel.Rank item = ranks.get(position);
        ImageLoadUtils.loadAvatar(holder.avatar, item.getAvatar());
        holder.description.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return ranks.size();
    }

    /**
     * Looks up the avatar and description views once per inflated row, so binding does no lookups.
     */
    class RewardViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView description;

        public RewardViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.discover_reward_list_item_avatar);
            description = itemView.findViewById(R.id.discover_reward_list_item_information);
        }
    }
}
