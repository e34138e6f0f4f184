/*
 * Shows favorited warm-word items in a two-column staggered grid with 10dp spacing.
 * onCreateViewHolder inflates mine_fav_item_warmword into a WarmwordHolder, and onBindViewHolder
 * casts back to it. Binding then fills the content text, an image from the item's url, the avatar,
 * user name, signature and the comment and praise counts. Taps on the row, comment icon, praise
 * icon and more icon each call the listener with the item and an action code. Unlike
 * FavPingliAdapter and FavVideoAdapter, it takes no Activity.
 */
package com.velviria.feelsowarm.mine.adapter;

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
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class FavWarmwordAdapter extends BaseFavAdapter {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a WarmwordHolder for every viewType.
        bindItem((WarmwordHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single 10dp value, for example 20 px at a density of 2.0, is used for the column gap
        // and for all four margins.
        int noMargin = DensityUtil.dp2px(10.0F);
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, noMargin);
        staggeredGridLayoutHelper.setMargin(noMargin, noMargin, noMargin, noMargin);
        return staggeredGridLayoutHelper;
    }

    @NonNull
    public WarmwordHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_fav_item_warmword, parent, false);
        return new WarmwordHolder(view);
    }

    public void bindItem(@NonNull WarmwordHolder holder, final int position) {
        final CollectListModel.ListBean data = getItem(position);
        holder.title.setText(data.getContent());
        // The picture comes from getUrl, not from the cover_img_url used by the video rows and the
        // newer warm-word rows.
        ImageLoadUtils.load(holder.image, (Object) data.getUrl());
        ImageLoadUtils.loadUserCircle(holder.headIcon, data.getAvatar());
        holder.userName.setText(data.getUserName());
        holder.userDes.setText(data.getSignature());
        // Counts are converted with String.valueOf so an int is shown as text and not looked up as
        // a resource id.
        holder.newsNum.setText(String.valueOf(data.getCommentNum()));
        holder.zanNum.setText(String.valueOf(data.getPraiseNum()));

        holder.itemView.setOnClickListener(view -> onItemClick(data, view));
        // Only the comment icon reacts here; the comment count view gets no listener, unlike
        // FavVideoAdapter, where both views do.
        holder.newsIcon.setOnClickListener(view -> onCommentClick(data, view));
        // Code 2 carries this row's praise icon and praise count views, icon first.
        holder.zanIcon.setOnClickListener(view -> onPraiseClick(data, holder, view));
        holder.moreIcon.setOnClickListener(view -> onMoreClick(data, view));
    }

    private void onItemClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 0, new Object[0]);
    }

    private void onCommentClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 3, new Object[0]);
    }

    private void onPraiseClick(CollectListModel.ListBean data, WarmwordHolder holder, View view) {
        getListener().onClick(data, 2, new Object[]{holder.zanIcon, holder.zanNum});
    }

    private void onMoreClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 1, new Object[0]);
    }

    /**
     * Caches each row view once at construction; the ids mix search_result and mine_fav prefixes,
     * so the layout must keep every one of them or the matching setText call in bindItem fails.
     */
    static class WarmwordHolder extends RecyclerView.ViewHolder {
        private ImageView headIcon;
        private TextView userName;
        private TextView userDes;
        private TextView title;
        private ImageView image;
        private ImageView newsIcon;
        private TextView newsNum;
        private ImageView zanIcon;
        private TextView zanNum;
        private ImageView moreIcon;

        public WarmwordHolder(View itemView) {
            super(itemView);
            headIcon = itemView.findViewById(R.id.search_result_wamrword_item_head);
            userName = itemView.findViewById(R.id.search_result_wamrword_item_username);
            userDes = itemView.findViewById(R.id.search_result_wamrword_item_user_des);
            title = itemView.findViewById(R.id.mine_fav_item_warmword_title);
            image = itemView.findViewById(R.id.mine_fav_item_warmword_image);
            newsIcon = itemView.findViewById(R.id.search_result_wamrword_item_news);
            newsNum = itemView.findViewById(R.id.search_result_wamrword_item_news_number);
            zanIcon = itemView.findViewById(R.id.search_result_wamrword_item_zan);
            zanNum = itemView.findViewById(R.id.search_result_wamrword_item_zan_number);
            moreIcon = itemView.findViewById(R.id.mine_fav_item_warmword_more);
        }
    }
}
