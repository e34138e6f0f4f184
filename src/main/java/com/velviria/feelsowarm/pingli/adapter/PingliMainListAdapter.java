/*
 * Feeds the debate topic list as one section of a vlayout DelegateAdapter, laid out as a
 * single-column staggered grid. Each row shows the title, prefixed with a hot or recommended icon
 * when flagged, the two opinions, a VS label, participant and vote totals, and a red/blue bar with
 * percentages. The VS and icon labels are built once and reused for every row. Row taps and the
 * more button go to the listener given to setListener, which must be set before rows can be
 * tapped.
 */
package com.velviria.feelsowarm.pingli.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.velviria.feelsowarm.base.ui.RedBlueLine;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.model.PingliMainListModel;
import com.velviria.feelsowarm.pingli.ui.IconSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mmc.image.ImageLoader;
import oms.mmc.util.DensityUtils;

public class PingliMainListAdapter extends DelegateAdapter.Adapter {
    private IPingliMainListListener listener;
    private final List<PingliMainListModel.ListBean> items = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the Activity alive; it also supplies the Context
     * for density conversion, image loading and icon spans.
     */
    private final WeakReference<Activity> activityRef;
    private SpannableString vsLabel;
    /**
     * Built on first use and then shared by every row, so each label is a single span object
     * reused across all binds.
     */
    private SpannableString hotLabel, recommendLabel;

    public PingliMainListAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Reports only the new range. With 8 rows and 4 new items, the inserted range starts at 12 - 4
     * = 8 with count 4; an empty list reports a count of 0.
     */
    public void appendItems(List<PingliMainListModel.ListBean> list) {
        int front = list.size();
        items.addAll(list);
        notifyItemRangeInserted(items.size() - front, front);
    }

