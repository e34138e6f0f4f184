/*
 * A vlayout DelegateAdapter section that always has exactly one row, a leaderboard layout holding
 * a nested RecyclerView. The create and bind callbacks hand off to public helpers. Binding only
 * gives the nested list a new horizontal LinearLayoutManager and marks it fixed-size; no nested
 * adapter or data is set here. LinearLayoutHelper places the section in the parent's layout.
 */
package com.velviria.feelsowarm.warm.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.velviria.feelsowarm.base.view.BetterRecyclerView;
import com.velviria.feelsowarm.warm.R;

public class LeaderboardListAdapter extends DelegateAdapter.Adapter {
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates LeaderboardViewHolder.
        bindLeaderboard((LeaderboardViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createLeaderboardHolder(parent, viewType);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @NonNull
    public LeaderboardViewHolder createLeaderboardHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.warm_leaderboard, parent, false);
        return new LeaderboardViewHolder(view);
    }

    public void bindLeaderboard(@NonNull LeaderboardViewHolder holder, int position) {
        // A new manager is created on every bind. Horizontal orientation makes the nested list
        // scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.leaderboardList.setLayoutManager(layoutManager);
        holder.leaderboardList.setHasFixedSize(true);
    }

    @Override
    public int getItemCount() {
        // Fixed at one, so position is always 0 and bindLeaderboard ignores it.
        return 1;
    }

    static class LeaderboardViewHolder extends RecyclerView.ViewHolder {

        private BetterRecyclerView leaderboardList;

        public LeaderboardViewHolder(View itemView) {
            super(itemView);
            // Looks up the nested list once per holder, so binds do not search the view tree
            // again.
            leaderboardList = itemView.findViewById(R.id.discover_leaderboard);
        }
    }
}
