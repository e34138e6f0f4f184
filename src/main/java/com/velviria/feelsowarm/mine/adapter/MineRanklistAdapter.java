/*
 * Renders a reward ranking list as one vlayout section. The activity and the list are handed in
 * once, and a linear layout helper spaces the rows. Each row is inflated from one item layout and
 * filled from the RewardRankModel.ListBean at the same index. Positions 0 to 2 show medal icons in
 * place of a number and use pink coin text, while every other row shows its rank_id in dark grey.
 * The list reference is stored, not copied, so changes to it show only once the adapter is
 * notified.
 */
package com.velviria.feelsowarm.mine.adapter;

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
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.base.bean.RewardRankModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class MineRanklistAdapter extends DelegateAdapter.Adapter {

    /**
     * Held weakly so the adapter does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<RewardRankModel.ListBean> rankList;

    public MineRanklistAdapter(Activity activity, List<RewardRankModel.ListBean> rankList) {
        this.activityRef = new WeakReference<>(activity);
        this.rankList = rankList;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The gap between rows comes from DensityUtil.dp2px(16.0F).
        int space = DensityUtil.dp2px(16.0F);
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        // The divider height is the gap between consecutive rows of this section; on a screen with
        // density 3.0, 16 dp is about 48 px.
        linearLayoutHelper.setDividerHeight(space);
        return linearLayoutHelper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same row layout, so viewType has no effect.
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public RankViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_rank_list_item, parent, false);
        return new RankViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RankViewHolder instances.
        bindViewHolder((RankViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull RankViewHolder holder, final int position) {
        RewardRankModel.ListBean rankListBean = rankList.get(position);
        // Reset to visible on every bind because holders are recycled, and a holder last bound at
        // position 3 or later left the icon invisible.
        holder.rankIconView.setVisibility(View.VISIBLE);
        // Medal styling follows list position, not rank_id, so the first three entries get the
        // medals whatever their rank_id is; the list must already be in rank order.
        if (position == 0) {//no1
            holder.rankIconView.setBackgroundResource(R.drawable.mine_ic_no1_list);
            // INVISIBLE hides the rank number but keeps its space in the row.
            holder.rankingView.setVisibility(View.INVISIBLE);
            holder.coinNumberView.setTextColor(Color.parseColor("#FE4278"));
            // Concatenation with a string turns the reward value into text before it is set.
            holder.coinNumberView.setText("" + rankListBean.getReward_coin());
            mmc.image.ImageLoader.getInstance().loadImage(activityRef.get(), rankListBean.getAvatar(), holder.userIconView, R.mipmap.warm_launcher);
            holder.userNameView.setText(rankListBean.getUser_name());
        } else if (position == 1) {//no2
            holder.rankIconView.setBackgroundResource(R.drawable.mine_ic_no2_list);
            holder.rankingView.setVisibility(View.INVISIBLE);
            holder.coinNumberView.setTextColor(Color.parseColor("#FE4278"));
            holder.coinNumberView.setText("" + rankListBean.getReward_coin());
            mmc.image.ImageLoader.getInstance().loadImage(activityRef.get(), rankListBean.getAvatar(), holder.userIconView, R.mipmap.warm_launcher);
            holder.userNameView.setText(rankListBean.getUser_name());
        } else if (position == 2) {//no3
            holder.rankIconView.setBackgroundResource(R.drawable.mine_ic_no3_list);
            holder.rankingView.setVisibility(View.INVISIBLE);
            holder.coinNumberView.setTextColor(Color.parseColor("#FE4278"));
            holder.coinNumberView.setText("" + rankListBean.getReward_coin());
            mmc.image.ImageLoader.getInstance().loadImage(activityRef.get(), rankListBean.getAvatar(), holder.userIconView, R.mipmap.warm_launcher);
            holder.userNameView.setText(rankListBean.getUser_name());
        } else {//n
            // From position 3 on, the shown number comes from rank_id in the data; for example,
            // position 5 displays whatever rank_id that entry carries.
            holder.rankIconView.setVisibility(View.INVISIBLE);
            holder.rankingView.setVisibility(View.VISIBLE);
            holder.rankingView.setText("" + rankListBean.getRank_id());
            // Dark grey coin text sets these rows apart from the pink top three.
            holder.coinNumberView.setTextColor(Color.parseColor("#444444"));
            holder.coinNumberView.setText("" + rankListBean.getReward_coin());
            mmc.image.ImageLoader.getInstance().loadImage(activityRef.get(), rankListBean.getAvatar(), holder.userIconView, R.mipmap.warm_launcher);
            holder.userNameView.setText(rankListBean.getUser_name());
        }
    }

    @Override
    public int getItemCount() {
        return rankList != null ? rankList.size() : 0;
    }

    /**
     * Finds each row view once when the row is inflated, so binding does no view lookups.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder {
        private TextView rankingView;//排名
        private ImageView rankIconView;//排名icon
        private ImageView userIconView;//用户头像
        private TextView userNameView;//用户昵称
        private ImageView coinIconView;//n币icon
        private TextView coinNumberView;//n币数量

        public RankViewHolder(View itemView) {
            super(itemView);
            rankingView = itemView.findViewById(R.id.mine_ranklist_ranking);
            rankIconView = itemView.findViewById(R.id.mine_ranklist_rankicon);
            userIconView = itemView.findViewById(R.id.mine_ranklist_usericon);
            userNameView = itemView.findViewById(R.id.mine_ranklist_username);
            coinIconView = itemView.findViewById(R.id.mine_ranklist_n_coin);
            coinNumberView = itemView.findViewById(R.id.mine_ranklist_n_number);
        }
    }
}
