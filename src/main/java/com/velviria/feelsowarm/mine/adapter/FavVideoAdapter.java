/*
 * Shows favorited video items in a two-column staggered grid with 10dp spacing, reusing the shared
 * base_item_video row and its VideoHolder. onCreateViewHolder inflates that layout, and
 * onBindViewHolder casts back to VideoHolder before filling it from the item at the position.
 * Binding writes the title, avatar, cover image, tags, user name and the comment and praise counts
 * into the holder's fields. It also attaches click listeners that call the listener with the item,
 * an action code and extras.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.velviria.feelsowarm.base.list.VideoHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;

public class FavVideoAdapter extends BaseFavAdapter {
    private WeakReference<Activity> activityRef;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a VideoHolder for every viewType.
        bindItem((VideoHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FavVideoAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Uses the same spacing scheme as the viewpoint grid but with 10dp: at a density of 3.0
        // that is 30 px for the column gap and for each margin.
        int noMargin = DensityUtil.dp2px(10.0F);
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, noMargin);
        staggeredGridLayoutHelper.setMargin(noMargin, noMargin, noMargin, noMargin);
        return staggeredGridLayoutHelper;
    }

    @NonNull
    public VideoHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_item_video, parent, false);
        return new VideoHolder(view);
    }

    public void bindItem(@NonNull VideoHolder holder, final int position) {
        final CollectListModel.ListBean data = getItem(position);
        holder.d.setText(data.getTitle());
        ImageLoadUtils.loadUserCircle(holder.f, data.getAvatar());
        // The casts select the load overload that takes an ImageView and an Object.
        ImageLoadUtils.load((ImageView) holder.b, (Object) data.getCover_img_url());
        TextViewUtils.bindTexts(holder.e, data.getTag());
        holder.g.setText(data.getUserName());
        // String.valueOf keeps an int count from being read by setText as a resource id.
        holder.k.setText(String.valueOf(data.getCommentNum()));
        holder.m.setText(String.valueOf(data.getPraiseNum()));

        holder.itemView.setOnClickListener(view -> onItemClick(data, view));
        // Two separate views lead to code 3 with no extras, so tapping either one has the same
        // effect on the listener.
        holder.j.setOnClickListener(view -> onCommentClick(data, view));
        holder.k.setOnClickListener(view -> onCommentNumClick(data, view));
        // In the same way, l and m both send code 2 with the same pair of extras, l then m,
        // whichever one was tapped.
        holder.l.setOnClickListener(view -> onPraiseClick(data, holder, view));
        holder.m.setOnClickListener(view -> onPraiseNumClick(data, holder, view));
        holder.n.setOnClickListener(view -> onMoreClick(data, view));
    }

    private void onItemClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 0, new Object[0]);
    }

    private void onCommentClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 3, new Object[0]);
    }

    private void onCommentNumClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 3, new Object[0]);
    }

    private void onPraiseClick(CollectListModel.ListBean data, VideoHolder holder, View view) {
        getListener().onClick(data, 2, new Object[]{holder.l, holder.m});
    }

    private void onPraiseNumClick(CollectListModel.ListBean data, VideoHolder holder, View view) {
        getListener().onClick(data, 2, new Object[]{holder.l, holder.m});
    }

    private void onMoreClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 1, new Object[0]);
    }
}
