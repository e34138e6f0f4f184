/*
 * Shows search results in a two-column staggered grid, one section of a vlayout DelegateAdapter,
 * using two item layouts chosen by each result's item type. getItemViewType reads the type from
 * the result. createItemViewHolder inflates the dating-room layout for type 13 and the live layout
 * otherwise. bindItemViewHolder converts the result to the matching model and passes it to
 * DiscoverItemBinder. Taps are not handled here but forwarded to an OnItemClickListener set
 * through setListener. First and last cells get extra top or bottom margin, and
 * onCreateLayoutHelper sets the column gap and side margins.
 */
package com.velviria.feelsowarm.search.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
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
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.DiscoverItemBinder;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.bean.SearchResultModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

/**
 * @Description: 直播动态列表
 */

public class ResultLiveAdapter extends DelegateAdapter.Adapter {

    private List<SearchResultModel.SearchResult> results;
    private WeakReference<FragmentActivity> activityRef;
    private Random random;
    /**
     * Stays null until setListener is called; notifyItemClick checks for null, so clicks before
     * then do nothing.
     */
    private OnItemClickListener listener;

    public ResultLiveAdapter(FragmentActivity activity, List<SearchResultModel.SearchResult> results) {
        activityRef = new WeakReference<>(activity);
        this.results = results;
        random = new Random();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((LiveViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setListener(OnItemClickListener listener) {
        // The click lambda reads this field at click time, so setting or replacing it also affects
        // items that are already bound.
        this.listener = listener;
    }

    @NonNull
    public LiveViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // view type 13 is a dating room
        if (viewType == 13) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_item_datingroom, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_item_live, parent, false);
        }
        // The same holder class serves both layouts; its constructor looks up the base_item_live
        // ids in whichever layout was inflated.
        return new LiveViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView reuses holders only within one view type, so a holder built from the
        // type-13 layout is only rebound with type-13 results.
        return results.get(position).getItemType();
    }

    /**
     * The data row and the type check both use the position argument, so the layout and binder
     * match.
     */
    public void bindItemViewHolder(@NonNull LiveViewHolder holder, int position) {
        // position must be valid for results, or get throws.
        SearchResultModel.SearchResult result = results.get(position);
        // Type 13 items (dating rooms, inflated from base_item_datingroom) are bound with the item
        // model; all other types (base_item_live) with the live model.
        if (getItemViewType(position) != 13) {
            DiscoverItemBinder.bindLiveItem(holder, result.transToLiveModel());
        } else {
            DiscoverItemBinder.bindEntity(holder, result.transToItemModel());
        }
        // Each bind replaces the listener with one tied to this result.
        holder.itemView.setOnClickListener(v -> notifyItemClick(result, v));
        // first row gets a top margin, last row a bottom margin
        VirtualLayoutManager.LayoutParams layoutParams = (VirtualLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Layout positions 0 and 1 start the two columns.
        if (holder.getLayoutPosition() < 2) {
            layoutParams.topMargin = DensityUtil.dp2px(13.0F);
        } else {
            // Zero is set explicitly because recycled holders keep their previous margins.
            layoutParams.topMargin = 0;
        }
        // With an even size the last two positions get the bottom margin, e.g. size 8 gives 6 and
        // 7. With an odd size only the last does, e.g. size 7 gives 6.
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
        // Reapplying the params makes the changed margins take effect.
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * The view argument is not read; only the result reaches the listener.
     */
    private void notifyItemClick(SearchResultModel.SearchResult result, View v) {
        if (listener != null) {
            listener.onItemClick(result);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return results != null ? results.size() : 0;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One 13dp value is both the gap between the two columns and the left and right margin, so
        // the outer edges match the gap.
        int margin = DensityUtil.dp2px(13.0F);
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, margin);
        staggeredGridLayoutHelper.setMarginLeft(margin);
        staggeredGridLayoutHelper.setMarginRight(margin);
        return staggeredGridLayoutHelper;
    }

    /**
     * The view lookups happen once per inflated item.
     */
    class LiveViewHolder extends BaseViewHolder {

        private TextView titleView;
        private TextView userNameView;
        private TextView playingTextView;
        private TextView replayImgView;
        private ImageView userHeadView;
        private MsgThumbImageView imageView;
        private View playingView, replayView;
        private TextView payRoomTagView;

        LiveViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.base_item_live_title);
            userNameView = itemView.findViewById(R.id.base_item_live_user_name);
            playingTextView = itemView.findViewById(R.id.base_item_live_playing_text);
            replayImgView = itemView.findViewById(R.id.base_item_live_playing_img_replay);
            userHeadView = itemView.findViewById(R.id.base_item_live_user_head);
            imageView = itemView.findViewById(R.id.base_item_live_image);
            playingView = itemView.findViewById(R.id.base_item_live_playing_view);
            replayView = itemView.findViewById(R.id.base_item_live_replay_view);
            payRoomTagView = itemView.findViewById(R.id.tv_pay_room_tag);
        }
    }

    /**
     * Callback for a tapped item; it receives the SearchResult as stored in the list.
     */
    public interface OnItemClickListener {
        void onItemClick(SearchResultModel.SearchResult result);
    }
}
