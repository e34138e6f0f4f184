/*
 * vlayout sub-adapter that shows system notifications as a vertical list of rows. Each row reads
 * title, sub_title and receive_user_list from the message's remote extension and shows the message
 * time. It keeps the list it was given rather than a copy, so the owner can change that list in
 * place and then call notifyDataSetChanged. Every view holder it creates is a MessageViewHolder,
 * and the bind step depends on that.
 */
package com.velviria.feelsowarm.message.system;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.message.R;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class SystemMessageAdapter extends DelegateAdapter.Adapter {

    /**
     * The caller's list object itself; getItemCount and binding read it live.
     */
    private List<IMMessage> messages;
    private WeakReference<Activity> activityRef;
    public SystemMessageAdapter(Activity activity, List<IMMessage> list) {
        this.activityRef = new WeakReference<>(activity);
        this.messages = list;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MessageViewHolder.
        bindMessageViewHolder((MessageViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single linear helper stacks the rows one under another.
        return new LinearLayoutHelper();
    }

    @NonNull
    public MessageViewHolder createMessageViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_system_item, parent, false);
        return new MessageViewHolder(convertView);
    }

    public void bindMessageViewHolder(@NonNull MessageViewHolder holder, int position) {
        // Indexes by the holder's layout position instead of the position argument.
        IMMessage message = messages.get(holder.getLayoutPosition());
        Map<String, Object> map = message.getRemoteExtension();
        // A message with no extension stays in the count but its row is set to GONE. The other
        // branch sets VISIBLE again, because a recycled holder may have been hidden earlier.
        if (map != null) {
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // The first row gets a 17dp top margin. Other rows reset it to 0, because recycled holders
        // keep the margin they had before.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (holder.getLayoutPosition() == 0) {
            params.topMargin = DensityUtil.dp2px(17);
        } else {
            params.topMargin = 0;
        }
        holder.itemView.setLayoutParams(params);
        String title = (String) map.get("title");
        // Each optional text is hidden when null or empty and shown again otherwise. Both branches
        // are needed because holders are reused between rows.
        if (TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        }
        String content = (String) map.get("sub_title");
        if (TextUtils.isEmpty(content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(content);
        }
        String receivers = (String) map.get("receive_user_list");
        if (TextUtils.isEmpty(receivers)) {
            holder.receiverView.setVisibility(View.GONE);
        } else {
            holder.receiverView.setVisibility(View.VISIBLE);
            holder.receiverView.setText(receivers);
        }
        // Formats the message timestamp as year-month-day hour:minute.
        holder.timeView.setText(DateUtils.formatDateTime(message.getTime(), "yyyy-MM-dd HH:mm"));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return messages == null ? 0 : messages.size();
    }

    /**
     * Looks up the four text views once per inflated row so that binding does not search the view
     * tree again.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private TextView receiverView;

        MessageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.message_system_item_title);
            contentView = itemView.findViewById(R.id.message_system_item_content);
            timeView = itemView.findViewById(R.id.message_system_item_time);
            receiverView = itemView.findViewById(R.id.receiver_users_tv);
        }
    }
}
