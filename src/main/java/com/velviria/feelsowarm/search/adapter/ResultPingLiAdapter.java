/*
 * Shows search results of type SearchResultPingLiModel.ResultPingLi as a single-column list, one
 * section of a vlayout DelegateAdapter. createItemViewHolder inflates the item layout.
 * bindItemViewHolder fills the title, the red and blue opinions, user fields and counts. From the
 * red and blue counts it also sets a RedBlueLine length and two percentage labels. A tap gets
 * PingLiService from Router and opens its detail screen with the result id.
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
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.ui.RedBlueLine;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.bean.SearchResultPingLiModel;
import com.velviria.feelsowarm.service.pingli.PingLiService;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * @Description: 评理搜索结果列表
 */

public class ResultPingLiAdapter extends DelegateAdapter.Adapter {
    /**
     * Held as passed, without copying, so count and bind see the caller's list.
     */
    private List<SearchResultPingLiModel.ResultPingLi> results;
    /**
     * Weak so the Activity can be collected; get() may then give null.
     */
    private WeakReference<Activity> activityRef;

    public ResultPingLiAdapter(Activity activity, List<SearchResultPingLiModel.ResultPingLi> results) {
        activityRef = new WeakReference<>(activity);
        this.results = results;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only builds PingLiViewHolder.
        bindItemViewHolder((PingLiViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public PingLiViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_pingli_item, parent, false);
        return new PingLiViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull PingLiViewHolder holder, int position) {
        // position must be within results or get throws.
        SearchResultPingLiModel.ResultPingLi result = results.get(position);
        holder.titleView.setText(result.getTitle());
        holder.fanhuiView.setText(result.getRed_opinion());
        holder.zanchengView.setText(result.getBlue_opinion());
        holder.userNicknameView.setText(result.getUser_name());
        holder.userDescriptionView.setText(result.getSignature());
        // String.valueOf stops setText(int) from reading the number as a resource id.
        holder.participantView.setText(String.valueOf(result.getJoin_num()));
        holder.commentNumView.setText(String.valueOf(result.getViewpoint_num()));
        // Equal counts, including both zero, skip the division and show 50/50, so a zero total
        // never reaches the divisor.
        if (result.getBlue_num() != result.getRed_num()) {
            // Locale.US keeps the decimal separator a dot, which Float.parseFloat needs. Two
            // fraction digits round e.g. 0.6667 to "0.67" for the bar length.
            NumberFormat nt = NumberFormat.getNumberInstance(Locale.US);
            nt.setMaximumFractionDigits(2);
            // share of red votes among all votes
            double v = result.getRed_num() / ((result.getBlue_num() + result.getRed_num()) * 1000 / 1000.0);
            holder.redBlueLine.setLineLength(Float.parseFloat(nt.format(v)));
            // The casts truncate, so v = 2/3 shows 66% red and 33% blue; v = 0.75 shows 75% and
            // 25%.
            holder.fanduiPercentView.setText(String.valueOf((int) (v * 100.0)).concat("%"));
            holder.zhichiPercentView.setText(String.valueOf((int) ((1.0 - v) * 100.0)).concat("%"));
        } else {
            // The bar is set to half length for an even split.
            holder.redBlueLine.setLineLength(0.5f);
            holder.fanduiPercentView.setText(String.valueOf(50).concat("%"));
            holder.zhichiPercentView.setText(String.valueOf(50).concat("%"));
        }
        ImageLoadUtils.loadUserCircle(holder.userIconView, result.getAvatar());
        // The listener is replaced on every bind and captures this result.
        holder.itemView.setOnClickListener(v -> openPingLiDetail(result, v));
    }

    private void openPingLiDetail(SearchResultPingLiModel.ResultPingLi result, View v) {
        PingLiService service = (PingLiService) Router.getInstance().getService(PingLiService.class.getSimpleName());
        // The Activity is passed as the weak reference yields it, possibly null.
        service.openPingliDetailActivity(activityRef.get(), result.getId());
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items.
        return results != null ? results.size() : 0;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A plain linear helper: one item per row, with no margins or gaps set here.
        return new LinearLayoutHelper();
    }

    /**
     * Holds the child views found once when the item is inflated.
     */
    class PingLiViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private RedBlueLine redBlueLine;

        private TextView fanduiPercentView;
        private TextView zhichiPercentView;

        private TextView fanhuiView;
        private TextView zanchengView;

        private TextView userNicknameView;
        private TextView userDescriptionView;
        private TextView participantView;
        private TextView commentNumView;

        private ImageView userIconView;

        PingLiViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.pingli_mainlist_title);
            fanduiPercentView = itemView.findViewById(R.id.pingli_mainlist_fandui_percent);
            zhichiPercentView = itemView.findViewById(R.id.pingli_mainlist_zhichi_percent);
            fanhuiView = itemView.findViewById(R.id.pingli_mainlist_fanhui);
            zanchengView = itemView.findViewById(R.id.pingli_mainlist_zancheng);
            userNicknameView = itemView.findViewById(R.id.pingli_mainlist_user_nickname);
            userDescriptionView = itemView.findViewById(R.id.pingli_mainlist_user_description);
            participantView = itemView.findViewById(R.id.pingli_mainlist_participant);
            commentNumView = itemView.findViewById(R.id.pingli_mainlist_comment_num);
            userIconView = itemView.findViewById(R.id.pingli_mainlist_user_icon);
            redBlueLine = itemView.findViewById(R.id.pingli_mainlist_redblueline);
        }
    }
}
