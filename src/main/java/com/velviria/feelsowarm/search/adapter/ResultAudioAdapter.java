/*
 * Shows search results as cards with a formatted duration in a two-column staggered grid, one
 * section of a vlayout DelegateAdapter. The create and bind callbacks hand off to
 * createItemViewHolder and bindItemViewHolder. They inflate the item layout and fill title,
 * duration, user fields, counts and a circular avatar. They also give the first and last cells
 * extra top or bottom margin. onCreateLayoutHelper sets the column gap and side margins to one
 * value. A tap gets DiscoverService from Router and opens its browsing screen with the value 2 and
 * the result id.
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
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.bean.SearchResultModel;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @Description: 音频动态列表
 */

public class ResultAudioAdapter extends DelegateAdapter.Adapter {

    /**
     * Stored without a copy; the caller's list is what the adapter reads on every count and bind.
     */
    private List<SearchResultModel.SearchResult> results;
    /**
     * Weak, so an Activity held here can still be collected; get() may then return null.
     */
    private WeakReference<Activity> activityRef;

    public ResultAudioAdapter(Activity activity, List<SearchResultModel.SearchResult> results) {
        activityRef = new WeakReference<>(activity);
        this.results = results;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder here only returns AudioViewHolder, which is what makes this cast
        // hold.
        bindItemViewHolder((AudioViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public AudioViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the root parent-generated
        // layout params, which bind casts to VirtualLayoutManager.LayoutParams.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_audio_item, parent, false);
        return new AudioViewHolder(view);
    }

    /**
     * Item data is looked up by the position argument, while the margins below are chosen by
     * getLayoutPosition().
     */
    public void bindItemViewHolder(@NonNull AudioViewHolder holder, int position) {
        // position has to be within results; otherwise get throws.
        SearchResultModel.SearchResult result = results.get(position);
        holder.titleView.setText(result.getTitle());
        // time_length is turned into display text by DateUtils.formatDuration.
        holder.timeTextView.setText(DateUtils.formatDuration(result.getTime_length()));
        holder.usernameView.setText(result.getUser_name());
        holder.desView.setText(result.getSignature());
        // String.valueOf keeps setText from resolving the int as a resource id.
        holder.zanNumberView.setText(String.valueOf(result.getPraise_num()));
        holder.newsNumberView.setText(String.valueOf(result.getComment_num()));
        ImageLoadUtils.loadUserCircle(holder.headView, result.getAvatar());
        // Each bind installs a fresh listener bound to the current result, replacing the one left
        // by recycling.
        holder.itemView.setOnClickListener(v -> openResultDetail(result, v));

        // first row gets a top margin, last row a bottom margin
        VirtualLayoutManager.LayoutParams layoutParams = (VirtualLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Positions 0 and 1 make up the top of both columns.
        if (holder.getLayoutPosition() < 2) {
            layoutParams.topMargin = DensityUtil.dp2px(13.0F);
        } else {
            // A reused holder may carry a margin from earlier, so zero is written explicitly.
            layoutParams.topMargin = 0;
        }
        // Even sizes mark the last two positions, e.g. size 4 gives 2 and 3. Odd sizes mark only
        // the last, e.g. size 3 gives 2.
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
        // Reassigning the params applies the new margins on the next layout pass.
        holder.itemView.setLayoutParams(layoutParams);
    }

    private void openResultDetail(SearchResultModel.SearchResult result, View v) {
        DiscoverService service = (DiscoverService) Router.getInstance().getService(DiscoverService.class.getSimpleName());
        // A null Activity from a cleared reference is passed through unchanged.
        service.openDiscoveryBrowsingActivity(activityRef.get(), 2, result.getId());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return results != null ? results.size() : 0;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The same DensityUtil.dp2px(13.0F) value is the column gap and the side margin, keeping outer edges
        // equal to the gap between columns.
        int margin = DensityUtil.dp2px(13.0F);
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, margin);
        staggeredGridLayoutHelper.setMarginLeft(margin);
        staggeredGridLayoutHelper.setMarginRight(margin);
        return staggeredGridLayoutHelper;
    }

    /**
     * Resolves the item's child views once at creation for reuse across binds.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeTextView;
        private TextView usernameView;
        private TextView desView;
        private TextView zanNumberView;
        private TextView newsNumberView;
        private ImageView headView;

        private ImageView zanIcon;

        AudioViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_result_audio_item_title);
            timeTextView = itemView.findViewById(R.id.search_result_audio_time_text);
            usernameView = itemView.findViewById(R.id.search_result_audio_item_username);
            desView = itemView.findViewById(R.id.search_result_audio_item_des);
            zanNumberView = itemView.findViewById(R.id.search_result_audio_item_zan_number);
            newsNumberView = itemView.findViewById(R.id.search_result_audio_item_news_number);
            headView = itemView.findViewById(R.id.search_result_audio_item_head);
            zanIcon = itemView.findViewById(R.id.search_result_audio_item_zan);
        }
    }
}