    public void setItems(List<PingliMainListModel.ListBean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // 12dp converted to pixels serves both as the gap between items and as the base for the
        // side and bottom margins.
        int padding = DensityUtils.dipToPx(activityRef.get(), 12.0F);
        StaggeredGridLayoutHelper layoutHelper = new StaggeredGridLayoutHelper(1, padding);
        int startTb = DensityUtils.dipToPx(activityRef.get(), 10.0F);
        // Margins are left 12dp, top 10dp, right 12dp, and bottom half of the 12dp pixel value
        // using int division, so 36px gives 18px.
        layoutHelper.setMargin(padding, startTb, padding, padding / 2);
        return layoutHelper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public MainListViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.pingli_comment_list_item_layout, parent, false);
        return new MainListViewHolder(view);
    }

    public void bindHolder(@NonNull MainListViewHolder holder, int position) {
        holder.vsText.setText(buildVsLabel());
        PingliMainListModel.ListBean item = items.get(position);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, item.getId()));
        ImageLoader.getInstance().loadCircleImage(activityRef.get(), item.getAvatar(), holder.userIcon
                , R.drawable.base_default_user_circle);

        // Hot takes precedence over recommended. The icon label is set first and the title is
        // appended after a space, so the icon span stays at the start.
        if (item.getIs_hot() != 0) {
            holder.title.setText(buildHotLabel());
            holder.title.append(" " + item.getTitle());
        } else if (item.getIs_recommend() != 0) {
            holder.title.setText(buildRecommendLabel());
            holder.title.append(" " + item.getTitle());
        } else {
            holder.title.setText(item.getTitle());
        }

        holder.opposeText.setText(item.getRed_opinion());
        holder.supportText.setText(item.getBlue_opinion());

        int redNum = item.getRed_num();
        int blueNum = item.getBlue_num();
        // The total is taken before the empty-vote fallback below, so the comment count shows the
        // real 0 while the bar still splits evenly.
        int total = redNum + blueNum;

        holder.participantNum.setText(String.valueOf(item.getJoin_num()));
        holder.commentNum.setText(String.valueOf(total));

        // 没有人投票时按各占一半显示
        if (total == 0) {
            total = 2;
            redNum = 1;
            blueNum = 1;
        }

        // Integer division truncates, so the two percents can sum to less than 100: red 1 and blue
        // 2 give 33% and 66%. With the fallback, each side is 50%.
        int redPercent = redNum * 100 / total;
        int bluePercent = blueNum * 100 / total;
        holder.opposePercent.setText(String.format(Locale.CHINA, "%d%%", redPercent));
        holder.supportPercent.setText(String.format(Locale.CHINA, "%d%%", bluePercent));
        // The bar length is the red share as a fraction, for example 1 / 3 = 0.333 for red 1 and
        // blue 2, and 0.5 when nobody has voted.
        holder.redBlueLine.setLineLength(redNum * 1.0f / total);

        holder.userName.setText(item.getUser_name());
        holder.userDesc.setText(item.getSignature());

        holder.moreButton.setOnClickListener(v -> listener.onItemMore(item.getId()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MainListViewHolder viewHolder = (MainListViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    public void setListener(IPingliMainListListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the hot prefix once: four placeholder characters whose whole range is drawn by an
     * IconSpan with the hot drawable. Later calls return the cached string.
     */
    private SpannableString buildHotLabel() {
        if (this.hotLabel == null) {
            IconSpan iconSpan = new IconSpan(activityRef.get(), R.drawable.pingli_ic_hot);
            SpannableString text = new SpannableString("icon");
            text.setSpan(iconSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.hotLabel = text;
        }
        return hotLabel;
    }

    /**
     * Same pattern as the hot label, using the recommended drawable.
     */
    private SpannableString buildRecommendLabel() {
        if (this.recommendLabel == null) {
            IconSpan iconSpan = new IconSpan(activityRef.get(), R.drawable.pingli_ic_recommend);
            SpannableString text = new SpannableString("icon");
            text.setSpan(iconSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.recommendLabel = text;
        }
        return recommendLabel;
    }

    /**
     * Colors only the second character. The span runs from index 1 to the length 2, so V keeps the
     * TextView color and S takes the parsed color. EXCLUSIVE_INCLUSIVE lets text inserted at the
     * span end take that color too.
     */
    private SpannableString buildVsLabel() {
        if (this.vsLabel == null) {
            SpannableString text = new SpannableString("VS");
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(Color.parseColor("#477EFC"));
            text.setSpan(foregroundColorSpan, 1, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            this.vsLabel = text;
        }
        return vsLabel;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holds each row's views, looked up once when the layout is inflated.
     */
    static class MainListViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView opposePercent;
        private TextView supportPercent;
        private RedBlueLine redBlueLine;
        private TextView opposeText;
        private final TextView vsText;
        private TextView supportText;
        private ImageView userIcon;
        private TextView userName;
        private TextView userDesc;
        private TextView participantNum;
        private ImageView moreButton;
        private ImageView commentIcon;
        private TextView commentNum;

        public MainListViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pingli_mainlist_title);
            opposePercent = itemView.findViewById(R.id.pingli_mainlist_fandui_percent);
            supportPercent = itemView.findViewById(R.id.pingli_mainlist_zhichi_percent);
            redBlueLine = itemView.findViewById(R.id.pingli_mainlist_redblueline);
            opposeText = itemView.findViewById(R.id.pingli_mainlist_fanhui);
            vsText = itemView.findViewById(R.id.pingli_mainlist_vs);
            supportText = itemView.findViewById(R.id.pingli_mainlist_zancheng);
            userIcon = itemView.findViewById(R.id.pingli_mainlist_user_icon);
            userName = itemView.findViewById(R.id.pingli_mainlist_user_nickname);
            userDesc = itemView.findViewById(R.id.pingli_mainlist_user_description);
            participantNum = itemView.findViewById(R.id.pingli_mainlist_participant);
            moreButton = itemView.findViewById(R.id.pingli_mainlist_more);
            commentIcon = itemView.findViewById(R.id.pingli_mainlist_comment_icon);
            commentNum = itemView.findViewById(R.id.pingli_mainlist_comment_num);
        }
    }
}
