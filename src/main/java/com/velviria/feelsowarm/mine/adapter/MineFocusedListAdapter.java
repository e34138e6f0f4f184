/*
 * Lists the users the current user follows, on top of BaseUserAdapter, which stores the rows and
 * supplies the follow and profile actions. Each bind casts the stored entry to
 * FollowListModel.ListBean and fills the avatar, name and signature. It sets the follow button's
 * look through bindFollowButton, then makes the button call followUser with the bound position.
 * Tapping the row opens the user's profile.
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

import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.FollowListModel;

public class MineFocusedListAdapter extends BaseUserAdapter {

    public MineFocusedListAdapter(Activity activity) {
        super(activity);
    }

    @NonNull
    public ViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_focused_list_item_layout, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(@NonNull ViewHolder vh, final int position) {
        // Only FollowListModel.ListBean entries may be in the base list; any other type throws
        // here.
        FollowListModel.ListBean itemModel = (FollowListModel.ListBean) getUsers().get(position);
        ImageLoadUtils.loadAvatar(vh.avatar, itemModel.getAvatar());
        vh.nickname.setText(itemModel.getUser_name());
        vh.description.setText(itemModel.getSignature());
        // The button's state is drawn before its listener is attached, and both are redone on
        // every bind because holders are recycled between rows.
        bindFollowButton(vh.followButton, itemModel);
        // The position captured at bind time is what followUser receives; the holder's current
        // position is not consulted on click.
        vh.followButton.setOnClickListener((view) -> onFollowClick(position, view));
        vh.itemView.setOnClickListener((view) -> onItemClick(itemModel, view));
    }

    private void onFollowClick(int position, View view) {
        followUser(position);
    }

    private void onItemClick(FollowListModel.ListBean bean, View view) {
        openUserInfo(bean.getUser_id());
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

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView  nickname;
        TextView  followButton;
        TextView  description;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.mine_focus_item_user_iv);
            nickname = itemView.findViewById(R.id.mine_focus_item_user_nickname);
            description = itemView.findViewById(R.id.mine_focus_item_user_description);
            followButton = itemView.findViewById(R.id.mine_focus_item_follow_button);
        }
    }
}
