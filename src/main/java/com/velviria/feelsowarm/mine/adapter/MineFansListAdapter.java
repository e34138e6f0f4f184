/*
 * Lists the user's fans on top of BaseUserAdapter, which holds the rows (getUsers) and supplies
 * the shared actions. Each bind casts the stored entry to FansListModel.ListBean, so the base list
 * must hold only that type. It fills the avatar, name, signature and last-login line, and draws
 * the follow button's state through bindFollowButton. A tap on the button calls followUser with
 * the row's position, and a tap on the row opens that user's profile through openUserInfo.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.FansListModel;

public class MineFansListAdapter extends BaseUserAdapter {

    public MineFansListAdapter(Activity activity) {
        super(activity);
    }

    @NonNull
    public MineFansListAdapter.ViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_fans_list_item_layout, parent, false);
        return new MineFansListAdapter.ViewHolder(view);
    }

    public void bindItem(@NonNull MineFansListAdapter.ViewHolder vh, final int position) {
        // A stored entry of any other type makes this cast throw ClassCastException.
        FansListModel.ListBean itemModel = (FansListModel.ListBean) getUsers().get(position);
        // The position is captured at this bind and passed to followUser unchanged when the button
        // is clicked; it is not read again from the holder.
        vh.followButton.setOnClickListener((view) -> onFollowClick(position, view));
        bindFollowButton(vh.followButton, itemModel);
        ImageLoadUtils.loadAvatar(vh.avatar, itemModel.getAvatar());
        vh.nickname.setText(itemModel.getUser_name());
        vh.description.setText(itemModel.getSignature());
        vh.itemView.setOnClickListener((view) -> onItemClick(itemModel, view));

        String last_login_at = itemModel.getLast_login_at();
        // TextUtils.isEmpty treats null and "" alike, so a user with no login time gets an empty
        // line rather than the label alone.
        vh.loginTime.setText(TextUtils.isEmpty(last_login_at) ? "" : "最后登录: " + last_login_at);
    }

    private void onFollowClick(int position, View view) {
        followUser(position);
    }

    private void onItemClick(FansListModel.ListBean bean, View view) {
        openUserInfo(bean.getUser_id());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only place holders for this adapter are
        // made.
        bindItem((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView  nickname;
        public TextView  followButton;
        public TextView  description;
        public TextView  loginTime;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.mine_fans_item_user_iv);
            nickname = itemView.findViewById(R.id.mine_fans_item_user_nickname);
            description = itemView.findViewById(R.id.mine_fans_item_user_description);
            followButton = itemView.findViewById(R.id.mine_fans_item_follow_button);
            loginTime = itemView.findViewById(R.id.mine_fans_item_login_time);
        }
    }
}
