/*
 * Shows search results as cards in a two-column staggered grid, one section of a vlayout
 * DelegateAdapter. RecyclerView's create and bind callbacks hand off to createItemViewHolder and
 * bindItemViewHolder. These inflate one item layout, fill title, digest, user fields, counts and a
 * circular avatar, and set per-item top and bottom margins. onCreateLayoutHelper supplies the
 * column gap and side margins. A tap looks up DiscoverService through Router and asks it to open a
 * browsing screen with the value 1 and the result id.
 */
package com.velviria.feelsowarm.search.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.bean.SearchResultModel;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @Description: 美文动态列表
 */

public class ResultArticleAdapter extends DelegateAdapter.Adapter {

    /**
     * Kept as the caller passed it, with no copy, so getItemCount and bind always read the
     * caller's current list.
     */
    private List<SearchResultModel.SearchResult> results;
    /**
     * A weak reference, so the adapter does not keep the Activity alive; get() returns null once
     * it has been collected.
     */
    private WeakReference<Activity> activityRef;

    public ResultArticleAdapter(Activity activity, List<SearchResultModel.SearchResult> results) {
        activityRef = new WeakReference<>(activity);
        this.results = results;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder in this class only ever builds
        // ArticleViewHolder instances.
        bindItemViewHolder((ArticleViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public ArticleViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the root gets layout params from the
        // parent without being attached; bind later reads those params and casts them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_article_item, parent, false);
        return new ArticleViewHolder(view);
    }

    /**
     * Item data is looked up by the position argument, while the margins below are chosen by
     * getLayoutPosition().
     */
    public void bindItemViewHolder(@NonNull ArticleViewHolder holder, int position) {
        // position must be inside results, or get throws IndexOutOfBoundsException.
        SearchResultModel.SearchResult result = results.get(position);
        holder.titleView.setText(result.getTitle());
        holder.subtitleView.setText(result.getDigest());
        holder.usernameView.setText(result.getUser_name());
        holder.desView.setText(result.getSignature());
        // Counts go through String.valueOf because setText(int) would treat the number as a string
        // resource id.
        holder.zanNumberView.setText(String.valueOf(result.getPraise_num()));
        holder.newsNumberView.setText(String.valueOf(result.getComment_num()));
        ImageLoadUtils.loadUserCircle(holder.headView, result.getAvatar());
        // The lambda captures this bind's result, so a recycled holder's listener is replaced on
        // every rebind.
        holder.itemView.setOnClickListener(v -> openResultDetail(result, v));

        // first row gets a top margin, last row a bottom margin
        VirtualLayoutManager.LayoutParams layoutParams = (VirtualLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Layout positions 0 and 1 are the first two cells, one per column.
        if (holder.getLayoutPosition() < 2) {
            layoutParams.topMargin = DensityUtil.dp2px(13.0F);
        } else {
            // Recycled holders keep old params, so the margin is reset explicitly rather than left
            // as it was.
            layoutParams.topMargin = 0;
        }
        // With an even count the last two positions get the bottom margin, e.g. size 6 gives
        // positions 4 and 5. With an odd count only the final one does, e.g. size 5 gives position
        // 4.
        if (results.size() % 2 == 0) {
            if (holder.getLayoutPosition() == results.size() - 2 || holder.getLayoutPosition() == results.size() - 1) {
                layoutParams.bottomMargin = DensityUtil.dp2px(13.0F);
            } else {
                layoutParams.bottomMargin = 0;
            }
        } else {
            if (holder.getLayoutPosition() == results.size() - 1) {
                layoutParams.bottomMargin = DensityUtil.dp2px(13.0F);
            } else {
                layoutParams.bottomMargin = 0;
            }
        }
        // Setting the params back makes the view re-layout with the changed margins.
        holder.itemView.setLayoutParams(layoutParams);
    }

    private void openResultDetail(SearchResultModel.SearchResult result, View v) {
        DiscoverService service = (DiscoverService) Router.getInstance().getService(DiscoverService.class.getSimpleName());
        // A collected Activity reaches the service as null.
        service.openDiscoveryBrowsingActivity(activityRef.get(), 1, result.getId());
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items, so bind is not called for it.
        return results != null ? results.size() : 0;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One value, DensityUtil.dp2px(13.0F), serves as both the column gap and the left/right margin, so the
        // outer edges match the gap. Top and bottom spacing come from the per-item margins set in
        // bind.
        int margin = DensityUtil.dp2px(13.0F);
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, margin);
        staggeredGridLayoutHelper.setMarginLeft(margin);
        staggeredGridLayoutHelper.setMarginRight(margin);
        return staggeredGridLayoutHelper;
    }

    /**
     * Looks up the child views once per inflated item so that bind does not search the tree each
     * time.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private TextView usernameView;
        private TextView desView;
        private TextView zanNumberView;
        private TextView newsNumberView;
        private ImageView headView;

        private ImageView zanIcon;

        ArticleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_result_article_item_title);
            subtitleView = itemView.findViewById(R.id.search_result_article_item_subtitle);
            usernameView = itemView.findViewById(R.id.search_result_article_item_username);
            desView = itemView.findViewById(R.id.search_result_article_item_des);
            zanNumberView = itemView.findViewById(R.id.search_result_article_item_zan_number);
            newsNumberView = itemView.findViewById(R.id.search_result_article_item_news_number);
            headView = itemView.findViewById(R.id.search_result_article_item_head);
            zanIcon = itemView.findViewById(R.id.search_result_article_item_zan);
        }
    }
}
