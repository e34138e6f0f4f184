/*
 * Shows a one-column list of blocked users inside a vlayout DelegateAdapter and lets each row
 * unblock its user. Rows arrive through addItems, and each bind fills the avatar, name and
 * signature and wires the row's button. A click reads the holder's current position and sends an
 * unblock request through HttpApi. When the reply is active, the user's row is found again in the
 * list and removed, because rows may have shifted while the request was pending. The activity is
 * held through a weak reference, so no request is sent once that activity has been collected.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.BlackListModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MineBlackListAdapter extends DelegateAdapter.Adapter {

    private final WeakReference<Activity>        activityRef;
    /**
     * The backing rows: addItems appends to this list and onUnblockResult removes from it, and
     * every position used by the adapter indexes into it.
     */
    private       List<BlackListModel.ListBean> items = new ArrayList<>();

    public MineBlackListAdapter(Activity activity) {activityRef = new WeakReference<>(activity);}

    /**
     * Appends rather than replaces, so passing the same page twice shows its users twice;
     * notifyDataSetChanged redraws every row, not just the new ones.
     */
    public void addItems(List<BlackListModel.ListBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    public ViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_black_list_item_layout, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(@NonNull ViewHolder vh, final int position) {
        BlackListModel.ListBean item = items.get(position);
        ImageLoadUtils.loadAvatar(vh.avatar, item.getAvatar());
        vh.nickname.setText(item.getUser_name());
        vh.description.setText(item.getSignature());
        // the bound position goes stale once an earlier row is removed, so ask the holder on click
        vh.followButton.setOnClickListener((view) -> onFollowClick(vh.getAdapterPosition(), view));

    }

    private void onFollowClick(int position, View view) {
        removeFromBlackList(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so after a removal every row below it reports a different
        // id than before.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // dp2px of 0 gives 0, so the single column has no gap and all four margins are zero.
        int                       space            = DensityUtil.dp2px(0.0F);
        StaggeredGridLayoutHelper layoutHelper     = new StaggeredGridLayoutHelper(1, space);
        int                       horizontalMargin = space;
        int                       verticalMargin   = space;
        layoutHelper.setMargin(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        return layoutHelper;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView  nickname;
        TextView  description;
        TextView  followButton;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.mine_black_item_user_iv);
            nickname = itemView.findViewById(R.id.mine_black_item_user_nickname);
            description = itemView.findViewById(R.id.mine_black_item_user_description);
            followButton = itemView.findViewById(R.id.mine_black_item_follow_button);
        }
    }

    /**
     * 移除黑名单
     */
    private void removeFromBlackList(int position) {
        Activity activity = activityRef.get();
        // getAdapterPosition gives NO_POSITION for a holder that is no longer bound, for example
        // one tapped while its removal is still animating; returning here keeps items.get from
        // being called with it.
        if (activity == null || position == RecyclerView.NO_POSITION) return;
        BlackListModel.ListBean item = items.get(position);
        String user_id1 = item.getUser_id();
        // The simple class name is passed along as a tag; the lambda runs when the request
        // answers, which may be after other rows were removed.
        HttpApi.unblockUser(activity, getClass().getSimpleName(), user_id1, (stateResult) -> {
            // The item's index is looked up again at reply time: a user at index 3 whose earlier
            // row 1 was removed meanwhile is now at 2, and a user no longer in the list gives -1.
            onUnblockResult(items.indexOf(item), stateResult);
        });
    }

    private void onUnblockResult(int position, StateResult result) {
        // On a failed state the row stays. On success the row removed is the clicked user's row at
        // its current index, if it is still in the list.
        if (!result.isStateActive() || position < 0) return;
        items.remove(position);
        notifyItemRemoved(position);

    }
}
