/*
 * Shows the guests seated in a room with a plain RecyclerView adapter; each row has a name,
 * signature, round avatar and follow button. The Activity is held weakly, and the logged-in user
 * is passed in; when that user is null, a follow tap only shows a toast. A follow tap goes through
 * FollowHelper, whose callback writes the new state into the GuestModel and rebinds that single
 * row. An avatar tap opens the user's profile through the router's MineService.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.image.GlideLoader;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.bean.GuestModel;
import com.velviria.feelsowarm.listen.helper.FollowHelper;
import com.velviria.feelsowarm.service.mine.MineService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @Description <p>在座的Adapter<p/>
 */
public class RoomGuestAdapter extends RecyclerView.Adapter<RoomGuestAdapter.RoomGuestHolder> {

    /**
     * Dereferenced for the avatar load, the toast, the follow call and profile navigation.
     */
    private WeakReference<Activity> activityRef;
    // 在座的嘉宾
    private List<GuestModel> guests;
    // 登录用户
    private UserInfo currentUser;

    public RoomGuestAdapter(Activity activity, List<GuestModel> guests, UserInfo user) {
        activityRef = new WeakReference<>(activity);
        this.guests = guests;
        this.currentUser = user;
    }

    @NonNull
    @Override
    public RoomGuestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_live_room_guest, parent, false);
        return new RoomGuestHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomGuestHolder holder, int position) {
        // Indexed by adapter position; a null entry skips all binding for the row.
        GuestModel guestModel = guests.get(holder.getAdapterPosition());
        if (guestModel != null) {
            // 设置布局显示
            if (TextUtils.isEmpty(guestModel.getUserId()) || guestModel.getUserId().equals("00000") ||
                    guestModel.getUserId().equals("0000000000")) {
                // Rows with an empty id or either of the two listed all-zero ids are hidden. A
                // hidden row still counts in getItemCount and keeps its position; only its view is
                // set to GONE.
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }

            // 昵称
            holder.nameView.setText(guestModel.getUserName());
            // 签名
            holder.descView.setText(guestModel.getSignature());
            // 头像
            GlideLoader.loadUrlImageToRound(activityRef.get().getApplicationContext(), holder.avatarView,
                    guestModel.getAvatar(), R.drawable.base_default_user_circle);

            // 关注状态
            updateFollowState(guestModel.isFollow(), holder);

            // Each bind replaces the listener so it uses this row's guest.
            holder.followButton.setOnClickListener(v -> {
                // 检查登录
                if (currentUser == null) {
                    ToastUtils.getInstance().show(activityRef.get(), "请先登录");
                } else {
                    // The guest's follow flag is set from the state FollowHelper returns and its row
                    // rebound. A null result leaves it as it was.
                    FollowHelper.changeFollowState(activityRef.get(), RoomGuestAdapter.class.getSimpleName(),
                            guestModel.getUserId(), data -> {
                                if (data != null) {
                                    guestModel.setIsFollow(data.isStateActive() ? "yes" : "no");
                                    // The index is looked up again when the callback runs, instead
                                    // of reusing the bound position, so the right row is refreshed
                                    // even if the list shifted after binding.
                                    notifyItemChanged(guests.indexOf(guestModel));
                                }

                            });
                }
            });

            // 跳转个人信息页面
            holder.avatarView.setOnClickListener(v -> ((MineService) Router.getInstance()
                    .getService(MineService.class.getSimpleName()))
                    .openUserInfoActivity(activityRef.get(), guestModel.getUserId()));
        }
    }

    // 更新关注按钮的显示
    private void updateFollowState(boolean follow, RoomGuestHolder holder) {
        // The selected state and the label change together, so the button's selector and its text
        // stay in step.
        if (follow) {
            holder.followButton.setSelected(true);
            holder.followButton.setText(R.string.base_has_follow);
        } else {
            holder.followButton.setSelected(false);
            holder.followButton.setText(R.string.base_follow);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list of rows.
        return guests == null ? 0 : guests.size();
    }

    public static class RoomGuestHolder extends RecyclerView.ViewHolder {
        private Button followButton;
        private ImageView avatarView;
        private TextView descView, nameView;

        public RoomGuestHolder(View itemView) {
            super(itemView);

            followButton = itemView.findViewById(R.id.listen_live_intro_guest_attention);
            nameView = itemView.findViewById(R.id.listen_live_intro_guest_username);
            descView = itemView.findViewById(R.id.listen_live_intro_guest_desc);
            avatarView = itemView.findViewById(R.id.listen_live_intro_guest_head);
        }
    }
}
