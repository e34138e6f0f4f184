/*
 * Draws the fan list of the group-fans picker as a single vertical vlayout section. It reads the
 * same list instance the activity passes in, so the activity's edits show after it calls a notify
 * method, and each row's checkbox only reflects the model's select flag. Row taps are logged with
 * AutoDataTracker and then handed, with the tapped holder, to the callback set through
 * setItemClickCallback.
 */
package com.velviria.feelsowarm.message.innerletter.choosefriend;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.fans.FansListModel;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 选择好友列表数据
 */
public class ChooseGroupFansAdapter extends DelegateAdapter.Adapter {
    /**
     * A weak reference, so the adapter does not hold the activity strongly.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The caller's own list, not a copy; every bind and count reads it live.
     */
    private List<FansListModel.FansModel> fans;
    private BaseCallBack<GroupFanViewHolder> itemClickCallback; // item的点击事件

    public ChooseGroupFansAdapter(Activity activity, List<FansListModel.FansModel> fans) {
        activityRef = new WeakReference<>(activity);
        this.fans = fans;
    }

    @NonNull
    @Override
    public GroupFanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_choose_friend_list_item_layout, parent, false);
        GroupFanViewHolder groupFanViewHolder = new GroupFanViewHolder(view);
        // One listener per created holder, and it passes the holder itself, so the receiver reads
        // the row's current position at tap time rather than a position fixed at bind time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);
                // A tap before any callback is set is tracked but otherwise ignored.
                if (itemClickCallback != null) {
                    itemClickCallback.call(groupFanViewHolder);
                }
            }
        });

        return groupFanViewHolder;
    }

    public void setItemClickCallback(BaseCallBack<GroupFanViewHolder> callback) {
        this.itemClickCallback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GroupFanViewHolder friendViewHolder = (GroupFanViewHolder) holder;
        bindItem(friendViewHolder, position);
    }

    public void bindItem(@NonNull GroupFanViewHolder holder, int position) {
        FansListModel.FansModel friend = fans.get(position);
        ImageLoadUtils.loadUserCircle(holder.avatarView, friend.getAvatar());
        holder.nameView.setText(friend.getUser_name());
        holder.signatureView.setText(friend.getSignature());
        // The checkbox only mirrors the model flag; the toggling is done in the click callback,
        // which then calls a notify.
        holder.checkBox.setChecked(friend.isSelect());

        String lastLoginAt = friend.getLast_login_at();
        // An empty last_login_at leaves the time view blank instead of showing a bare label.
        holder.timeView.setText(TextUtils.isEmpty(lastLoginAt) ? "" : "最后登录: " + lastLoginAt);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return fans != null ? fans.size() : 0;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the row position.
        return position;
    }

    /**
     * Caches each row's views once, when the row view is created.
     */
    class GroupFanViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView signatureView;
        private TextView timeView;
        private AppCompatCheckBox checkBox;

        GroupFanViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.message_choose_friend_item_user_iv);
            nameView = view.findViewById(R.id.message_choose_friend_item_user_nickname);
            signatureView = view.findViewById(R.id.message_choose_friend_item_letter);
            timeView = view.findViewById(R.id.message_choose_friend_item_time);
            checkBox = view.findViewById(R.id.message_choose_friend_checkbox);
        }
    }
}
