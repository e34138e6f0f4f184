/*
 * Shows the participant ranking as one linear section of a vlayout DelegateAdapter. Rows keep the
 * order they are given, and the rank shown comes from the position. The first row is drawn as the
 * top entry, with a badge, a rank image instead of a number, and a highlighted name color. Each
 * row shows avatar, name, time and vote counts. A tap opens that user's profile through the
 * MineService found via the component Router.
 */
package com.velviria.feelsowarm.pingli.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.model.JoinListModel;
import com.velviria.feelsowarm.service.mine.MineService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mmc.image.ImageLoader;

public class PingliRanklistAdapter extends DelegateAdapter.Adapter {
    private final List<JoinListModel.ListBean> items = new ArrayList<>();
    private final WeakReference<Activity> activityRef;

    public PingliRanklistAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Reports only the new range. With 20 rows and 10 new items, the range starts at 30 - 10 = 20
     * with count 10.
     */
    public void appendItems(List<JoinListModel.ListBean> list) {
        int front = list.size();
        items.addAll(list);
        notifyItemRangeInserted(items.size() - front, front);
    }

    public void setItems(List<JoinListModel.ListBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        DensityUtil.dp2px(16.0F);
        // A single-column list with default LinearLayoutHelper settings.
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public RanklistViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.pingli_ranklist_item, parent, false);
        return new RanklistViewHolder(view);
    }

    public void bindHolder(@NonNull RanklistViewHolder holder, int position) {
        // Both branches set every property because holders are recycled: a holder first bound at
        // position 0 must lose its badge, image and color when reused lower down.
        if (position == 0) {
            holder.firstBadge.setVisibility(View.VISIBLE);
            holder.rankNum.setBackgroundResource(R.drawable.pingli_ic_pl_1);
            holder.rankNum.setText("");
            holder.userName.setTextColor(Color.parseColor("#fffe4278"));
        } else {
            holder.firstBadge.setVisibility(View.INVISIBLE);
            // Restores the background captured when the holder was created, undoing the rank image
            // a position-0 bind may have set.
            holder.rankNum.setBackground(holder.rankNumBackground);
            // Ranks are 1-based, so position 1 shows 2.
            holder.rankNum.setText(String.valueOf(position + 1));
            holder.userName.setTextColor(Color.parseColor("#ff444444"));
        }

        JoinListModel.ListBean item = items.get(position);
        ImageLoader.getInstance().loadCircleImage(activityRef.get(), item.getAvatar(), holder.userIcon
                , R.drawable.base_default_user_circle);
        holder.userName.setText(item.getUser_name());
        holder.userTime.setText(item.getCreated_at());
        holder.downNum.setText(String.valueOf(item.getOppose_num()));
        holder.upNum.setText(String.valueOf(item.getSupport_num()));
        holder.itemView.setOnClickListener(v -> openUserInfo(item.getUser_id()));
    }

    /**
     * Does nothing once the Activity is gone. Otherwise it looks up MineService in the Router by
     * its simple class name and asks it to open the user page for that id.
     */
    private void openUserInfo(String userId) {
        Activity activity = activityRef.get();
        if (activity != null) {
            MineService mineService = (MineService) Router.getInstance()
                    .getService(MineService.class.getSimpleName());
            mineService.openUserInfoActivity(activity, userId);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RanklistViewHolder viewHolder = (RanklistViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Caches row views. rankNumBackground keeps the layout's original rank background so rows
     * other than the first can restore it.
     */
    static class RanklistViewHolder extends RecyclerView.ViewHolder {
        private TextView rankNum;
        private Drawable rankNumBackground;
        private ImageView userIcon;
        private TextView userName;
        private TextView firstBadge;
        private TextView userTime;
        private ImageView upIcon;
        private TextView upNum;
        private ImageView downIcon;
        private TextView downNum;

        public RanklistViewHolder(View itemView) {
            super(itemView);
            rankNum = itemView.findViewById(R.id.pingli_ranklist_ranknum);
            // Must run right after inflation, before any bind replaces the background.
            rankNumBackground = rankNum.getBackground();
            userIcon = itemView.findViewById(R.id.pingli_ranklist_usericon);
            userName = itemView.findViewById(R.id.pingli_ranklist_username);
            firstBadge = itemView.findViewById(R.id.pingli_ranklist_first);
            userTime = itemView.findViewById(R.id.pingli_ranklist_usertime);
            upIcon = itemView.findViewById(R.id.pingli_ranklist_item_up);
            upNum = itemView.findViewById(R.id.pingli_ranklist_item_up_num);
            downIcon = itemView.findViewById(R.id.pingli_ranklist_item_down);
            downNum = itemView.findViewById(R.id.pingli_ranklist_item_down_num);
        }
    }
}
