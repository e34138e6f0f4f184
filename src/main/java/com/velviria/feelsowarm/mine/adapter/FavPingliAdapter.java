/*
 * Shows favorited viewpoint items in a two-column staggered grid and turns taps on each row into
 * listener calls. onCreateViewHolder inflates one row layout into a ViewpointHolder, and
 * onBindViewHolder casts back to that type and fills it from the item at the given position. Each
 * tap handler gives the listener the row's data, an integer action code and an array of extra
 * views. The Activity passed to the constructor is kept in a weak reference field.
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

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PingliIconUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;

public class FavPingliAdapter extends BaseFavAdapter {
    private WeakReference<Activity> activityRef;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds a ViewpointHolder for every viewType; a
        // holder of any other type would fail here with ClassCastException.
        bindItem((ViewpointHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FavPingliAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One value serves as the gap between the two columns and as all four outer margins; at a
        // density of 2.0, 12dp gives 24 px for each.
        int noMargin = DensityUtil.dp2px(12.0F);
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, noMargin);
        staggeredGridLayoutHelper.setMargin(noMargin, noMargin, noMargin, noMargin);
        return staggeredGridLayoutHelper;
    }

    @NonNull
    public ViewpointHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_fav_pingli_viewpoint_item, parent, false);
        return new ViewpointHolder(view);
    }

    public void bindItem(@NonNull ViewpointHolder holder, final int position) {
        final CollectListModel.ListBean data = getItem(position);
        holder.title.setText(data.getContent());
        ImageLoadUtils.loadUserCircle(holder.userIcon, data.getAvatar());
        holder.userName.setText(data.getUserName());
        holder.userDes.setText(data.getSignature());
        // String.valueOf is needed if the count is an int, since TextView.setText(int) would treat
        // the number as a string resource id rather than as text.
        holder.upNum.setText(String.valueOf(data.getSupportNum()));
        holder.downNum.setText(String.valueOf(data.getOpposeNum()));

        // Called on every bind with this item's support status, so both vote icons are set again
        // each time a row is reused.
        PingliIconUtils.setVoteIcons(data.getSupportStatus(), holder.upIcon, holder.downIcon);

        // Listeners are set again on each bind and replace those from the row's earlier item, so a
        // tap always reports the data the row currently shows.
        holder.itemView.setOnClickListener(view -> onItemClick(data, view));
        holder.upIcon.setOnClickListener(view -> onUpClick(data, holder, view));
        holder.downIcon.setOnClickListener(view -> onDownClick(data, holder, view));
        holder.moreIcon.setOnClickListener(view -> onMoreClick(data, view));
    }

    private void onItemClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 0, new Object[0]);
    }

    private void onUpClick(CollectListModel.ListBean data, ViewpointHolder holder, View view) {
        // Code 13 carries this row's up icon and up count views, in that order, as extras; the
        // down handler mirrors it with code 14 and the down views.
        getListener().onClick(data, 13, new Object[]{holder.upIcon, holder.upNum});
    }

    private void onDownClick(CollectListModel.ListBean data, ViewpointHolder holder, View view) {
        getListener().onClick(data, 14, new Object[]{holder.downIcon, holder.downNum});
    }

    private void onMoreClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 1, new Object[0]);
    }

    /**
     * Holds the row's views, looked up once in the constructor so that binding does no
     * findViewById calls.
     */
    static class ViewpointHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView userIcon;
        private TextView userName;
        private TextView userDes;
        private TextView upNum;
        private TextView downNum;
        private ImageView upIcon;
        private ImageView downIcon;
        private ImageView moreIcon;

        public ViewpointHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.mine_pingli_viewpoint_title);
            userIcon = itemView.findViewById(R.id.mine_pingli_viewpoint_usericon);
            userName = itemView.findViewById(R.id.mine_pingli_viewpoint_username);
            userDes = itemView.findViewById(R.id.mine_pingli_viewpoint_userdes);
            upNum = itemView.findViewById(R.id.mine_pingli_viewpoint_up_num);
            downNum = itemView.findViewById(R.id.mine_pingli_viewpoint_down_num);
            upIcon = itemView.findViewById(R.id.mine_pingli_viewpoint_up);
            downIcon = itemView.findViewById(R.id.mine_pingli_viewpoint_down);
            moreIcon = itemView.findViewById(R.id.mine_pingli_viewpoint_more);
        }
    }
}
