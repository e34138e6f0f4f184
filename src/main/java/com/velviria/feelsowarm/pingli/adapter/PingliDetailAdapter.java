/*
 * Shows a list of viewpoint comments in a RecyclerView, one row per ViewPointModel. Callers fill
 * it with setItems or appendItems, and must call setListener before rows can be tapped, since each
 * bind wires every click straight to that listener. A bind colors the row by the comment's side,
 * sets the vote icons from its support status, and loads the avatar through the weakly held
 * Activity. Vote taps are forwarded with the model and the icon and count views, so the handler
 * can update them in place.
 */
package com.velviria.feelsowarm.pingli.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.DetailModel.ViewPointModel;
import com.velviria.feelsowarm.base.util.PingliIconUtils;
import com.velviria.feelsowarm.pingli.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mmc.image.ImageLoader;

public class PingliDetailAdapter extends RecyclerView.Adapter {
    private List<ViewPointModel> items = new ArrayList<>();
    private IPingliCommentListListener listener;
    /**
     * Held weakly so the adapter does not keep the Activity alive; get() returns null once the
     * Activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    public PingliDetailAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Adds rows after the current ones and reports only the new range. With 10 rows and a 5-item
     * list, front is 5, so the inserted range starts at 15 - 5 = 10 with count 5.
     */
    public void appendItems(List<ViewPointModel> list) {
        int front = list.size();
        items.addAll(list);
        notifyItemRangeInserted(items.size() - front, front);
    }

    /**
     * Replaces every row and redraws the whole list, because old and new positions have no
     * relation.
     */
    public void setItems(List<ViewPointModel> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public DetailViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.pingli_detail_rv_item_layout, parent, false);
        return new DetailViewHolder(view);
    }

    public void setListener(IPingliCommentListListener listener) {
        this.listener = listener;
    }

    public void bindHolder(@NonNull DetailViewHolder holder, int position) {
        ViewPointModel item = items.get(position);

        // Side 1 gets the support background and -1 the oppose background. Any other value makes
        // no call, so the container keeps the background it already had.
        if(item.getSide()==1){
            holder.container.setBackgroundResource(R.drawable.pingli_detail_pinglun_zancheng_bg);
        }else if(item.getSide()==-1){
            holder.container.setBackgroundResource(R.drawable.pingli_detail_pinglun_fandui_bg);
        }
        // The id is parsed as an int, so the model id must be numeric text, or parseInt throws
        // NumberFormatException.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(view,Integer.parseInt(item.getId())));

        // Passes the views along with the model so the listener can change this row's icon and
        // count directly.
        holder.upIcon.setOnClickListener(v -> listener.upClick(item, holder.upIcon, holder.upNum));
        holder.downIcon.setOnClickListener(v -> listener.downClick(item,holder.downIcon, holder.downNum));

        //根据支持情况高亮按钮
        PingliIconUtils.setVoteIcons(item.getSupportStatus()
                , holder.upIcon, holder.downIcon);

        ImageLoader.getInstance().loadCircleImage(activityRef.get(), item.getAvatar(), holder.userIcon
                , R.drawable.base_default_user_circle);

        holder.userName.setText(item.getUserName());

        holder.userDesc.setText(item.getSignature());

        holder.downNum.setText(String.valueOf(item.getOpposeNum()));

        holder.upNum.setText(String.valueOf(item.getSupportNum()));

        holder.title.setText(item.getContent());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates DetailViewHolder.
        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the row's views once per inflated layout, so binding does no findViewById lookups.
     */
    static class DetailViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout container;
        private TextView title;
        private ImageView userIcon;
        private TextView userName;
        private TextView userDesc;
        private ImageView upIcon;
        private TextView upNum;
        private ImageView downIcon;
        private TextView downNum;

        public DetailViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.pingli_detail_item_container);
            title = itemView.findViewById(R.id.pingli_detail_title);
            userIcon = itemView.findViewById(R.id.pingli_detail_usericon);
            userName = itemView.findViewById(R.id.pingli_detail_username);
            userDesc = itemView.findViewById(R.id.pingli_detail_user_des);
            upIcon = itemView.findViewById(R.id.pingli_detail_item_up);
            upNum = itemView.findViewById(R.id.pingli_detail_item_up_num);
            downIcon = itemView.findViewById(R.id.pingli_detail_item_down);
            downNum = itemView.findViewById(R.id.pingli_detail_item_down_num);
        }
    }
}
