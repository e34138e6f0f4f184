/*
 * Binds a friend list into vlayout rows showing avatar, name, signature and a tips marker, laid
 * out as a single linear section. The list is kept by reference, not copied, so the owning screen
 * edits it and calls notifyDataSetChanged. A row tap hands that row's view holder to the callback
 * set through setItemClickCallback, which works out the position itself.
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
import com.velviria.feelsowarm.message.model.FriendListModel;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChooseFriendAdapter extends DelegateAdapter.Adapter {
    private WeakReference<Activity> activityRef;
    private List<FriendListModel.ListBean> friendList;

    public ChooseFriendAdapter(Activity activity, List<FriendListModel.ListBean> friendList) {
        this.activityRef = new WeakReference<>(activity);
        this.friendList = friendList;
    }

    /**
     * Caches the row's child views once per inflated row; the holder itself, not a position, is
     * what the click callback receives.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView letterView;
        private AppCompatCheckBox checkBox;
        private TextView tipsView;

        FriendViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.message_choose_friend_item_user_iv);
            nicknameView = itemView.findViewById(R.id.message_choose_friend_item_user_nickname);
            letterView = itemView.findViewById(R.id.message_choose_friend_item_letter);
            checkBox = itemView.findViewById(R.id.message_choose_friend_checkbox);
            tipsView = itemView.findViewById(R.id.message_choose_friend_tips);
        }
    }

    /**
     * Read at click time, so a callback set after rows exist still applies; when null, a tap only
     * reaches the click tracker.
     */
    private BaseCallBack<FriendViewHolder> itemClickCallback;

    public void setItemClickCallback(BaseCallBack<FriendViewHolder> callBack) {
        this.itemClickCallback = callBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createFriendViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindFriend((FriendViewHolder) viewHolder, i);
    }

    @NonNull
    public FriendViewHolder createFriendViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_choose_friend_list_item_layout, viewGroup, false);
        FriendViewHolder holder = new FriendViewHolder(itemView);
        // The listener is attached once per holder rather than per bind, so it passes the holder
        // and leaves the position lookup to the callback, which stays correct after the row is
        // rebound to another item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);
                if (itemClickCallback != null) {
                    itemClickCallback.call(holder);
                }
            }
        });
        return holder;

    }

    /**
     * Every bind resets all row views because holders are reused: the checkbox is always hidden,
     * and tipsView shows only when have_weather is non-empty and not "no", so "no", an empty
     * string or null all hide it.
     */
    public void bindFriend(@NonNull FriendViewHolder viewHolder, int i) {
        FriendListModel.ListBean friend = friendList.get(i);
        ImageLoadUtils.loadUserCircle(viewHolder.avatarView, friend.getAvatar());
        viewHolder.checkBox.setVisibility(View.GONE);
        viewHolder.nicknameView.setText(friend.getUser_name());
        viewHolder.letterView.setText(friend.getSignature());
        if (!TextUtils.isEmpty(friend.getHave_weather()) && !TextUtils.equals("no", friend.getHave_weather())) {
            viewHolder.tipsView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return friendList != null ? friendList.size() : 0;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One LinearLayoutHelper places every row of this adapter in a single linear section.
        return new LinearLayoutHelper();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

}
