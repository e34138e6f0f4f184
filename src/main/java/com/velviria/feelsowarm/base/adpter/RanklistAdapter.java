/*
 * vlayout delegate adapter that shows a reward ranking as a vertical list with a 16dp gap between
 * rows. Each row shows rank, avatar, name and reward coins. The first three rows get medal images
 * and a highlight coin colour; later rows show their rank number as text. Taps on the avatar or
 * name go to an optional IOnItemClickListener along with the row's user id.
 */
package com.velviria.feelsowarm.base.adpter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.velviria.feelsowarm.base.bean.RewardRankModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.plat.base.R;

import java.lang.ref.WeakReference;
import java.util.List;

import oms.mmc.util.DensityUtils;

public class RanklistAdapter extends DelegateAdapter.Adapter{
    private List<RewardRankModel.ListBean> items;
    /**
     * Held through a WeakReference, which doesn't keep the activity reachable; it is read only in
     * onCreateLayoutHelper.
     */
    private WeakReference<Activity> activityRef;

    public RanklistAdapter(Activity activity, List<RewardRankModel.ListBean> items){
        this.activityRef = new WeakReference<>(activity);
        this.items = items;
    }

    /**
     * Optional; while it is null, taps on avatar and name do nothing.
     */
    private IOnItemClickListener listener;
    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Converts 16dp to pixels for the activity's screen density; this becomes the gap between
        // rows.
        int space = DensityUtils.dipToPx(activityRef.get(), 16f);
        LinearLayoutHelper helper = new LinearLayoutHelper();
        helper.setDividerHeight(space);
        return helper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_rank_list_item, parent, false);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RankViewHolder viewHolder = (RankViewHolder) holder;
        RewardRankModel.ListBean item = items.get(position);

        int medalResId;
        // The medal is chosen by list position, not by rank_id: positions 0, 1 and 2 get gold,
        // silver and bronze, and 0 means no medal.
        switch (position) {
            case 0:
                medalResId = R.drawable.base_gold_medal;
                break;
            case 1:
                medalResId = R.drawable.base_silver_medal;
                break;
            case 2:
                medalResId = R.drawable.base_bronze_medal;
                break;
            default:
                medalResId = 0;
                break;
        }

        // Both branches set the coin colour, rank text and background, so a recycled holder never
        // keeps an earlier row's medal or number. For example, position 5 shows the item's rank_id
        // as text on a transparent background, with dark grey coins.
        if (medalResId == 0) {
            viewHolder.coinView.setTextColor(Color.DKGRAY);
            viewHolder.rankingView.setText(String.valueOf(item.getRank_id()));
            viewHolder.rankingView.setBackgroundResource(R.drawable.oms_mmc_transparent);
        } else {
            // The top three rows use a fixed highlight colour, and the medal image replaces the
            // rank text.
            viewHolder.coinView.setTextColor(0xFFFE4278);
            viewHolder.rankingView.setBackgroundResource(medalResId);
            viewHolder.rankingView.setText("");
        }

        viewHolder.coinView.setText(String.valueOf(item.getReward_coin()));
        ImageLoadUtils.loadUserCircle(viewHolder.avatarView, item.getAvatar());
        // One listener, shared by avatar and name, captures this row's item, so both report the
        // same user.
        View.OnClickListener onclick = v -> {
            onItemClicked(item, v);
        };

        // 添加点击事件
        viewHolder.avatarView.setOnClickListener(onclick);
        viewHolder.nameView.setOnClickListener(onclick);

        viewHolder.nameView.setText(item.getUser_name());
    }

    private void onItemClicked(RewardRankModel.ListBean item, View v) {
        if (listener != null) {
            // The position is always passed as 0 and the source as this adapter, so receivers can
            // identify the row only by its user id.
            listener.onItemClick(v, 0, this, item.getUser_id());
        }
    }

    @Override
    public int getItemCount() {
        // A null item list counts as empty, so onBindViewHolder is never asked for a row.
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the four row views once per inflated layout, so binding avoids repeated
     * findViewById calls.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder{
        private TextView rankingView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView coinView;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankingView = itemView.findViewById(R.id.mine_ranklist_ranking);
            avatarView = itemView.findViewById(R.id.mine_ranklist_usericon);
            nameView = itemView.findViewById(R.id.mine_ranklist_username);
            coinView = itemView.findViewById(R.id.mine_ranklist_n_number);
        }
    }
}
